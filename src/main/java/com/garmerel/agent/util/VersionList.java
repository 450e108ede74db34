/*
 * ArrayList of SoftwareVersion with helpers that filter by process class, parse comma-separated
 * CLASS-SERIAL-000.000.000 text into BootloaderInfo entries, compare contents and render entries
 * as text. Filtering returns new lists and leaves this one unchanged. describe runs the class
 * filters to group hardware, bootloader, software and other entries into display rows of at most
 * four.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * List of software / hardware versions.
 */
public class VersionList extends ArrayList<SoftwareVersion> {

    private static Log logger;

    static {
        LogFactory.getLog(VersionList.class);
    }

    public VersionList(int initialCapacity) {
        super(initialCapacity);
    }

    public VersionList() {
    }

    private VersionList(List<? extends SoftwareVersion> txList) {
        super(txList);
    }

    /**
     * A null filter copies every element; otherwise only the elements the filter accepts are kept,
     * in source order.
     */
    private VersionList(Collection<? extends SoftwareVersion> src,
            Predicate<SoftwareVersion> filter) {
        super(src.size());
        if (filter != null) {
            for (SoftwareVersion sv : src) {
                if (filter.test(sv)) {
                    super.add(sv);
                }
            }
        } else {
            super.addAll(src);
        }
    }

    public final String toStringForCategory(ProcessCategory category) {
        StringBuilder sb = new StringBuilder();
        for (SoftwareVersion sw : this) {
            ProcessClass type;
            // Entries with a null type are skipped; matches are joined by single spaces, and the
            // result is empty when none match.
            if ((type = sw.getType()) != null && type.getCategory() == category) {
                if (sb.length() != 0) {
                    sb.append(' ');
                }
                sb.append(sw.toString());
            }
        }
        return sb.toString();
    }

    private boolean sameContents(VersionList other) {
        // Checks containment both ways with equals, so duplicates and order are ignored, and CAFD
        // entries never cause a mismatch.
        return containsAllOf(other)
               && other.containsAllOf(this);
    }

    private boolean containsAllOf(List<? extends SoftwareVersion> other) {
        for (SoftwareVersion sw : other) {
            // A CAFD entry counts as present even when this list lacks it.
            if (!("CAFD".equals(sw.getType().getName())
                    || contains(sw))) {
                return false;
            }
        }
        return true;
    }

    private VersionList filter(Predicate<SoftwareVersion> filter) {
        VersionList txList = new VersionList();
        for (SoftwareVersion sw : this) {
            if (filter.test(sw)) {
                txList.add(sw);
            }
        }
        return txList;
    }

    private VersionList filterByFamilyName(String familyName) {
        return filterByFamilies(new EqualityPredicate(ProcessClass.fromName(familyName)));
    }

    /**
     * Wraps the class predicate so that filter can apply it to versions.
     */
    public final VersionList filterByFamilies(Predicate<ProcessClass> family) {
        return filter(new ProcessClassFilters(family));
    }

    private SoftwareVersion firstBtld() {
        SoftwareVersion result = null;
        // Yields the first bootloader entry in list order, or null when there is none.
        VersionList btlds = filterByFamilies(new EqualityPredicate(ProcessClass.bootloader));
        if (!btlds.isEmpty()) {
            result = btlds.get(0);
            btlds.size();
        }
        new StringBuilder("returns ").append(result);
        return result;
    }

    private static VersionList parseList(String newValue) {
        // Each element must match FULL_PATTERN whole; the first one that fails throws
        // IllegalArgumentException carrying that element, and no list is returned.
        String[] vw = Setting.splitToArray(newValue, ',');
        VersionList txList = new VersionList(vw.length);

        for (String v : vw) {
            Matcher m = BootloaderInfo.FULL_PATTERN.matcher(v);
            if (!m.matches() || m.groupCount() != 5) {
                throw new IllegalArgumentException(v);
            }

            String family = m.group(1);
            String serial = m.group(2);
            String size = m.group(3);
            String address = m.group(4);
            String checksum = m.group(5);

            // Groups 3 to 5 become the major, minor and patch text, parsed as decimal.
            txList.add(new BootloaderInfo(family, serial, size, address, checksum));
        }

        return txList;
    }

    public final boolean hasInvalid() {
        for (SoftwareVersion sw : this) {
            // True at the first entry whose class name is "INVLD"; an empty list gives false.
            if ("INVLD".equals(sw.getType().getName())) {
                return true;
            }
        }
        return false;
    }

    private VersionList sortedCopy() {
        VersionList sorted = new VersionList(this);
        // Sorting uses the elements' compareTo, which for BootloaderInfo orders by class code,
        // serial, then version.
        Collections.sort(sorted);
        return sorted;
    }

    private static VersionList sortedCopyOf(VersionList otherSw) {
        VersionList copy = new VersionList(otherSw);
        Collections.sort(copy);
        return copy;
    }

    private VersionList minus(VersionList other) {
        VersionList dup = new VersionList(this);
        // removeAll uses equals and drops every occurrence of each matching entry.
        dup.removeAll(other);
        return dup;
    }

    private List<String> describe(boolean forEcuList) {
        List<String> result = new ArrayList<String>();
        List<SoftwareVersion> hardware = filter(ProcessClassFilters.hardware);
        List<SoftwareVersion> bootloaders = filter(ProcessClassFilters.boot);
        // With at most four hardware and bootloader entries in all, they share one row such as "H1
        // H2 : B1 B2"; with five or more, each group gets its own rows.
        if (hardware.size() + bootloaders.size() > 4) {
            addChunks(result, hardware);
            addChunks(result, bootloaders);
        } else {
            StringBuilder sb = new StringBuilder();
            StringUtils2.appendCollection(hardware, " ", sb);
            sb.append(" : ");
            StringUtils2.appendCollection(bootloaders, " ", sb);
            result.add(sb.toString());

        }
        addChunks(result, filter(ProcessClassFilters.software));
        addChunks(result, filter(ProcessClassFilters.compressedSoftware));

        // ECU lists end with the other rows; otherwise the gateway routing table rows are added
        // instead.
        Predicate<SoftwareVersion> otherRows =
                forEcuList ? ProcessClassFilters.other : ProcessClassFilters.gatewayRoutingTable;
        addChunks(result, filter(otherRows));
        return result;
    }

    private static void addChunks(List<String> list, List<SoftwareVersion> softwareVersions) {
        // Splits into rows of up to four, so ten entries give rows of 4, 4 and 2; an empty list
        // adds no row.
        for (int i = 0; i < softwareVersions.size(); i += 4) {
            List<SoftwareVersion> sub = softwareVersions.subList(i, Math.min(i + 4, softwareVersions.size()));
            StringBuilder sb = new StringBuilder();
            StringUtils2.appendCollection(sub, " ", sb);
            list.add(sb.toString());
        }
    }
}
