/*
 * Builds a write request for identifier F1 90 from a string of up to 17 characters, and expects
 * responses that begin 6E F1 90.
 */
package com.garmerel.agent.util;

/**
 * Write Data By Identifier. <br />
 * 
 */
public class WriteVinCommand
	extends AbstractService
    implements ValidatingService
{
	private static final byte[] PREFIX = HexUtil.hexToBytes("6E F1 90");
	private static final WriteVinCommand INSTANCE = new WriteVinCommand();

	@Override
    protected final byte[] getResponsePrefix()
	{
		return PREFIX;
	}

	public final WriteVinTelegram createTelegram(final Object... parameters)
	{
		if ((parameters.length == 1) && ((parameters[0] instanceof String)))
		{
			return new WriteVinTelegram((String) parameters[0], this);
		}
		throw new IllegalArgumentException(StringUtils2.describeArray(parameters));
	}

	public static class WriteVinTelegram
		extends NamedRequest
	{

		public WriteVinTelegram(final String vin, final TelegramFactory factory)
		{
			super("WDBI_VIN", buildPayload(vin), factory);
		}

		private static byte[] buildPayload(final String vin)
		{
			// 20 bytes: three service and identifier bytes plus 17 character positions; shorter
			// strings leave zero padding, and more than 17 characters throw
			// ArrayIndexOutOfBoundsException.
			byte[] result = new byte[20];
			result[0] = 0x2E;
			result[1] = (byte) 0xF1;
			result[2] = (byte) 0x90;
			for (int i = 0; i < vin.length(); i++)
			{
				// Each char keeps only its low 8 bits, e.g. 'W' becomes 0x57.
				result[3 + i] = (byte) vin.charAt(i);
			}
			return result;
		}
	}
}
