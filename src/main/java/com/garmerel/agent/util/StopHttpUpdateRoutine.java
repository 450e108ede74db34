package com.garmerel.agent.util;

public class StopHttpUpdateRoutine extends FixedOffsetBase implements TelegramFactory {
	private static final StopHttpUpdateRoutine instance = new StopHttpUpdateRoutine();

	private final static byte[] responsePrefix = HexUtil.hexToBytes("71 02 40 08");

	@Override
	public final BasicPacket createTelegram(Object... args) {
		// With no argument, only the bare 4-byte header is sent. Passing an sgbmId gives a 12-byte
		// request.
		if (args.length == 0)
			return new StopHttpUpdateRequest(this);
		if ((args.length == 1) && ((args[0] instanceof byte[])))
			return new StopHttpUpdateRequest((byte[]) args[0], this);

		throw new IllegalArgumentException(StringUtils2.describeArray(args));
	}

	@Override
	protected final byte[] getResponsePrefix() {
		return responsePrefix;
	}

	public static class StopHttpUpdateRequest extends NamedRequest {
		private final static byte[] header = HexUtil.hexToBytes("31 02 40 08");

		public StopHttpUpdateRequest(final TelegramFactory source) {
			super("RCS_StopHttpUpdate", header, source);
		}

		public StopHttpUpdateRequest(final byte[] sgbmId, final TelegramFactory source) {
			super("RCS_StopHttpUpdate", buildRequest(sgbmId), source);
		}

		private static byte[] buildRequest(final byte[] sgbmId) {
			byte[] param = new byte[12];

			System.arraycopy(header, 0, param, 0, 4);
			// sgbmId needs at least 8 bytes, otherwise this copy throws. Any extra bytes are
			// dropped.
			System.arraycopy(sgbmId, 0, param, 4, 8);

			return param;
		}
	}
}
