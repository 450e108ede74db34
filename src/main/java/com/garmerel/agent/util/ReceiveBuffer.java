/*
 * Accumulates received bytes so a FrameParser can cut complete frames from the front; both append
 * and take replace the array with a new copy.
 */
package com.garmerel.agent.util;

/**
 * Handles buffering of received bytes.
 */
public class ReceiveBuffer {
    private static final byte[] EMPTY = {};
    private byte[] data = EMPTY;

    public final int length() {
        return data.length;
    }

    public final int getPayloadLength() {
        return HexUtil.readUpTo4(data);
    }

    public final void append(byte[] bytes, int len) {
        byte[] newBuf = new byte[data.length + len];
        System.arraycopy(data, 0, newBuf, 0, data.length);
        System.arraycopy(bytes, 0, newBuf, data.length, len);
        data = newBuf;
    }

    /**
     * For example, taking 6 from 10 buffered bytes returns those 6 and leaves 4; a length below 0
     * or above the buffered count throws.
     */
    public final byte[] take(int len) {
        if (len < 0 || len > data.length) {
            throw new IllegalArgumentException("Invalid length " + len + " for buffer of " + data.length + " bytes");
        }
        byte[] oldBuf = new byte[len];
        System.arraycopy(data, 0, oldBuf, 0, len);
        byte[] newBuf = new byte[data.length - len];
        System.arraycopy(data, len, newBuf, 0, newBuf.length);
        data = newBuf;
        return oldBuf;
    }
}
