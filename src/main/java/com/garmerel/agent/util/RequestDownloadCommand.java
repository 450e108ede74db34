/*
 * Builds and checks requests for two transfer services that share one layout: DOWNLOAD uses code
 * 0x34 and UPLOAD 0x35, and each expects responses that begin with its code plus 0x40.
 * createTelegram picks a payload layout from the number and types of its arguments and wraps the
 * bytes in a RequestDownloadTelegram. Responses are parsed into MaxBlockLengthResponse both by
 * createResponse and during checkResponse. dissect runs the sub-parameter check first, then the
 * response check.
 */
package com.garmerel.agent.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request Download. <br />
 * 
 */
public class RequestDownloadCommand
	extends ServiceRequest
    implements ValidatingService
{
	
    private static final Log	LOG	= LogFactory.getLog(RequestDownloadCommand.class);
    
	private final String		name;
	private final byte			code;
	private final byte[]		responsePrefix;

	public static final RequestDownloadCommand	DOWNLOAD	= new RequestDownloadCommand("RequestDownload", (byte) 0x34);
	public static final RequestDownloadCommand	UPLOAD		= new RequestDownloadCommand("RequestUpload", (byte) 0x35);

	/**
	 * Private, so DOWNLOAD and UPLOAD are the only instances.
	 */
	private RequestDownloadCommand(final String name, final byte code)
	{
		this.name = name;
		this.code = code;

		// Computed once per instance; e.g. DOWNLOAD gives 0x34 + 0x40 = 0x74 and UPLOAD gives
		// 0x75.
		this.responsePrefix = new byte[] { (byte) (code + 0x40) };
	}

	@Override
    public final void dissect(final DiagFrame response, final Packet packet, final ReportSink sink, final BusKind bus)
	{
		checkSubParams(response, packet, sink, 1);
		checkResponse(response, sink, bus);
	}

	@Override
	protected final void checkResponse(final DiagFrame response, final ReportSink sink, final BusKind bus)
	{
		// A response under 5 bytes is reported, but parsing still runs afterwards, so the sink can
		// receive a second error from the catch blocks below.
		if (response.getLength() < 5)
			sink.error("response telegram too short");
		try
		{
			// The parsed object is discarded; only whether its constructor throws matters here.
			parseMaxBlockLength(response);
		}
		catch (final TelegramException ex)
		{
		    // Parse errors are logged at info level with their stack trace and reported to the
		    // sink with the exception's own message.
		    LOG.info("", ex);
			sink.error(ex.getMessage());
		}
		catch (final RuntimeException e)
		{
		    // Any other runtime exception from parsing is logged and reported as a too-short or
		    // malformed response rather than propagated.
		    LOG.info("", e);
			sink.error("response telegram too short (wrong format?)");
		}
	}

	private static MaxBlockLengthResponse parseMaxBlockLength(final DiagFrame response)
	{
	    return new MaxBlockLengthResponse(response);
	}

	@Override
	protected final byte[] getResponsePrefix()
	{
		return this.responsePrefix;
	}

	/**
	 * Chooses the layout by argument count and exact wrapper types: (Long, Long, Boolean) and
	 * (Integer, Integer, Boolean) fill the fixed 11-byte template, a single byte[] is sent after
	 * the service code as given, and (Byte, byte[], byte[]) with an optional Boolean builds a
	 * frame with variable-sized address and length. Mixed Long and Integer arguments, or any other
	 * combination, throw IllegalArgumentException describing the arguments.
	 */
	public final RequestDownloadTelegram createTelegram(final Object... parameters)
	{
		if ((parameters.length == 3) && (parameters[0] instanceof Long) && ((parameters[1] instanceof Long)) && ((parameters[2] instanceof Boolean)))
			return new RequestDownloadTelegram(this.name, this.code, ((Long) parameters[0]).longValue(), ((Long) parameters[1]).longValue(), ((Boolean) parameters[2]).booleanValue(), this);
		if ((parameters.length == 3) && (parameters[0] instanceof Integer) && ((parameters[1] instanceof Integer)) && ((parameters[2] instanceof Boolean)))
			return new RequestDownloadTelegram(this.name, this.code, ((Integer) parameters[0]).intValue(), ((Integer) parameters[1]).intValue(), ((Boolean) parameters[2]).booleanValue(), this);
		if ((parameters.length == 1) && ((parameters[0] instanceof byte[])))
			return new RequestDownloadTelegram(this.name, this.code, (byte[]) parameters[0], this);
		// Without the trailing Boolean, big is passed as false, so the short header is used.
		if ((parameters.length == 3) && ((parameters[0] instanceof Byte)) && ((parameters[1] instanceof byte[])) && ((parameters[2] instanceof byte[])))
			return new RequestDownloadTelegram(this.name, this.code, ((Byte) parameters[0]).byteValue(), (byte[]) parameters[1], (byte[]) parameters[2], false, this);
		if ((parameters.length == 4) && ((parameters[0] instanceof Byte)) && ((parameters[1] instanceof byte[])) && ((parameters[2] instanceof byte[])) && ((parameters[3] instanceof Boolean)))
			return new RequestDownloadTelegram(this.name, this.code, ((Byte) parameters[0]).byteValue(), (byte[]) parameters[1], (byte[]) parameters[2], ((Boolean) parameters[3]).booleanValue(), this);
		throw new IllegalArgumentException(StringUtils2.describeArray(parameters));
	}

	@Override
	public final TelegramResponse createResponse(final DiagFrame response)
	{
		return parseMaxBlockLength(response);
	}

	/**
	 * Same telegram as createTelegram, returned under the wider BasicPacket type.
	 */
	public final BasicPacket create(final Object... parameters)
	{
		return createTelegram(parameters);
	}

	/**
	 * Telegram class for the RequestDownload service.
	 */
	public static class RequestDownloadTelegram
		extends NamedRequest
	{
		/**
		 * Fixed 11-byte layout: index 0 receives the service code, index 1 a flag byte, index 2
		 * stays 0x44, and positions 3 and 7 each begin a four-byte slot for address and length.
		 */
		private static final byte[] TEMPLATE = HexUtil.hexToBytes("00 00 44 00 00 00 00 00 00 00 00");
		private static final byte[] HEADER_SHORT = HexUtil.hexToBytes("10 02 00 00");
		/**
		 * buildFrame copies one of these four-byte headers into positions 3 to 6; big selects
		 * HEADER_LONG.
		 */
		private static final byte[] HEADER_LONG = HexUtil.hexToBytes("10 02 11 11");

		public RequestDownloadTelegram(final String name, final byte code, final byte[] data, final TelegramFactory factory)
		{
			super(name, prependByte(code, data), factory);
		}

		public RequestDownloadTelegram(final String name, final byte code, final int startaddr, final int length, final boolean big, final TelegramFactory factory)
		{
			super(name, buildTemplate(code, startaddr, length, big), factory);
		}

		public RequestDownloadTelegram(final String name, final byte code, final long startaddr, final long length, final boolean big, final TelegramFactory factory)
		{
			super(name, buildTemplateLong(code, startaddr, length, big), factory);
		}

		public RequestDownloadTelegram(final String name, final byte code, final byte lenSize, final byte[] startaddr, final byte[] length, final boolean big, final TelegramFactory factory)
		{
			super(name, buildFrame(code, lenSize, big ? HEADER_LONG : HEADER_SHORT, startaddr, length), factory);
		}

		/**
		 * Puts the code in front of the data, e.g. code 0x34 with 11 22 gives 34 11 22; a null
		 * data array throws NullPointerException at data.length.
		 */
		private static byte[] prependByte(final byte b, final byte[] data)
		{
			final byte[] result = new byte[data.length + 1];
			result[0] = b;
			System.arraycopy(data, 0, result, 1, data.length);
			return result;
		}

		/**
		 * Works on a copy, so TEMPLATE is left unmodified between calls; big sets index 1 to 0x10
		 * instead of 0x00.
		 */
		private static byte[] buildTemplate(final byte b, final int startaddr, final int length, final boolean big)
		{
			final byte[] result = new byte[TEMPLATE.length];
			System.arraycopy(TEMPLATE, 0, result, 0, TEMPLATE.length);
			result[0] = b;
			HexUtil.writeInt(result, 3, startaddr);
			HexUtil.writeInt(result, 7, length);
			if (big)
				result[1] = 0x10;
			return result;
		}
		
        /**
         * The primitive longs arrive boxed; intValue keeps only the low 32 bits, so 0x1_0000_0010L
         * is written as 0x00000010.
         */
        private static byte[] buildTemplateLong(final byte b, final Long startaddr, final Long length, final boolean big)
        {
            final byte[] result = new byte[TEMPLATE.length];
            System.arraycopy(TEMPLATE, 0, result, 0, TEMPLATE.length);
            result[0] = b;
            HexUtil.writeInt(result, 3, startaddr.intValue());
            HexUtil.writeInt(result, 7, length.intValue());
            if (big)
                result[1] = 0x10;
            return result;
        }

		/**
		 * Layout is code, lenSize, a format byte, four header bytes, then the address and length
		 * bytes; e.g. a 4-byte address and 2-byte length give (2 << 4) + 4 + 4 = 0x28 at index 2
		 * and a 13-byte array.
		 */
		private static byte[] buildFrame(final byte b, final byte lenSize, final byte[] header, final byte[] startaddr, final byte[] length)
		{
			final byte[] result = new byte[7 + startaddr.length + length.length];
			result[0] = b;
			result[1] = lenSize;
			result[2] = (byte) ((length.length << 4) + 4 + startaddr.length);
			// Exactly four bytes are copied, matching the size of both header constants.
			System.arraycopy(header, 0, result, 3, 4);
			System.arraycopy(startaddr, 0, result, 7, startaddr.length);
			System.arraycopy(length, 0, result, 7 + startaddr.length, length.length);
			return result;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getName());
			sb.append(' ');
			// Offsets 3 and 7 are where the template layouts hold address and length; both are
			// printed before the full telegram in hex.
			sb.append(HexUtil.toHexRange(getBytes(), 3, 4, ""));
			sb.append(':');
			sb.append(HexUtil.toHexRange(getBytes(), 7, 4, ""));
			sb.append(" (");
			sb.append(super.toHexString());
			sb.append(')');
			return sb.toString();
		}
	}

	/**
	 * Telegram class for responses generated by the RequestDownload service.
	 */
	public static class MaxBlockLengthResponse
		extends KeyValueTelegram
	{
		private final int	maxBlockLength;

		public MaxBlockLengthResponse(final DiagFrame response)
		{
	        // The high nibble of byte 3 gives how many bytes carry the maximum block length; e.g.
	        // 0x20 means two bytes starting at offset 4.
	        int len = (response.getByte(3) >> 4) & 0xF;
	        final byte[] bytes = BytesFrame.slice(response, 4, len);
			try
			{
			    int result = 0;
	            // Accumulates the bytes big-endian; e.g. 0F FA gives 0x0FFA = 4090, and a zero
	            // count leaves the result at 0.
	            for (int index = 0; index < bytes.length; index++)
	            {
	                final byte b = bytes[index];
	                // Rejects a nonzero byte more than four places from the end, or a
	                // fourth-from-end byte above 0x3F, so the value stays within 0x3FFFFFFF and
	                // the shifts cannot overflow int; leading zeros pass, so 00 00 00 00 01 00
	                // gives 256, while 40 00 00 00 throws.
	                if (((b & 0xFF) != 0) && ((bytes.length - index > 4) || ((bytes.length - index == 4) && ((b & 0xFF) > 0x3F))))
	                {
	                    throw new NumberFormatException("greater than 0x3FFFFFFF not supported");
	                }
	                result = (result << 8) + (b & 0xFF);
	            }
	            this.maxBlockLength = result;
			}
			catch (final NumberFormatException e)
			{
				// Rewrapped as TelegramException, which checkResponse reports using this message.
				throw new TelegramException("maxBlockLength: " + e.getMessage());
			}
	        final int expectedLength = len + 4;
	        // Only extra trailing bytes fail here; with byte 3 = 0x20 the expected length is 6, so
	        // a 7-byte response throws.
	        if (response.getLength() > expectedLength)
	        {
	            throw new TelegramException("response telegram too long: " + response.getLength() + " (expected: " + expectedLength + ")");
	        }
		}

		@Override
        protected final String getKey()
		{
			return "MaxBlockLength";
		}

		private final int getMaxBlockLength()
		{
			return this.maxBlockLength;
		}

		/**
		 * The parsed length as a decimal string, e.g. "4090".
		 */
		@Override
        protected final String getValue()
		{
			return String.valueOf(this.maxBlockLength);
		}
	}
}
