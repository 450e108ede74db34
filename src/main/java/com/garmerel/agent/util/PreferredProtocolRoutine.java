package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class PreferredProtocolRoutine extends RoutineControlBase implements TelegramFactory {
	private static final PreferredProtocolRoutine instance = new PreferredProtocolRoutine();

	private final static byte[] responsePrefix = HexUtil.hexToBytes("71 01 10 21");

	private final static byte[] validProcedures = HexUtil.hexToBytes("00 01");

	private final static byte[] validSessions = HexUtil.hexToBytes("00 01");

	@Override
	public final void dissect(final DiagFrame response, final Packet request, final ReportSink sink,
			final BusKind kind) {
		super.dissect(response, request, sink, kind);

		byte[] requestBytes = request.getBytes();
		byte[] responseBytes = response.getBytes();

		// the 8 byte sgbmId starts at offset 4 in the request and at offset 7 in the response
		boolean sgbmIdMatches = (12 <= requestBytes.length) && (15 <= responseBytes.length);
		for (int i = 0; sgbmIdMatches && (i < 8); i++)
			sgbmIdMatches = requestBytes[i + 4] == responseBytes[i + 7];

		if (!sgbmIdMatches)
			sink.error("sgbmId in response telegram (" + HexUtil.toHexRange(response.getBytes(), 7, 8, "")
					+ ") does not equal " + "sgbmId in request ("
					+ HexUtil.toHexRange(request.getBytes(), 4, 8, "") + ")");
	}

	@Override
	protected final void checkResponse(final DiagFrame response, final ReportSink sink, final BusKind kind) {
		// The layout is 7 bytes, an 8-byte sgbmId, then procedure and session, giving 7 + 8 + 2 =
		// 17. The early return avoids reading bytes 15 and 16 from a shorter frame.
		if (response.getLength() != 17) {
			sink.error("illegal response telegram length, expected 17, but got " + response.getLength());
			return;
		}
		// Every length error stops this check, but a wrong AnzItems value is only reported and
		// checking goes on.
		if (response.getByte(6) != 1)
			sink.error("illegal value for AnzItems " + HexUtil.byteToHex(response.getByte(6)) + " expected 0x01");

		byte procedure = response.getByte(15);

		// The accepted values 0 and 1 are exactly the ProtocolType and UpdateArea ordinals, so a
		// response that passes always resolves to a non-null enum in PreferredProtocolResponse.
		if (!HexUtil.containsByte(validProcedures, procedure))
			sink.error("illegal value for programming procedure " + HexUtil.byteToHex(procedure)
					+ " expected one of " + HexUtil.spacedHex(validProcedures));

		byte session = response.getByte(16);
		if (!HexUtil.containsByte(validSessions, session)) {
			sink.error("illegal value for preferred session " + HexUtil.byteToHex(session)
					+ " expected one of " + HexUtil.spacedHex(validSessions));
		}
	}

	@Override
	public final BasicPacket createTelegram(Object... args) {
		if ((args.length == 1) && ((args[0] instanceof SoftwareVersion))) {
			SoftwareVersion block = (SoftwareVersion) args[0];

			return new PreferredProtocolRequest(block, this);
		}

		throw new IllegalArgumentException(StringUtils2.describeArray(args));
	}

	@Override
	protected final byte[] getResponsePrefix() {
		return responsePrefix;
	}

	@Override
	public final TelegramResponse createResponse(final DiagFrame rawIn) {
		return new PreferredProtocolResponse(rawIn);
	}

	public static class PreferredProtocolRequest extends NamedRequest {
		private static final byte[] header = HexUtil.hexToBytes("31 01 10 21");

		private SoftwareVersion block;

		public PreferredProtocolRequest(final SoftwareVersion block, final TelegramFactory source) {
			// The request is the 4-byte header followed by the block's raw data. dissect expects
			// the 8-byte sgbmId at offsets 4 to 11.
			super("RCS_RequestPreferredProtocol", HexUtil.concat(header, block.getRawData()), source);

			this.block = block;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			builder.append(getName()).append(' ').append(this.block).append(" (").append(super.toHexString())
					.append(')');

			return builder.toString();
		}
	}

	public enum ProtocolType {
	UDS,

	HTTP;

	private static ProtocolType[] getValues() {
		return values().clone();
	}

	private static ProtocolType parseName(final String source) {
		return Enum.valueOf(ProtocolType.class, source);
	}

	/**
	 * Returns null when no ordinal matches, which includes every negative byte. toMap then prints
	 * "null".
	 */
	static ProtocolType fromOrdinal(final byte ordinal) {
		for (ProtocolType e : values()) {
			if (e.ordinal() == ordinal)
				return e;
		}
		return null;
	} }

	public enum UpdateArea {
	BOOT,

	APP;

	private static UpdateArea[] getValues() {
		return values().clone();
	}

	private static UpdateArea parseName(final String source) {
		return Enum.valueOf(UpdateArea.class, source);
	}

	static UpdateArea fromOrdinal(final byte ordinal) {
		for (UpdateArea e : values()) {
			if (e.ordinal() == ordinal)
				return e;
		}
		return null;
	} }

	/**
	 * Reads fixed offsets without its own length check, so it relies on the 17-byte layout that
	 * checkResponse enforces.
	 */
	public static class PreferredProtocolResponse extends MapTelegramBase {
		private final byte[] sgbmId;

		private ProtocolType procedure;

		private UpdateArea session;

		public PreferredProtocolResponse(final DiagFrame response) {
			this.sgbmId = BytesFrame.slice(response, 7, 8);
			this.procedure = ProtocolType.fromOrdinal(response.getByte(15));
			this.session = UpdateArea.fromOrdinal(response.getByte(16));
		}

		@Override
		public final Map<String, String> toMap() {
			// The LinkedHashMap keeps insertion order, so procedure is always listed before
			// session.
			Map<String, String> map = new LinkedHashMap<String, String>(2);

			map.put("programming procedure", String.valueOf(this.procedure));
			map.put("preferred session", String.valueOf(this.session));

			return map;
		}

		private byte[] getSgbmId() {
			return this.sgbmId;
		}

		private ProtocolType getProcedure() {
			return this.procedure;
		}

		private UpdateArea getSession() {
			return this.session;
		}
	}
}
