/*
 * Compares two versions part by part: same is true only when the class and the serial bytes are
 * equal, and each diff is source minus target. toString shows the most significant nonzero
 * difference. compareTo ranks diffs by major, then minor, then patch difference, and places diffs
 * whose class or serial differ after comparable ones.
 */
package com.garmerel.agent.util;

import java.util.Arrays;

/**
 * Difference between two versions of the same process class and id.
 */
public class VersionDiff implements Comparable {

    private boolean same;
    private int majorDiff;
    private int minorDiff;
    private int patchDiff;

    private VersionDiff(SoftwareVersion source, SoftwareVersion target) {
        boolean same = source.getType().equals(target.getType());
        boolean sameData = Arrays.equals(source.getData(), target.getData());
        this.same = same && sameData;

        // The getters give 0–255, so each diff lies in -255..255; source 3.2.1 against target
        // 2.5.0 gives 1, -3 and 1, printed as "M:1".
        this.majorDiff = source.getMajorVersion() - target.getMajorVersion();
        this.minorDiff = source.getMinorVersion() - target.getMinorVersion();
        this.patchDiff = source.getPatchVersion() - target.getPatchVersion();
    }

    public static VersionDiff of(SoftwareVersion source, SoftwareVersion target) {
        return new VersionDiff(source, target);
    }

    private boolean isComparable() {
        return same;
    }

    /**
     * Gives the same results as compareTo.
     */
    private int compareDiff(VersionDiff other) {
        if (!same && !other.same) {
            throw new UnsupportedOperationException("Cannot compare");
        }
        if (!same) {
            return Integer.MAX_VALUE;
        }
        if (!other.same) {
            return Integer.MIN_VALUE;
        }
        int major = majorDiff - other.majorDiff;
        if (major != 0) {
            return major * 1000000;
        }
        int minor = minorDiff - other.minorDiff;
        if (minor != 0) {
            return minor * 1000;
        }
        int patch = patchDiff - other.patchDiff;
        if (patch != 0) {
            return patch;
        }
        return 0;
    }

    @Override
    public String toString() {
        if (!same) {
            return "X";
        }
        else if (majorDiff != 0) {
            return "M:" + majorDiff;
        }
        else if (minorDiff != 0) {
            return "S:" + minorDiff;
        }
        else if (patchDiff != 0) {
            return "P:" + patchDiff;
        }
        return "=";
    }

    private boolean isSameMajorMinor() {
        return (same && (majorDiff == 0) && (minorDiff == 0));
    }

    private boolean isIdentical() {
        return (same && (majorDiff == 0) && (minorDiff == 0) && (patchDiff == 0));
    }

    @Override
    public int compareTo(Object obj) {
        // An argument that is not a VersionDiff throws ClassCastException.
        VersionDiff other = (VersionDiff) obj;
        if (!same && !other.same) {
            throw new UnsupportedOperationException("Cannot compare");
        }
        // A non-comparable diff sorts after any comparable one; two non-comparable ones throw.
        if (!same) {
            return Integer.MAX_VALUE;
        }
        if (!other.same) {
            return Integer.MIN_VALUE;
        }
        // Differences of diffs lie in -510..510, so the product stays below Integer.MAX_VALUE; the
        // weights let major dominate, so a major difference of 1 returns 1,000,000 whatever the
        // minor parts are.
        int major = majorDiff - other.majorDiff;
        if (major != 0) {
            return major * 1000000;
        }
        int minor = minorDiff - other.minorDiff;
        if (minor != 0) {
            return minor * 1000;
        }
        int patch = patchDiff - other.patchDiff;
        if (patch != 0) {
            return patch;
        }
        return 0;
    }
}
