/*
 * Holds two int mode constants, 1 and 2, and values returns a copy of their array, so callers
 * can't change it.
 */
package com.garmerel.agent.util;

final class ModeType {
	public static final int MODE_ONE = 0x01;
	public static final int MODE_TWO = 0x02;
	private static final int[] VALUES = { MODE_ONE, MODE_TWO };

	private static int[] values() {
		return VALUES.clone();
	}

	private ModeType(String name, int ordinal) {
	}
}
