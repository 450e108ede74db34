package com.garmerel.agent.util;

public class SweProgrammingStatusRoutine extends ServiceRequest implements ValidatingService {
	/**
	 * Positive-response prefix for this routine. Under UDS, 0x71 is the RoutineControl request
	 * byte 0x31 plus 0x40.
	 */
	private final static byte[] responsePrefix = HexUtil.hexToBytes("71 01 02 04");

	@Override
	public final BasicPacket createTelegram(Object... args) {
		// A null or wrongly typed argument fails both checks and ends in the
		// IllegalArgumentException below.
		if ((args.length == 1) && (args[0] instanceof byte[]))
			return new SweProgrammingStatusRequest((byte[]) args[0], this);

		if ((args.length == 1) && (args[0] instanceof Integer))
			return new SweProgrammingStatusRequest((Integer) args[0], this);

		throw new IllegalArgumentException(StringUtils2.describeArray(args));
	}

	@Override
	protected final void checkResponse(final DiagFrame response, final ReportSink sink, final BusKind kind) {
	}

	@Override
	protected final byte[] getResponsePrefix() {
		return responsePrefix;
	}

	public static class SweProgrammingStatusRequest extends NamedRequest {
		private static final byte[] header = HexUtil.hexToBytes("31 01 02 04 00");

		private static final byte[] template = HexUtil.hexToBytes("31 01 02 04 00 40 00 00 00 00");

		public SweProgrammingStatusRequest(final byte[] blockIndex, final TelegramFactory source) {
			super("RCS_ReadSweProgrammingStatus", buildRequest(blockIndex), source);
		}

		public SweProgrammingStatusRequest(final Integer sgbmId, final TelegramFactory source) {
			super("RCS_ReadSweProgrammingStatus", buildRequestFromInteger(sgbmId), source);
		}

		private static byte[] buildRequest(final byte[] blockIndex) {
			// The high nibble of the first byte gives the block index length minus one, so the
			// length is always 1 to 16. For example, 0x31 gives 3 + 1 = 4 bytes, and 0xF1 also
			// gives 16 because the mask drops any sign extension. An empty array or a shorter
			// array throws.
			int blockIndexLength = (blockIndex[0] >> 4 & 0xF) + 1;
			byte[] param = new byte[header.length + blockIndexLength];

			System.arraycopy(header, 0, param, 0, header.length);
			// Offset 5 equals header.length, so the index directly follows the header.
			System.arraycopy(blockIndex, 0, param, 5, blockIndexLength);

			return param;
		}

		private static byte[] buildRequestFromInteger(final Integer sgbmId) {
			byte[] param = new byte[template.length];

			// Working on a copy keeps the shared static template unchanged when writeInt patches
			// the id in at offset 6. A null sgbmId throws on unboxing.
			System.arraycopy(template, 0, param, 0, template.length);
			HexUtil.writeInt(param, 6, sgbmId.intValue());

			return param;
		}
	}
}
