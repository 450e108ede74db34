package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.List;

public class ByteSearch2 {
    
    /**
     * Knuth-Morris-Pratt search for the first occurrence of toFind in input. It returns the start
     * index, or -1 if there is none. An empty input throws RuntimeException, and toFind must hold
     * at least one byte because toFind[0] is read before any length check.
     */
    private static int indexOf(byte[] input, byte[] toFind) {
        int fromIndex = 0;
        int[] table = buildFailureTable(toFind);
        int matched = fromIndex, i = 0;
        
        if (fromIndex >= input.length) {
            throw new RuntimeException("Invalid offset "+fromIndex);
        }

        for (i = 0; i < input.length; i++) {
            // On a mismatch, fall back to the longest matched prefix that is also a suffix, so
            // input bytes are never read twice.
            while (matched > 0 && toFind[matched] != input[i]) {
                matched = table[matched-1];
            }
            if (toFind[matched] == input[i]) {
                matched++;
            }
            if (matched == toFind.length) {
                // i is the index of the last matched byte. For example, a 3-byte pattern ending at
                // i=5 starts at 3.
                return (i-toFind.length+1);
            }
        }
        return -1;
    }

    /**
     * Same search as indexOf. Scanning starts at index 0 whatever fromIndex holds.
     */
    public static int indexOfOffset(byte[] input, int fromIndex, byte[] toFind) {
        int[] table = buildFailureTable(toFind);
        int matched = 0, i = 0;

        // the search always starts at the beginning of the input
        if (0 >= input.length) {
            throw new RuntimeException("Invalid offset "+0);
        }
        
        for (i = 0; i < input.length; i++) {
            while (matched > 0 && toFind[matched] != input[i]) {
                matched = table[matched-1];
            }
            if (toFind[matched] == input[i]) {
                matched++;
            }
            if (matched == toFind.length) {
                return (i-toFind.length+1);
            }
        }
        return -1;
    }

    private static List<Integer> indexesOf(byte[] input, byte[] toFind) {
        int[] table = buildFailureTable(toFind);
        int matched = 0, i = 0;

        List<Integer> retVal = new ArrayList<Integer>();
        for (i = 0; i < input.length; i++) {
            
            while (matched > 0 && toFind[matched] != input[i]) {
                matched = table[matched-1];
            }
            if (toFind[matched] == input[i]) {
                matched++;
            }
            if (matched == toFind.length) {
                retVal.add( (i-toFind.length+1));
                matched = table[matched-1];
            }
        }
        return retVal;
    }

    
    /**
     * Entry pos holds the length of the longest proper prefix of pattern[0..pos] that is also its
     * suffix. Entry 0 is always 0. For example, A B A B gives 0 0 1 2.
     */
    private static int[] buildFailureTable(byte[] pattern) {
        int table[] = new int[pattern.length];

        int len = 0;
        int pos = 1;
        while (pos < pattern.length) {
            while (len > 0 && pattern[len] != pattern[pos]) {
                len = table[len-1];
            }

            if (pattern[len] == pattern[pos]) {
                len++;
            }

            table[pos] = len;
            pos++;
        }

        return table;
    }
}
