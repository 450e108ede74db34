/*
 * Holds a chunk of bytes together with a target address, a length and a compressed flag. Equality
 * and hashing look only at the byte contents. The data array is a public field and is also reached
 * through accessors that store and return the same reference.
 */
package com.garmerel.data;

import java.util.Arrays;

public class DataSegment {

    private String targetAddress;
    public byte[] data;
    private int length;
    private boolean compressed;

    public DataSegment() {
    }

    /**
     * Chains to the two-argument constructor, then sets length. compressed stays false.
     */
    private DataSegment(byte[] data, String targetAddress, int length) {
        this(data, targetAddress);
        this.length = length;
    }

    private DataSegment(byte[] data, String targetAddress) {
        this.data = data;
        this.targetAddress = targetAddress;
    }

    /**
     * Arrays.equals compares contents, so targetAddress, length and compressed are ignored. Two
     * segments whose data are both null are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataSegment)) {
            return false;
        }
        DataSegment otherSegment = (DataSegment) other;
        return Arrays.equals(data, otherSegment.data);
    }

    /**
     * Arrays.hashCode matches equals, and a null array hashes to 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
