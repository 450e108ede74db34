/*
 * Converts byte arrays to lowercase hex strings and back, and renders ints, shorts and bytes as
 * fixed-width uppercase hex. Decoding strips spaces, requires an even digit count, maps each
 * character pair to one byte through the hexValue table, and reports bad input with localized
 * messages.
 */
package com.garmerel.agent.util;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public final class HexFormatter {
    private final static LocalizedStrings bundle = LocalizedStrings.getInstance(HexFormatter.class.getPackage().getName(), Locale.getDefault());

    /**
     * Indexed by character code minus '0', so '0'..'9', 'A'..'F' and 'a'..'f' get their digit
     * values and the characters between them get -1.
     */
    private static final int[] HEX_VALUES = new int[] {
             0 /* 0 */,  1 /* 1 */,  2 /* 2 */,  3 /* 3 */,  4 /* 4 */,  5 /* 5 */,  6 /* 6 */, 7 /* 7 */,
             8 /* 8 */,  9 /* 9 */, -1 /* : */, -1 /* ; */, -1 /* < */, -1 /* = */, -1 /* > */, -1 /* ? */,
            -1 /* @ */, 10 /* A */, 11 /* B */, 12 /* C */, 13 /* D */, 14 /* E */, 15 /* F */, -1 /* G */,
            -1 /* H */, -1 /* I */, -1 /* J */, -1 /* K */, -1 /* L */, -1 /* M */, -1 /* N */, -1 /* O */,
            -1 /* P */, -1 /* Q */, -1 /* R */, -1 /* S */, -1 /* T */, -1 /* U */, -1 /* V */, -1 /* W */,
            -1 /* X */, -1 /* Y */, -1 /* Z */, -1 /* [ */, -1 /* \ */, -1 /* ] */, -1 /* ^ */, -1 /* _ */,
            -1 /* ` */, 10 /* a */, 11 /* b */, 12 /* c */, 13 /* d */, 14 /* e */, 15 /* f */
            };

    private static final byte[] HEX_BYTES = new byte[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Characters below '0' give a negative index and those past 'f' overrun the table; both land
     * in the catch and yield -1, while 'a' reads index 49 and gives 10.
     */
    private static int hexValue(final int c) {
        try {
            return HEX_VALUES[c - '0'];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    private static byte hexByte(final int v) {
        return HEX_BYTES[v];
    }

    public static String toHex(final byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        final StringBuilder hex = new StringBuilder(buffer.length << 1); // *2
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xf0 before the shift drops the sign extension of negative bytes, so
            // byte -1 yields index 15 twice and becomes "ff".
            hex.append(HEX_CHARS[(buffer[i] & 0xf0) >> 4]).append(HEX_CHARS[buffer[i] & 0x0f]);
        }
        return hex.toString();
    }

    public static byte[] fromHex(final String hex) {
        String processedHex = StringUtils.replace(hex, " ", "");

        // StringUtils.replace returns null for null input, so null decodes to null.
        if (null == processedHex) {
            return null;
        }

        if ((processedHex.length() & 0x1) == 1) {
            throw new IllegalArgumentException(bundle.getString("hexUtils.fromHex.oddDigits"));
        }

        final char[] chars = processedHex.toCharArray();
        final byte[] data = new byte[processedHex.length() >> 1];

        for (int i = 0; i < data.length; i++) {
            final int b1 = hexValue(chars[i * 2]);
            final int b2 = hexValue(chars[i * 2 + 1]);

            if (b1 < 0 || b2 < 0) {
                throw new IllegalArgumentException(bundle.getString("hexUtils.fromHex.nonHex"));
            }
            // High digit first: "3c" gives (3 << 4) + 12 = 60.
            data[i] = (byte) ((b1 << 4) + b2);
        }
        return data;
    }


	private static String toHex8(final int value) {
		// Padding with zeros and keeping the last eight characters fixes the width, e.g. 255 gives
		// "000000FF".
		final String s = "00000000" + Integer.toHexString(value).toUpperCase();
		return s.substring(s.length() - 8);
	}

	private static String toHex4(final short value) {
		final String s = "0000" + Integer.toHexString(value).toUpperCase();
		return s.substring(s.length() - 4);
	}

	/**
	 * The byte widens with sign extension, so -1 becomes "FFFFFFFF" and the last two characters
	 * give "FF".
	 */
	private static String toHex2(final byte value) {
		final String s = "00" + Integer.toHexString(value).toUpperCase();
		return s.substring(s.length() - 2);
	}

	private static String toHexString(final byte[] bytes) {
		final StringBuilder builder = new StringBuilder(); // holds the hex
															// string
		for (final byte b : bytes) {
			// Same pad-and-trim as toHex2, so every byte adds exactly two digits.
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
		// Pads only up to minimumDigits; longer text stays whole, so 255 with one digit gives
		// "FF".
		while (s.length() < minimumDigits) {
			s = "0" + s;
		}
		return s;
	}
}
