/*
 * Builds key-sending requests from a JobGroup and raw key bytes, and wraps responses in a
 * RawResponse with no validation, since checkResponse is empty.
 */
package com.garmerel.agent.util;

/**
 * Send Key. <br />
 * 
 */
public class SendKeyCommand
	extends AbstractDissector
	implements TelegramFactory
{
	private static RawResponse createResponse2(final DiagFrame response)
	{
		return new RawResponse(response);
	}

	@Override
	protected final void checkResponse(final DiagFrame response, final ReportSink sink, final BusKind bus)
	{
	}

	@Override
	public final BasicPacket createTelegram(final Object... parameters)
	{
		// Only (JobGroup, byte[]) is accepted. Anything else throws.
		if ((parameters.length == 2) && ((parameters[0] instanceof JobGroup)) && ((parameters[1] instanceof byte[])))
		{
			return new SendKeyTelegram((JobGroup) parameters[0], (byte[]) parameters[1], this);
		}
		throw new IllegalArgumentException(StringUtils2.describeArray(parameters));
	}

	@Override
	public final TelegramResponse createResponse(final DiagFrame response)
	{
		return new RawResponse(response);
	}

	public static class SendKeyTelegram
		extends NamedRequest
	{
		/**
		 * Payload is 0x27, the sub-function byte, then the key; the cast keeps only the low 8 bits
		 * of authInt.
		 */
		private static byte[] buildSendKeyPayload(final int authInt, final byte[] key)
		{
			byte[] result = new byte[key.length + 2];
			result[0] = 0x27;
			result[1] = (byte) authInt;
			System.arraycopy(key, 0, result, 2, key.length);
			return result;
		}

		public SendKeyTelegram(final JobGroup authType, final byte[] key, final TelegramFactory factory)
		{
			// The sub-function is one above the group's code; e.g. code 1 with key AA BB yields 27
			// 02 AA BB, named after the group's string form.
			super("SendKey (" + authType + ")", buildSendKeyPayload(authType.getCode() + 1, key), factory);
		}
	}
}
