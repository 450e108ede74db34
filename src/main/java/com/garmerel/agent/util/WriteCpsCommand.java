/*
 * Builds a fixed 10-byte write request for identifier 37 FE from the tail of a string, and expects
 * responses that begin 6E 37 FE, checked for length with a bound of 5.
 */
package com.garmerel.agent.util;

/**
 * Write CPS. <br />
 */
public class WriteCpsCommand
	extends AbstractService
	implements ValidatingService
{
	private static final byte[] PREFIX = HexUtil.hexToBytes("6E 37 FE");
	private static final AbstractService INSTANCE = new WriteCpsCommand();

	@Override
    protected final byte[] getResponsePrefix()
	{
		return PREFIX;
	}

	public final WriteCpsTelegram createTelegram(final Object... parameters)
	{
		if ((parameters.length == 1) && ((parameters[0] instanceof String)))
		{
			return new WriteCpsTelegram((String) parameters[0], this);
		}
		throw new IllegalArgumentException(StringUtils2.describeArray(parameters));
	}

	@Override
	protected final void checkResponse(final DiagFrame response, final ReportSink sink, final BusKind bus)
	{
		checkLength(response, sink, 5);
	}

	public static class WriteCpsTelegram
		extends NamedRequest
	{

		public WriteCpsTelegram(final String did, final TelegramFactory factory)
		{
			// The whole string is passed, including the first ten characters that buildPayload
			// skips.
			super("WriteCps", buildPayload(did), factory);
		}

		private static byte[] buildPayload(final String fingerprint)
		{
			// Fixed size: unfilled positions stay zero, and a string longer than 17 characters
			// pushes the index past 9 and throws ArrayIndexOutOfBoundsException.
			byte[] result = new byte[10];
			result[0] = 0x2E;
			result[1] = 0x37;
			result[2] = (byte) 0xFE;
			// characters from index 10 on go to the payload from index 3 on
			for (int i = 10; i < fingerprint.length(); i++)
			{
				// e.g. a 14-character string copies its characters 10 to 13 into positions 3 to 6;
				// each char keeps only its low 8 bits.
				result[i - 7] = (byte) fingerprint.charAt(i);
			}
			return result;
		}
	}
}
