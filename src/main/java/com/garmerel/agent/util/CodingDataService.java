/*
 * Handles coding data read by a two-byte data identifier. createTelegram builds a three-byte
 * request from that identifier. matches accepts frames whose byte 2 is 0x62 and whose identifier
 * bytes 3 and 4 pass isWellFormed. createResponse wraps a frame in CodingDataResponse so it can be
 * shown as a key/value pair. checkResponse reports the same identifier range test as errors and
 * adds an upper length limit.
 */
package com.garmerel.agent.util;

public class CodingDataService extends AbstractDissector implements ValidatingService {

	private static CodingDataService instance;
	static {
		new CodingDataService();
	}

	public static class CodingDataResponse extends TelegramPayloadInfo {

		public CodingDataResponse(DiagFrame telegram) {
			super(telegram, 3);
		}

		@Override
		protected final String getKey() {
			return "coding data";
		}

		@Override
		protected final String getValue() {
			// A payload under three bytes has no identifier-plus-data split, so all of it is shown
			// as spaced hex.
			if (payload.length < 3) {
    			return HexUtil.spacedHex(payload);
    		}
			else {
    			// The first two payload bytes go before the colon and the rest goes after it.
    			String start= HexUtil.toHexRange(payload, 0, 2, "");
    			if (payload.length < 40) {
    				return start + ": " + HexUtil.toHexRange(payload, 2, -1, "");
    			}
    			else {
    				// A payload of 40 bytes or more is cut to a fixed range starting at index 2
    				// and ends in "..." so the text stays short.
    				return start + ": " + HexUtil.toHexRange(payload, 2, 5+30, "") + "...";
    			}
    		}
		}
	}

	public static class CodingDataRequest extends NamedRequest {

		public CodingDataRequest(byte[] identifier, TelegramFactory responseFactory) {
			super("RDBI_CodingData", buildPayload(identifier), responseFactory);
		}

		/**
		 * Builds the request as 0x22 followed by the first two identifier bytes. Further
		 * identifier bytes are ignored, and fewer than two make the array access throw.
		 */
		private static byte[] buildPayload(byte[] identifier) {
			byte[] buffer;
			buffer = new byte[3];
			buffer[0] = 0x22;
			buffer[1] = identifier[0];
			buffer[2] = identifier[1];
			return buffer;
		}
	}


	@Override
	public final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		int len = telegram.getLength();
		// Reports a length above 257. For example, length 258 gives 253, which is greater than
		// 252.
		if (len-5 > 0xfc) {
			issues.error("response length larger than 5 + 252");
		}
		{
			// Runs the same identifier range test as isWellFormed, but reports each failure
			// instead of returning false.
			byte idHighByte = telegram.getByte(3);
			if (Predicate.ObjectArrayPredicate.isLowByteLess(idHighByte, 0x30) || Predicate.ObjectArrayPredicate.isLowByteGreater(idHighByte, 0x37)) {
				issues.error("wrong data identifier msb byte " + HexUtil.byteToHex(idHighByte));
			}
			byte idLowByte = telegram.getByte(4);
			if (Predicate.ObjectArrayPredicate.isLowByteEqual(idHighByte, 0x37)
				&& Predicate.ObjectArrayPredicate.isLowByteGreater(idLowByte, 0xfd)) {
				issues.error("wrong data identifier lsb byte " + HexUtil.byteToHex(idLowByte));
			}
		}
	}

	private static CodingDataResponse newResponse(DiagFrame payload) {
		return new CodingDataResponse(payload);
	}

	@Override
	public final boolean matches(DiagFrame frame) {
		// At least five bytes are needed so that bytes 2 to 4 can be read below.
		if (frame.getLength() < 5) {
			return false;
		}
		byte serviceId = frame.getByte(2);
		if (serviceId != 0x62) {
			return false;
		}
		return isWellFormed(frame);
	}

	static boolean isWellFormed(DiagFrame frame) {
		byte idHighByte = frame.getByte(3);
		// With the predicate helpers, a high identifier byte below 0x30 or above 0x37 is rejected.
		// When the high byte is 0x37, a low byte above 0xfd is also rejected.
		if (Predicate.ObjectArrayPredicate.isLowByteLess(idHighByte, 0x30) || Predicate.ObjectArrayPredicate.isLowByteGreater(idHighByte, 0x37)) {
			return false;
		}
		byte idLowByte = frame.getByte(4);
		if (Predicate.ObjectArrayPredicate.isLowByteEqual(idHighByte, 0x37) && Predicate.ObjectArrayPredicate.isLowByteGreater(idLowByte, 0xfd)) {
			return false;
		}
		return true;
	}

	@Override
	protected final String getSubParamNames() {
		return "coding data";
	}

	@Override
	public final BasicPacket createTelegram(Object... identifier) {
		// Exactly one byte array argument is accepted. This service is passed to the request as
		// its response factory.
		if (identifier.length != 1
			|| !(identifier[0] instanceof byte[])) {
			throw new IllegalArgumentException();
		}
		return new CodingDataRequest((byte[]) identifier[0], this);
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return newResponse(message);
	}

}
