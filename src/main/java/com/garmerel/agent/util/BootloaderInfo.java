/*
 * Holds one firmware part identity: a process class, a 4-byte serial held as bytes, and major,
 * minor and patch numbers, each kept in one byte and read back as 0–255. Instances come from text
 * through parse or the public constructor, from the fixed 8-byte layout through fromBytes or
 * fromBytesAt, or from another version with its class swapped by upgradeFamily or downgradeFamily.
 * getRawData and toString turn an instance back into bytes or CLASS-SERIAL-000.000.000 text.
 * equals, hashCode and compareTo let lists of SoftwareVersion be deduplicated and sorted, and
 * matchesFilter rejects half-blank entries whose groups are all 0x00 or all 0xFF.
 */
package com.garmerel.agent.util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process class, 4-byte id and three-part version, written as CLASS-ID-000.000.000.
 */
public class BootloaderInfo implements SoftwareVersion {

    private ProcessClass family;
    /**
     * getData returns this array itself rather than a copy, so changes made by callers show up in
     * equals, hashCode and getRawData; the copy constructor and the similar-version constructor
     * also store the array they are given.
     */
    private byte[] serial;
    /**
     * Kept as a signed byte; the getters mask with 0xFF, so a stored -1 reads as 255.
     */
    private byte major;
    private byte minor;
    private byte patch;

    /**
     * Must match the whole string: four letters, a '_' or '-', eight hex digits, then three
     * decimal groups of two or three digits split by '_', '-' or '.', case-insensitively; for
     * example "abcd-0a1b2c3d-001.020.255" yields abcd, 0a1b2c3d, 001, 020 and 255.
     */
    public static final Pattern FULL_PATTERN =
            Pattern.compile("([a-z]{4})[_\\-]([0-9a-f]{8})[_\\-\\.]"
                    + "([0-9]{2,3})[_\\-\\.]([0-9]{2,3})[_\\-\\.]([0-9]{2,3})", Pattern.CASE_INSENSITIVE);
    /**
     * Each part needs exactly three digits; the constructor that uses this calls find, so
     * surrounding text such as a leading "v" is ignored.
     */
    private static Pattern SHORT_PATTERN = Pattern.compile("([0-9]{3})\\.([0-9]{3})\\.([0-9]{3})");

    /**
     * Throws IllegalArgumentException carrying the input when the text does not match, for example
     * when the serial has only seven hex digits.
     */
    public static SoftwareVersion parse(String source) {
        Matcher matcher = FULL_PATTERN.matcher(source);
        if (!matcher.matches() || matcher.groupCount() != 5) {
            throw new IllegalArgumentException(source);
        }

        String family = matcher.group(1);
        String serial = matcher.group(2);
        String major = matcher.group(3);
        String minor = matcher.group(4);
        String patch = matcher.group(5);

        return new BootloaderInfo(family, serial, major, minor, patch);
    }

    /**
     * The three version parts are parsed as decimal.
     */
    public BootloaderInfo(String family, String serial, String major, String minor, String patch) {

        // The numbers go through parseByte, which keeps only the low 8 bits, so "300" is stored as
        // 44 and reads back as 44.
        this.family = ProcessClass.fromName(family);
        this.serial = HexUtil.hexToBytes(serial);
        this.major = parseByte(major);
        this.minor = parseByte(minor);
        this.patch = parseByte(patch);
    }

    /**
     * Takes the class and serial as given and the numbers from another version, narrowing each int
     * to a byte; upgradeFamily, downgradeFamily and the copy constructor build through here.
     */
    private BootloaderInfo(ProcessClass type, byte[] serial, SoftwareVersion similar) {
        this.family = type;
        this.serial = serial;
        this.major = (byte) similar.getMajorVersion();
        this.minor = (byte) similar.getMinorVersion();
        this.patch = (byte) similar.getPatchVersion();
    }

    /**
     * The version text is searched rather than matched whole; "1.2.3" fails because each part
     * needs three digits, and the exception quotes the text.
     */
    private BootloaderInfo(String family, String serial, String newVersion) {
        this.family = ProcessClass.fromName(family);
        this.serial = HexUtil.hexToBytes(serial);

        Matcher matcher = SHORT_PATTERN.matcher(newVersion);
        if (matcher.find() && matcher.groupCount() == 3) {
            String majorText = matcher.group(1);
            String minorText = matcher.group(2);
            String patchText = matcher.group(3);
            this.major = parseByte(majorText);
            this.minor = parseByte(minorText);
            this.patch = parseByte(patchText);
        }
        else {
            throw new IllegalArgumentException("Cannot parse version \"" + newVersion + '"');
        }
    }

    /**
     * The text is read as base 10; the byte cast keeps the low 8 bits, so 255 is stored as -1 and
     * read back as 255, while 256 becomes 0.
     */
    private static byte parseByte(String hex) {
        return (byte) Integer.parseInt(hex);
    }

    /**
     * Rejects a null class and a null or empty serial before parsing anything; the numbers are
     * narrowed to bytes with no range check.
     */
    private BootloaderInfo(ProcessClass type, String serial, int major, int minor, int patch) throws IllegalArgumentException {
        if (type == null || serial == null || serial.equals("")) {
            throw new IllegalArgumentException("Argument is null or empty.");
        }

        this.family = type;
        this.serial = HexUtil.hexToBytes(serial);
        this.major = (byte) major;
        this.minor = (byte) minor;
        this.patch = (byte) patch;
    }

    /**
     * Stores every argument unchecked; fromBytesAt calls it after copying the serial out of its
     * source buffer.
     */
    private BootloaderInfo(ProcessClass family, byte[] serial, byte major, byte minor,
            byte patch) throws IllegalArgumentException {
       this.family = family;
       this.serial = serial;
       this.major= major;
       this.minor = minor;
       this.patch = patch;
    }

    /**
     * The new instance shares its serial array with the instance it copies.
     */
    private BootloaderInfo(BootloaderInfo that) {
        this(that.family, that.serial, that);
    }



    @Override
    public final ProcessClass getType() {
        return this.family;
    }

    @Override
    public final int getMajorVersion() {
        return major & 0xff;
    }

    @Override
    public final int getMinorVersion() {
        return minor & 0xff;
    }

    @Override
    public final int getPatchVersion() {
        return patch & 0xff;
    }

    @Override
    public final String getName() {
        return HexUtil.toHexRange(serial, 0, -1, "");
    }

    @Override
    public final byte[] getData() { return serial; }

    /**
     * Fixed 8-byte layout: class code, four serial bytes, then major, minor and patch version.
     * fromBytesAt reads the same layout, so the two round-trip. A serial shorter than 4 bytes
     * makes the copy throw.
     */
    @Override
    public final byte[] getRawData() {
        byte[] result = new byte[8];
        // A serial longer than 4 bytes is cut to its first 4 here, so such an instance does not
        // come back equal from fromBytes.
        result[0] = family.getCode();

        System.arraycopy(serial, 0, result, 1, 4);

        result[5] = major;
        result[6] = minor;
        result[7] = patch;

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any SoftwareVersion, not only BootloaderInfo, and compares the numbers as
        // unsigned 0–255 values through the getters.
        if (!(obj instanceof SoftwareVersion)) {
            return false;
        }

        SoftwareVersion that = (SoftwareVersion)obj;
        return family.equals(that.getType()) && Arrays.equals(serial, that.getData())
               && getMajorVersion() == that.getMajorVersion() && getMinorVersion() == that.getMinorVersion()
                && getPatchVersion() == that.getPatchVersion();
    }

    @Override
    public int hashCode() {
        // Uses the same five parts as equals, so equal instances hash alike; the serial is hashed
        // by content.
        int result = 31;

        result = 59 * result + family.hashCode();

        result = 59 * result + Arrays.hashCode(serial);

        result = 59 * result + getMajorVersion();

        result = 59 * result + getMinorVersion();

        result = 59 * result + getPatchVersion();

        return result;
    }

    public final boolean isDefaultFamily() {
        return family == ProcessClass.bootloader;
    }

    @Override
    public String toString() {
        // Each part is zero-padded to three digits, so 1.20.255 prints as 001.020.255, the
        // three-digit form that both patterns accept.
        DecimalFormat decimalFormat = new DecimalFormat("000");
        StringBuilder builder = new StringBuilder();
        builder.append(family.getName());
        builder.append('-');
        HexUtil.appendHex(serial, "", builder);
        builder.append('-');
        builder.append(decimalFormat.format(getMajorVersion() & 0xff)).append('.');
        builder.append(decimalFormat.format(getMinorVersion() & 0xff)).append('.');
        builder.append(decimalFormat.format(getPatchVersion() & 0xff));
        return builder.toString();
    }



    /**
     * Ignores the patch version, so versions differing only in the last part count as the same.
     */
    private static boolean sameVersion(SoftwareVersion that, SoftwareVersion other) {
        return that.getType().equals(other.getType()) &&
                Arrays.equals(that.getData(), other.getData()) &&
                that.getMajorVersion() == other.getMajorVersion() &&
                that.getMinorVersion() == other.getMinorVersion();
    }

    /**
     * Orders by class, then shorter serial first, then serial bytes as unsigned values (0x80 after
     * 0x7F), then major, minor and patch version.
     */
    private int compareVersions(SoftwareVersion that) {
        int family = this.family.compareByCode(that.getType());
        if (family != 0) {
            return family;
        }

        byte[] serial = this.serial;
        byte[] thatSerial = that.getData();
        // A length difference is returned as it is rather than as -1 or 1, so a 4-byte serial
        // against a 2-byte one gives 2.
        int serialComparison = serial.length - thatSerial.length;
        if (serialComparison == 0) {
            for (int i = 0; i < serial.length; i++) {
                if (serial[i] != thatSerial[i]) {
                    // Masking makes the bytes unsigned: 0x80 (signed -128) against 0x7F compares
                    // 128 with 127 and returns 1.
                    return (serial[i] & 0xFF) < (thatSerial[i] & 0xFF) ? -1 : 1;
                }
            }
            serialComparison = 0;
        }

        if (serialComparison != 0) {
            return serialComparison;
        }

        // Only the stored byte needs masking, because the other side's getter already returns
        // 0–255.
        int majorComparison = compareByte(major, that.getMajorVersion());
        if (majorComparison != 0) {
            return majorComparison;
        }

        int minorComparison = compareByte(minor, that.getMinorVersion());
        if (minorComparison != 0) {
            return minorComparison;
        }

        int patchComparison = compareByte(patch, that.getPatchVersion());
        if (patchComparison != 0) {
            return patchComparison;
        }

        return 0;
    }

    /**
     * This instance is the source and the argument the target, so each part difference is this
     * minus that.
     */
    private VersionDiff diff(SoftwareVersion that) {
        return VersionDiff.of(this, that);
    }

    /**
     * Returns only -1, 0 or 1; a stored -1 (255) against 254 gives 1.
     */
    private static int compareByte(byte value, int other) {
        int unsigned = value & 0xFF;
        if (unsigned < other) {
            return -1;
        } else if (unsigned == other) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Maps each update class to the class it installs, bootloaderUpdate to bootloader and
     * flashloaderUpdate to flashloaderSlave, and throws for any other class; the result keeps the
     * input's numbers but takes a new serial parsed from hex.
     */
    private static SoftwareVersion upgradeFamily(SoftwareVersion version, String serial) {
        ProcessClass t = version.getType();

        if (t == ProcessClass.bootloaderUpdate) {
            t = ProcessClass.bootloader;
        } else if (t == ProcessClass.flashloaderUpdate) {
            t = ProcessClass.flashloaderSlave;
        } else {
            t = null;
        }

        if (t == null) {
            throw new IllegalArgumentException("updater XWE must be a BLUP or a FLUP");
        }

        byte[] serialBytes = HexUtil.hexToBytes(serial);
        return new BootloaderInfo(t, serialBytes, version);
    }

    /**
     * Reverses upgradeFamily's mapping, bootloader to bootloaderUpdate and flashloaderSlave to
     * flashloaderUpdate, and throws for anything else.
     */
    private static SoftwareVersion downgradeFamily(SoftwareVersion version, String serial) {
        ProcessClass t = version.getType();

        if (t == ProcessClass.bootloader) {
            t = ProcessClass.bootloaderUpdate;
        } else if (t == ProcessClass.flashloaderSlave) {
            t = ProcessClass.flashloaderUpdate;
        } else {
            t = null;
        }

        if (t == null) {
            throw new IllegalArgumentException("updater XWE must be a BTLD or a FLSL");
        }

        byte[] serialBytes = HexUtil.hexToBytes(serial);
        return new BootloaderInfo(t, serialBytes, version);
    }

    /**
     * For class code 2 only a version of 255.255.255 passes. Otherwise, unless exemptCafd is set
     * and the class is CAFD, a version where any group (class code, four serial bytes, or the three
     * parts) is all 0x00 or all 0xFF passes only if every group is. A class code of 0 with a
     * nonzero serial fails.
     */
    public static boolean matchesFilter(SoftwareVersion version, boolean exemptCafd) {
        boolean allMatch = true;
        // The serial is not looked at here; 255.255.255 passes and 255.255.254 fails.
        if (version.getType().getCode() == 2) {
            allMatch = true & (version.getMajorVersion() == 0xFF)
                    & (version.getMinorVersion() == 0xFF)
                    & (version.getPatchVersion() == 0xFF);
        } else if (!(exemptCafd && version.getType().getName().equals("CAFD"))) {
            // For example, class code 5 with serial 00000000 and version 1.2.3 has an all-zero
            // serial, so allBytesMatch runs, finds the class code nonzero and yields false.
            if (allBytesEqual(version, (byte) 0)) {
                allMatch = true & allBytesMatch(version, (byte) 0);
            }
            // Both checks can run, and &= keeps a false from the zero check.
            if (allBytesEqual(version, (byte) -1)) {
                allMatch &= allBytesMatch(version, (byte) -1);
            }
        }
        return allMatch;
    }

    private static boolean matchesDefault(SoftwareVersion softwareVersion) {
        return matchesFilter(softwareVersion, false);
    }

    /**
     * True when at least one group is uniform in b: the class code, all four serial bytes, or all
     * three numbers compared unsigned. The serial must have at least 4 bytes, or the indexing
     * throws.
     */
    private static boolean allBytesEqual(SoftwareVersion sv, byte b) {
        boolean matches = false;
        if (sv.getType().getCode() == b) {
            matches = true;
        }
        byte[] data = sv.getData();
        if (data[0] == b && data[1] == b && data[2] == b && data[3] == b) {
            matches = true;
        }
        int unsigned = b & 0xFF;
        if (sv.getMajorVersion() == unsigned && sv.getMinorVersion() == unsigned && sv.getPatchVersion() == unsigned) {
            matches = true;
        }
        return matches;
    }

    /**
     * True only when every group equals b; when no group does, the first call is already false and
     * the checks are skipped.
     */
    private static boolean allBytesMatch(SoftwareVersion sv, byte b) {
        boolean result = true & allBytesEqual(sv, b);

        if (result) {
            result &= sv.getType().getCode() == b;
            byte[] data = sv.getData();

            result &= data[0] == b & data[1] == b & data[2] == b & data[3] == b;

            result &= sv.getMajorVersion() == (b & 0xFF);
            result &= sv.getMinorVersion() == (b & 0xFF);
            result &= sv.getPatchVersion() == (b & 0xFF);
        }

        return result;
    }


    public static BootloaderInfo fromBytes(byte[] bytes) {
        return fromBytesAt(bytes, 0);
    }

    /**
     * Reads 8 bytes from pos in the getRawData layout, so pos + 7 must lie inside the array or
     * ArrayIndexOutOfBoundsException is thrown; the serial is copied, so later changes to source
     * leave the result alone.
     */
    public static BootloaderInfo fromBytesAt(byte[] source, int pos) {
        ProcessClass type = ProcessClass.fromCode(source[pos]);
        byte[] serial = new byte[4];
        System.arraycopy(source, pos + 1, serial, 0, 4);

        byte major = source[pos + 5];
        byte minor = source[pos + 6];
        byte patch = source[pos + 7];
        return new BootloaderInfo(type, serial, major, minor, patch);
    }

    @Override
    public int compareTo(Object obj) {
        // A non-SoftwareVersion argument throws ClassCastException; the order matches
        // compareVersions: class by code, serial length, unsigned serial bytes, then major, minor
        // and patch.
        SoftwareVersion other = (SoftwareVersion) obj;

        int family = this.family.compareByCode(other.getType());
        if (family != 0) {
            return family;
        }

        byte[] serial = this.serial;
        byte[] otherSerial = other.getData();
        int serialDifference = serial.length - otherSerial.length;
        if (serialDifference == 0) {
            for (int serialIndex = 0; serialIndex < serial.length; serialIndex++) {
                if (serial[serialIndex] != otherSerial[serialIndex]) {
                    return (serial[serialIndex] & 0xFF) < (otherSerial[serialIndex] & 0xFF) ? -1 : 1;
                }
            }
            serialDifference = 0;
        }

        if (serialDifference != 0) {
            return serialDifference;
        }

        int majorDifference = compareByte(major, other.getMajorVersion());
        if (majorDifference != 0) {
            return majorDifference;
        }

        int minorDifference = compareByte(minor, other.getMinorVersion());
        if (minorDifference != 0) {
            return minorDifference;
        }

        int patchDifference = compareByte(patch, other.getPatchVersion());
        if (patchDifference != 0) {
            return patchDifference;
        }

        return 0;
    }
}
