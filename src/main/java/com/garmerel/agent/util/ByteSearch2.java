package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.List;

public class ByteSearch2 {
    
    /**
     * Knuth-Morris-Pratt search for the first occurrence of toFind in input. It returns the start
     * index, or -1 if there is none. An empty input throws RuntimeException, and toFind must hold
     * at least one byte because paramArray[0] is read before any length check.
     */
    private static int indexOf(byte[] input, byte[] toFind) {
        byte[] paramArray = toFind;
        byte[] lastIndex = input;
        int fromIndex = 0;
        int[] table = buildFailureTable(paramArray);
        int dstArray = fromIndex, b = 0;
        
        if (fromIndex >= lastIndex.length) {
            throw new RuntimeException("Invalid offset "+fromIndex);
        }

        for (b = 0; b < lastIndex.length; b++) {
            // On a mismatch, fall back to the longest matched prefix that is also a suffix, so
            // input bytes are never read twice.
            while (dstArray > 0 && paramArray[dstArray] != lastIndex[b]) {
                dstArray = table[dstArray-1];
            }
            if (paramArray[dstArray] == lastIndex[b]) {
                dstArray++;
            }
            if (dstArray == paramArray.length) {
                // b is the index of the last matched byte. For example, a 3-byte pattern ending at
                // b=5 starts at 3.
                return (b-paramArray.length+1);
            }
        }
        return -1;
    }

    /**
     * Same search as indexOf. Scanning starts at index 0 whatever fromIndex holds.
     */
    public static int indexOfOffset(byte[] input, int fromIndex, byte[] toFind) {
        byte[] paramArray = toFind;
        byte[] lastIndex = input;
        int[] table = buildFailureTable(paramArray);
        int dstArray = 0, b = 0;

        // the search always starts at the beginning of the input
        if (0 >= lastIndex.length) {
            throw new RuntimeException("Invalid offset "+0);
        }
        
        for (b = 0; b < lastIndex.length; b++) {
            while (dstArray > 0 && paramArray[dstArray] != lastIndex[b]) {
                dstArray = table[dstArray-1];
            }
            if (paramArray[dstArray] == lastIndex[b]) {
                dstArray++;
            }
            if (dstArray == paramArray.length) {
                return (b-paramArray.length+1);
            }
        }
        return -1;
    }

    private static List<Integer> indexesOf(byte[] input, byte[] toFind) {
        byte[] paramArray = toFind;
        byte[] lastIndex = input;
        int[] table = buildFailureTable(paramArray);
        int dstArray = 0, b = 0;

        List<Integer> retVal = new ArrayList<Integer>();
        for (b = 0; b < lastIndex.length; b++) {
            
            while (dstArray > 0 && paramArray[dstArray] != lastIndex[b]) {
                dstArray = table[dstArray-1];
            }
            if (paramArray[dstArray] == lastIndex[b]) {
                dstArray++;
            }
            if (dstArray == paramArray.length) {
                retVal.add( (b-paramArray.length+1));
                dstArray = table[dstArray-1];
            }
        }
        return retVal;
    }

    
    /**
     * Entry pos holds the length of the longest proper prefix of pattern[0..pos] that is also its
     * suffix. Entry 0 is always 0. For example, A B A B gives 0 0 1 2.
     */
    private static int[] buildFailureTable(byte[] paramArray) {
        int dstArray[] = new int[paramArray.length];

        int len = 0;
        int pos = 1;
        while (pos < paramArray.length) {
            while (len > 0 && paramArray[len] != paramArray[pos]) {
                len = dstArray[len-1];
            }

            if (paramArray[len] == paramArray[pos]) {
                len++;
            }

            dstArray[pos] = len;
            pos++;
        }

        return dstArray;
    }
}
