/*
 * Builds write requests by prepending 0x2E to caller-supplied bytes, and accepts a response only
 * if it has at least 5 bytes, 0x6E at index 2, and passes CodingDataService.isWellFormed.
 */
package com.garmerel.agent.util;

/**
 * Write Data By Identifier. <br />
 * 
 */
public class WriteCodingDataCommand
	extends AbstractDissector
	implements ValidatingService
{
	@Override
	protected final void checkResponse(final DiagFrame response, final ReportSink sink, final BusKind bus)
	{
		checkLength(response, sink, 5);
	}

	public final WriteCodingDataTelegram createTelegram(final Object... parameters)
	{
		if ((parameters.length == 1) && ((parameters[0] instanceof byte[])))
		{
			return new WriteCodingDataTelegram((byte[]) parameters[0], this);
		}
		throw new IllegalArgumentException(StringUtils2.describeArray(parameters));
	}

	@Override
	public final boolean matches(final DiagFrame response)
	{
		// The cheap length and byte checks run first, so isWellFormed only sees frames that have
		// at least 5 bytes and the expected response byte.
		if (response.getLength() < 5)
			return false;
		if (response.getByte(2) != 0x6E)
			return false;
		return CodingDataService.isWellFormed(response);
	}

	/**
	 * Telegram class for the WriteDataByIdenfitier service.
	 */
	public static class WriteCodingDataTelegram
		extends NamedRequest
	{
		private static final byte[] PREFIX = new byte[] { 0x2E };

		public WriteCodingDataTelegram(final byte[] did, final TelegramFactory factory)
		{
			// e.g. 12 34 56 becomes 2E 12 34 56; the argument supplies everything after the
			// service byte.
			super("WDBI_CodingData", HexUtil.concat(PREFIX, did), factory);
		}
	}
}
