/*
 * Builds write requests for identifier F1 5A that carry a three-byte date and a flags byte, and
 * expects responses that begin 6E F1 5A. createTelegram maps argument combinations onto the
 * telegram constructors. The public constructors all pass through the four-argument one, which
 * uses today's date when the date is null. Flags default to 0x0F and the short layout is used
 * unless alt is true. The alt layout adds nine fixed bytes after the same seven-byte head.
 */
package com.garmerel.agent.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Write Data By Identifier. <br />
 * 
 */
public class WriteFingerPrintCommand
	extends AbstractService
	implements TelegramFactory
{
	private static final byte[] PREFIX = HexUtil.hexToBytes("6E F1 5A");
	private static final AbstractService INSTANCE = new WriteFingerPrintCommand();

	@Override
    protected final byte[] getResponsePrefix()
	{
		return PREFIX;
	}

	public final WriteFingerPrintTelegram createTelegram(final Object... parameters)
	{
		if (parameters.length == 0)
			return new WriteFingerPrintTelegram(this);
		if ((parameters.length == 1) && ((parameters[0] instanceof Byte)))
			return new WriteFingerPrintTelegram(((Byte) parameters[0]).byteValue(), this);
		if ((parameters.length == 2) && ((parameters[0] instanceof Byte)) && ((parameters[1] instanceof Boolean)))
			return new WriteFingerPrintTelegram(((Byte) parameters[0]).byteValue(), ((Boolean) parameters[1]).booleanValue(), this);
		// Null is matched explicitly because instanceof is false for null; a null date then falls
		// through to today's date, while a single Byte is taken as flags.
		if ((parameters.length == 1) && ((parameters[0] instanceof byte[]) || (parameters[0] == null)))
			return new WriteFingerPrintTelegram((byte[]) parameters[0], this);
		if ((parameters.length == 2) && ((parameters[0] instanceof byte[]) || (parameters[0] == null)) && ((parameters[1] instanceof Boolean)))
			return new WriteFingerPrintTelegram((byte[]) parameters[0], ((Boolean) parameters[1]).booleanValue(), this);
		if ((parameters.length == 2) && ((parameters[0] instanceof byte[]) || (parameters[0] == null)) && ((parameters[1] instanceof Byte)))
			return new WriteFingerPrintTelegram((byte[]) parameters[0], ((Byte) parameters[1]).byteValue(), this);
		if ((parameters.length == 3) && ((parameters[0] instanceof byte[]) || (parameters[0] == null)) && ((parameters[1] instanceof Byte)) && ((parameters[2] instanceof Boolean)))
			return new WriteFingerPrintTelegram((byte[]) parameters[0], ((Byte) parameters[1]).byteValue(), ((Boolean) parameters[2]).booleanValue(), this);
		throw new IllegalArgumentException(StringUtils2.describeArray(parameters));
	}

	/**
	 * Telegram class for the WriteDataByIdenfitier service.
	 */
	public static class WriteFingerPrintTelegram
		extends NamedRequest
	{
		/**
		 * Shared formatters that give two-digit year, month and day for the current date.
		 */
		private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yy");
		private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
		private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
		/**
		 * Low nibble used for byte 6 when the caller gives no flags.
		 */
		private static final byte DEFAULT_FLAGS = 0x0F;
		/**
		 * -128 is 0x80; only the high nibble of these values is merged into byte 6.
		 */
		private static final byte FLAG_ALT = -128;
		private static final byte FLAG_NONE = 0;

		private WriteFingerPrintTelegram(final String name, final byte[] data, final TelegramFactory factory)
		{
			super(name, data, factory);
		}

		public WriteFingerPrintTelegram(final TelegramFactory factory)
		{
			this(null, DEFAULT_FLAGS, false, factory);
		}

		public WriteFingerPrintTelegram(final byte flags, final TelegramFactory factory)
		{
			this(null, flags, false, factory);
		}

		public WriteFingerPrintTelegram(final byte flags, final boolean alt, final TelegramFactory factory)
		{
			this(null, flags, alt, factory);
		}

		public WriteFingerPrintTelegram(final byte[] date, final TelegramFactory factory)
		{
			this(date, DEFAULT_FLAGS, false, factory);
		}

		public WriteFingerPrintTelegram(final byte[] date, final boolean alt, final TelegramFactory factory)
		{
			this(date, DEFAULT_FLAGS, alt, factory);
		}

		public WriteFingerPrintTelegram(final byte[] date, final byte flags, final TelegramFactory factory)
		{
			this(date, flags, false, factory);
		}

		public WriteFingerPrintTelegram(final byte[] date, final byte flags, final boolean alt, final TelegramFactory factory)
		{
			// alt selects the 16-byte layout; both layouts have their date and flags filled by
			// fillFingerprint.
			super("WriteFingerPrint", (alt ? buildFingerprintAlt(date, flags) : buildFingerprint(date, flags)), factory);
		}

		/**
		 * Each field is formatted as two digits, e.g. month "03", and the text is passed to
		 * HexUtil.hexToByte.
		 */
		private static byte[] currentDateBytes()
		{
			final byte[] result = new byte[3];
			final Date date = new Date();
			result[0] = HexUtil.hexToByte(YEAR_FORMAT.format(date));
			result[1] = HexUtil.hexToByte(MONTH_FORMAT.format(date));
			result[2] = HexUtil.hexToByte(DAY_FORMAT.format(date));
			return result;
		}

		private static byte[] dateBytes(final Date date)
		{
			final byte[] result = new byte[3];
			result[0] = HexUtil.hexToByte(YEAR_FORMAT.format(date));
			result[1] = HexUtil.hexToByte(MONTH_FORMAT.format(date));
			result[2] = HexUtil.hexToByte(DAY_FORMAT.format(date));
			return result;
		}

		/**
		 * Writes the date into positions 3 to 5 and reads only the first three bytes of a supplied
		 * date, so a shorter array throws; byte 6 joins the low nibble of flags with the high
		 * nibble of flagsx, e.g. 0x0F with FLAG_ALT gives 0x8F and with FLAG_NONE 0x0F.
		 */
		private static void fillFingerprint(final byte[] date, final byte flags, final byte flagsx, final byte[] result)
		{
			if (date == null)
			{
				final byte[] datex = currentDateBytes();
				result[3] = datex[0];
				result[4] = datex[1];
				result[5] = datex[2];
			}
			else
			{
				result[3] = date[0];
				result[4] = date[1];
				result[5] = date[2];
			}
			result[6] = (byte) ((flags & 0xF) | (flagsx & 0xF0));
		}

		private static byte[] buildFingerprintAlt(final byte[] date, final byte flags)
		{
			// A new array on each call, so fillFingerprint can write into it; bytes 7 to 15 stay
			// as listed.
			final byte[] result = { 0x2E, (byte) 0xF1, 0x5A, 0, 0, 0, 0, 4, -46, 1, 0, 0, 16, 0, 0, 0 };
			fillFingerprint(date, flags, FLAG_ALT, result);
			return result;
		}

		private static byte[] buildFingerprint(final byte[] date, final byte flags)
		{
			final byte[] result = { 0x2E, (byte) 0xF1, 0x5A, 0, 0, 0, 0 };
			fillFingerprint(date, flags, FLAG_NONE, result);
			return result;
		}

		/**
		 * Reads back the three date bytes that fillFingerprint wrote at positions 3 to 5.
		 */
		private byte[] getFingerprintDate()
		{
			final byte[] result = new byte[3];
			System.arraycopy(getBytes(), 3, result, 0, 3);
			return result;
		}

		/**
		 * Drops the high nibble, so an alt telegram with flags 0x0F reads back 0x0F, not 0x8F.
		 */
		private byte getFingerprintFlags()
		{
			return (byte) (getBytes()[6] & 0xF);
		}

		/**
		 * True for the 16-byte alt layout and false for the short 7-byte one.
		 */
		private boolean hasFingerprintData()
		{
			return getBytes().length > 7;
		}
	}
}
