/*
 * Orders bytes by unsigned value; the Object-based compare unboxes both arguments and hands them
 * to the public static byte overload, which callers can also use directly.
 */
package com.garmerel.agent.util;

import java.util.Comparator;

/**
 * A Comparator for bytes according to their unsigned value.
 * 
 */
public class ByteComparator
	implements Comparator
{
	private static ByteComparator INSTANCE;

	static
	{
		new ByteComparator();
	}

	/**
	 * Compares the unsigned value of two bytes.
	 */
	@Override
    public int compare(final Object arg0, final Object arg1)
    {
        return compareBytes((byte) arg0, (byte) arg1);
    }

	private static int compareBytes(final Byte arg0, final Byte arg1)
    {
		final int nx0;
		final int nx1;
		if ((nx0 = (arg0 & 0xFF)) < (nx1 = (arg1 & 0xFF))) return -1;
		if (nx0 == nx1) return 0;
		return 1;
    }
	
	public static int compareBytes(final byte b0, final byte b1)
	{
		final int nx0;
		final int nx1;
		// Masking with 0xFF lifts negative bytes into 128 to 255; e.g. 0x80 against 0x7F compares
		// 128 with 127 and returns 1, where a signed comparison would put 0x80 (-128) first.
		if ((nx0 = (b0 & 0xFF)) < (nx1 = (b1 & 0xFF))) return -1;
		if (nx0 == nx1) return 0;
		return 1;
	}
}
