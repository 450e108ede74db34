package com.garmerel.agent.util;

public class HexFormatter {

	private static String toHex8(final int value) {
		final String s = "00000000" + Integer.toHexString(value).toUpperCase();
		return s.substring(s.length() - 8);
	}

	private static String toHex4(final short value) {
		final String s = "0000" + Integer.toHexString(value).toUpperCase();
		return s.substring(s.length() - 4);
	}

	private static String toHex2(final byte value) {
		final String s = "00" + Integer.toHexString(value).toUpperCase();
		return s.substring(s.length() - 2);
	}

	private static String toHexString(final byte[] bytes) {
		final StringBuilder builder = new StringBuilder(); // holds the hex
															// string
		for (final byte b : bytes) {
			final String s = "00" + Integer.toHexString(b).toUpperCase();
			builder.append(s.substring(s.length() - 2));
		}
		return builder.toString();
	}

	private static String toPaddedHex(final int value, final int minimumDigits) {
		if (minimumDigits > 100) {
			throw new IllegalArgumentException(
					"minimumDigits for formating not reasonable: " + minimumDigits + "; expected: <= 100");
		}
		String s = Integer.toHexString(value).toUpperCase();
		while (s.length() < minimumDigits) {
			s = "0" + s;
		}
		return s;
	}
}
