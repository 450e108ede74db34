package com.garmerel.agent.util;

/**
 * Null-safe equality helper.
 */
public final class NullSafeEquals {
	/**
	 * NPE safe equals.
	 */
	public static boolean equalsNullSafe(Object l, Object r) {
		if (l == null) {
			if (r == null) {
				return true;
			}
			return false;
		} else {
			// Uses l's equals, so swapping the arguments may change the result.
			return l.equals(r);
		}
	}
}
