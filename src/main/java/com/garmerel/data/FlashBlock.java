/*
 * Adds an erase address string to a segmented block. The field is public as well as reachable
 * through accessors.
 */
package com.garmerel.data;

public class FlashBlock extends SegmentedBlock {
    public String eraseAddress;

    public String getEraseAddress() {
        return eraseAddress;
    }

    public void setEraseAddress(String eraseAddress) {
        this.eraseAddress = eraseAddress;
    }


}
