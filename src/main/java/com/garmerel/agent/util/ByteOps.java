/*
 * Private static helpers that write big-endian shorts and ints into byte arrays, cut 1-, 2-, 4-
 * and 8-byte slices at an offset, and read values back by turning a slice into hex text with
 * HexFormatter.toHex and parsing that text in base 16. Each read helper returns 0 when the hex
 * text is empty instead of letting the parse fail.
 */
package com.garmerel.agent.util;

import java.nio.ByteBuffer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ByteOps {

    /**
     * Keeps only the low 24 bits, e.g. 0x12345678 becomes 0x345678.
     */
    private static int mask24(int i) {
        return i & 0xFFFFFF;
    }

    /**
     * Left-pads to eight uppercase digits, e.g. 255 gives "0x000000FF"; a negative int already has
     * eight digits, so -1 gives "0xFFFFFFFF".
     */
    private static String formatHex(int i) {
        return "0x" + StringUtils.leftPad(Integer.toHexString(i).toUpperCase(), 8, "0");
    }

    /**
     * High byte first: 0x1234 stores 0x12 at offset and 0x34 at offset + 1.
     */
    private static void writeShort(byte[] buf, int offset, short s) {
        buf[offset] = (byte) (s >> 8);
        buf[offset + 1] = (byte) (s);
    }

    private static void writeShortFlag(byte[] buf, int offset, short s, boolean flag) {
        buf[offset] = (byte) (s >> 8);
        buf[offset + 1] = (byte) (s);
    }

    /**
     * ByteBuffer.wrap defaults to big-endian, and the absolute putInt writes four bytes at offset
     * without moving a position; it throws IndexOutOfBoundsException when offset + 4 exceeds the
     * array length.
     */
    private static void writeInt(byte[] buf, int offset, int s) {
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.putInt(offset, s);
    }

    private static void writeIntFlag(byte[] buf, int offset, int s, boolean flag) {
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.putInt(offset, s);
    }

    private static Integer readHexShortFlag(byte[] buf, long offset, boolean flag) {
        String s = HexFormatter.toHex(slice2Flag(buf, offset, false));
        if (StringUtils.isNotEmpty(s)) {
            return Integer.parseInt(s, 16);
        } else {
            return 0;
        }
    }

    private static Integer readHexShort(byte[] buf, long offset) {
        String s = HexFormatter.toHex(slice2Flag(buf, offset, false));
        if (StringUtils.isNotEmpty(s)) {
            return Integer.parseInt(s, 16);
        } else {
            return 0;
        }
    }

    /**
     * Parsing through Long and then narrowing lets a value with the top bit set come back negative
     * instead of overflowing Integer.parseInt: "FFFFFFFF" parses to 4294967295L and narrows to -1.
     */
    private static Integer readInt4(byte[] buf, long offset) {
        String s = HexFormatter.toHex(false ? reverseBytes(ArrayUtils.subarray(buf, (int) offset, (int) offset + 4)) : ArrayUtils.subarray(buf, (int) offset, (int) offset + 4));
        if (StringUtils.isNotEmpty(s)) {
            return (int) Long.parseLong(s, 16);
        } else {
            return 0;
        }
    }


    private static Integer readHexInt4(byte[] buf, long offset, boolean flag) {
        String s = HexFormatter.toHex(slice4(buf, offset, false));
        if (StringUtils.isNotEmpty(s)) {
            return (int) Long.parseLong(s, 16);
        } else {
            return 0;
        }
    }

    /**
     * parseUnsignedLong accepts all sixteen hex digits, so a slice starting at 0x80 or higher
     * wraps to a negative long rather than throwing.
     */
    private static Long readLong8(byte[] buf, long offset) {
        String s = HexFormatter.toHex(false ? reverseBytes(ArrayUtils.subarray(buf, (int) offset, (int) offset + 8)) : ArrayUtils.subarray(buf, (int) offset, (int) offset + 8));
        if (StringUtils.isNotEmpty(s)) {
            return Long.parseUnsignedLong(s, 16);
        } else {
            return 0L;
        }
    }

    private static Long readHexLong(byte[] buf, long offset, boolean flag) {
        String s = HexFormatter.toHex(slice8(buf, offset, false));
        if (StringUtils.isNotEmpty(s)) {
            return Long.parseUnsignedLong(s, 16);
        } else {
            return 0L;
        }
    }

    /**
     * The long offset is narrowed to int, and subarray clamps its bounds to the array, so a slice
     * near the end comes back shorter than eight bytes.
     */
    private static byte[] slice8(byte[] buf, long offset, boolean reverse) {
        if (reverse) {
            return reverseBytes(ArrayUtils.subarray(buf, (int) offset, (int) offset + 8));
        }
        return ArrayUtils.subarray(buf, (int) offset, (int) offset + 8);
    }

    private static byte[] slice4(byte[] buf, long offset, boolean reverse) {
        if (reverse) {
            return reverseBytes(ArrayUtils.subarray(buf, (int) offset, (int) offset + 4));
        }
        return ArrayUtils.subarray(buf, (int) offset, (int) offset + 4);
    }

    private static byte[] slice2(byte[] buf, long offset) {
        return slice2Flag(buf, offset, false);
    }

    private static byte[] slice2Flag(byte[] buf, long offset, boolean reverse) {
        if (reverse) {
            return reverseBytes(ArrayUtils.subarray(buf, (int) offset, (int) offset + 2));
        }
        return ArrayUtils.subarray(buf, (int) offset, (int) offset + 2);
    }

    /**
     * Reversing a one-element array leaves its order as it is, so this returns a copy of the
     * single byte at offset.
     */
    private static byte[] slice1(byte[] buf, long offset) {
        return reverseBytes(ArrayUtils.subarray(buf, (int) offset, (int) offset + 1));
    }

    /**
     * Builds a new array and leaves the input untouched; index i takes element length - 1 - i.
     */
    private static byte[] reverseBytes(byte[] array) {
        byte[] arrayReverse = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            arrayReverse[i] = array[array.length - 1 - i];
        }
        return arrayReverse;
    }


}
