/*
 * Static byte tests that read an int through its low eight bits, so -1 counts as 255;
 * isGreaterThan masks both arguments, so 0x80 against 0x7F gives true.
 */
package com.garmerel.agent.util;

public final class ByteComparisons {

    public static boolean isBelow48(int a, int b) {
        if ((a & 0xff) < 48) {
            return true;
        }
        return false;
    }

    public static boolean isGreaterThan(int a, int b) {
        if ((a & 0xff) > (0xff & b)) {
            return true;
        }
        return false;
    }

    public static boolean isEqualTo55(int a, int b) {
        if ((a & 0xff) == 55) {
            return true;
        }
        return false;
    }
}
