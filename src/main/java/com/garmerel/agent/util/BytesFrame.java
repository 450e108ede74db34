/*
 * Holds a diagnostic frame as a plain byte array that AbstractDiagFrame reads for all its
 * accessors, and offers static helpers that copy parts out of any frame.
 */
package com.garmerel.agent.util;

/**
 * DiagFrame implementation based on bytes.
 *
 */
public class BytesFrame extends AbstractDiagFrame {

    private byte[] bytes;

    private BytesFrame(final byte source, final byte target, final byte sid, final byte[] content) {
        bytes = new byte[3 + content.length];
        bytes[0] = source;
        bytes[1] = target;
        bytes[2] = sid;
        for (int i = 0; i < content.length; i++) {
            bytes[3 + i] = content[i];
        }
    }

    private BytesFrame(final int source, final int target, final int sid, final int[] content) {
        bytes = new byte[3 + content.length];
        bytes[0] = (byte) source;
        bytes[1] = (byte) target;
        bytes[2] = (byte) sid;
        for (int i = 0; i < content.length; i++) {
            bytes[3 + i] = (byte) content[i];
        }
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes to it change this frame, its
     * equals() result and its hash code.
     */
    public BytesFrame(final byte[] newBytes) {
        bytes = newBytes;
    }

    public BytesFrame(final String hex) {
        this(HexUtil.hexToBytes(hex));
    }

    private static BytesFrame fromHex(final String hex) {
        final byte[] byteArray = HexUtil.parseHexPairs(hex);
        return new BytesFrame(byteArray);
    }


    //
    // AbstractDiagFrame implementation
    //

    @Override
    public final byte[] getBytes() {
        return bytes;
    }

    /**
     * Copies from offset to the end; an offset equal to the length gives an empty array.
     */
    public static byte[] tailOf(final DiagFrame frame, final int offset) {
        return slice(frame, offset, frame.getLength() - offset);
    }

    public static byte[] slice(final DiagFrame frame, final int offset, final int length) {
        // A negative length throws NegativeArraySizeException here. A range past the frame's end
        // makes System.arraycopy throw IndexOutOfBoundsException.
        final byte[] result = new byte[length];
        System.arraycopy(frame.getBytes(), offset, result, 0, result.length);
        return result;
    }

}
