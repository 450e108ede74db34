package com.garmerel.agent.util;

public class ByteSearch {

	private static boolean contains(byte[] text, byte[] pattern) {
		int index = indexOf(text, pattern);
	    return index >= 0;
	}
	
	/**
	 * True only when the first match is at offset 0.
	 */
	private static boolean startsWith(byte[] text, byte[] pattern) {
		int index = indexOf(text, pattern);
	    return index == 0;
	}
	
	/**
	 * Checks the positions of the first occurrence of a pattern in a byte array.
	 * 
	 * @param text The text in which to look up
	 * @param pattern The pattern to look up
	 * @return The position of the first occurrence of the pattern, or -1
	 *         if the pattern could not be found
	 */
	private static int indexOf(byte[] text, byte[] pattern) {
		// Knuth-Morris-Pratt search, linear in text plus pattern length. An empty text returns -1.
		// Otherwise the pattern must be non-empty, or pattern[0] throws.
		int[] table = computePrefixTable(pattern);
		int m = 0;
		if (text.length==0)
			return -1;
		for (int i = 0; i < text.length; i++) {
			while (m > 0 && pattern[m] != text[i]) {
				m = table[m - 1];
			}
	      
			if (pattern[m] == text[i]) {
				m++;
			}
			if (m == pattern.length) {
				return i - pattern.length + 1;
			}
		}
		return -1;
	} 

	
	/**
	 * table[i] is the length of the longest proper prefix of pattern[0..i] that is also its
	 * suffix. For {1,2,1,2} this gives {0,0,1,2}.
	 */
	private static int[] computePrefixTable(byte[] pattern) {
		int[] table = new int[pattern.length];
		int k = 0;
		  
		for (int i = 1; i < pattern.length; i++) {
			while (k > 0 && pattern[k]!=pattern[i]) {
				k = table[k-1];
			}
		  
			if (pattern[k] == pattern[i]) {
				k++;
			}
			table[i] = k;
		}
		return table;
	}
}
