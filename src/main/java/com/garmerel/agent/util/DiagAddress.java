/*
 * Wraps a diagnostic address as an int from 0 to 255, checked when built, and compares and hashes
 * instances by that value alone; toHexString renders it as at least two uppercase hex digits.
 */
package com.garmerel.agent.util;

/**
 * Class to represent a diagnostic address at runtime. This class
 * is immutable, so instances of it can safely be cached.
 *
 */
public class DiagAddress {

    private static int MIN_VALUE = 0;
    private static int MAX_VALUE = 255;
    private static int UNSET_VALUE = -1;
    private static DiagAddress UNKNOWN;

    static {
        new DiagAddress();
    }

    /**
     * The actual diag addr value.
     */
    private int value = UNSET_VALUE;

    /**
     * Rejects anything outside 0 to 255 inclusive, so 256 or -1 throws RuntimeException with the
     * value appended to the message.
     */
    public DiagAddress(int value) {
        if (value < MIN_VALUE || value > MAX_VALUE) {
            throw new RuntimeException("System error OFFSET__IS_OUT_OF_RANGE" + value);
        }
        this.value = value;
    }

    private DiagAddress(byte bval) {
        // Maps a signed byte to its unsigned value before the range check: byte -1 (0xFF) becomes
        // 255, byte -128 becomes 128.
        this(bval < 0 ? bval + 256 : bval);
    }

    /**
     * Leaves value at -1, outside the valid range, so isSet returns false.
     */
    private DiagAddress() {
        // used for UNKNOWN D.A.
    }

    private boolean isSet() {
        return value != UNSET_VALUE;
    }

    private int getValue() {
        return value;
    }

    private String asDecimalString() {
        return Integer.valueOf(value).toString();
    }

    public final String toHexString() {
        String result = Integer.toHexString(value).toUpperCase();
        // Pads single digits, so 10 gives "0A" and 255 gives "FF"; an unset value of -1 gives
        // "FFFFFFFF".
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result;
    }

    private static String formatHex(int val) {
        String result = Integer.toHexString(val).toUpperCase();
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DiagAddress=");
        sb.append(value);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	if( !(obj instanceof DiagAddress) ) {
    		return false;
    	}
    	DiagAddress otherDiagAddress = (DiagAddress) obj;
    	return (this.value == otherDiagAddress.value);
    }

    @Override
    public int hashCode() {
    	return Integer.valueOf(value).hashCode();
    }
}
