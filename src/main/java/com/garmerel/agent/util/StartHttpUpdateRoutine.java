package com.garmerel.agent.util;

public class StartHttpUpdateRoutine extends FixedOffsetBase implements TelegramFactory {
	private static final StartHttpUpdateRoutine instance = new StartHttpUpdateRoutine();

	private final static byte[] responsePrefix = HexUtil.hexToBytes("71 01 40 08");

	@Override
	public final BasicPacket createTelegram(Object... args) {
		// Arguments 1 and 2 must be boxed Byte values. An Integer fails the check and throws.
		if ((args.length == 5) && ((args[0] instanceof byte[])) && ((args[1] instanceof Byte))
				&& ((args[2] instanceof Byte)) && ((args[3] instanceof byte[])) && ((args[4] instanceof byte[]))) {
			byte[] sgbmId = (byte[]) args[0];
			byte numBlocks = ((Byte) args[1]).byteValue();
			byte seemFlag = ((Byte) args[2]).byteValue();
			byte[] seemKey = (byte[]) args[3];
			byte[] seemData = (byte[]) args[4];

			return new StartHttpUpdateRequest(sgbmId, numBlocks, seemFlag, seemKey, seemData, this);
		}

		throw new IllegalArgumentException(StringUtils2.describeArray(args));
	}

	@Override
	protected final byte[] getResponsePrefix() {
		return responsePrefix;
	}

	public static class StartHttpUpdateRequest extends NamedRequest {
		private static final byte[] header = HexUtil.hexToBytes("31 01 40 08");

		private final byte[] data;

		public StartHttpUpdateRequest(final byte[] sgbmId, final byte numBlocks, final byte seemFlag,
				final byte[] seemKey, final byte[] seemData, final TelegramFactory source) {
			super("RCS_StartHttpUpdate", buildRequest(sgbmId, numBlocks, seemFlag, seemKey, seemData), source);

			this.data = seemData;
		}

		private static byte[] buildRequest(final byte[] sgbmId, final byte numBlocks, final byte seemFlag,
				final byte[] seemKey, final byte[] seemData) {
			// The layout is header 0 to 3, sgbmId 4 to 11, numBlocks 12, seemFlag 13, the key from
			// 14, then the data. For example, a 16-byte key and 20-byte data give 50 bytes, with
			// the data starting at 30.
			byte[] param = new byte[14 + seemKey.length + seemData.length];

			System.arraycopy(header, 0, param, 0, 4);
			// sgbmId must hold at least 8 bytes, otherwise arraycopy throws. Any bytes beyond 8
			// are ignored.
			System.arraycopy(sgbmId, 0, param, 4, 8);
			param[12] = numBlocks;
			param[13] = seemFlag;
			System.arraycopy(seemKey, 0, param, 14, seemKey.length);
			System.arraycopy(seemData, 0, param, 14 + seemKey.length, seemData.length);

			return param;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			// The seem data is decoded with the platform default charset.
			builder.append(getName()).append(' ').append(new String(this.data)).append(" (")
					.append(super.toHexString()).append(')');

			return builder.toString();
		}
	}
}
