/*
 * Holds an array of data segments. The field is public, and the accessors share that same array.
 */
package com.garmerel.data;

public class SegmentedBlock {
    public DataSegment[] segments;

    public DataSegment[] getSegments() {
        return segments;
    }

    public void setSegments(DataSegment[] segments) {
        this.segments = segments;
    }


}
