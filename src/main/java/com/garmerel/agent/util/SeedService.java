/*
 * Builds seed requests for service 0x27 and wraps matching replies into SeedResponse objects. A
 * reply matches when it is longer than five bytes, has service id 0x27 and has an odd byte 3.
 * createTelegram takes exactly one JobGroup and builds a SeedRequest from a shared template.
 * dissect checks sub-parameters through the inherited checkSubParams, and the only name it
 * declares is "Seed".
 */
package com.garmerel.agent.util;

public class SeedService extends AbstractDissector implements ValidatingService {

	/**
	 * default
	 */
	public SeedService() {
	}

	/**
	 * Returns true for an empty array; a null array throws from the enhanced for loop.
	 */
	public static boolean isAllZero(final byte[] data) {
		for (final byte b : data) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean matches(final DiagFrame tgm) {
		// getByte yields a signed byte, and in Java a negative odd value % 2 is -1, so only odd
		// sub-functions 0x01 to 0x7F pass this test.
		return tgm.getLength() > 5 && tgm.getServiceId() == 0x27 && tgm.getByte(3) % 2 == 1;
	}

	/** {@inheritDoc} */
	@Override
	protected final void dissect(final DiagFrame tgm, final Packet request, final ReportSink report,
			final BusKind bus) {
		this.checkSubParams(tgm, request, report, 2);
	}

	/** {@inheritDoc} */
	@Override
	public final void checkResponse(final DiagFrame tgm, final ReportSink report, final BusKind protocol) {
	}

	/**
	 * @param tgm
	 * @return
	 */
	public static SeedResponse parse(final DiagFrame tgm) {
		return new SeedResponse(tgm);
	}

	/** {@inheritDoc} */
	@Override
	protected final String getSubParamNames() {
		return "Seed";
	}

	/** {@inheritDoc} */
	@Override
	public final BasicPacket createTelegram(final Object... params) {
		// Needs exactly one JobGroup argument; anything else throws with the arguments described.
		if (params.length != 1 || !(params[0] instanceof JobGroup)) {
			throw new UnsupportedOperationException(StringUtils2.describeArray(params));
		}
		return new SeedRequest((JobGroup) params[0], this);
	}

	// ---------------------------------
	
	/**
	 * immutable value holder
	 */
	public static class SeedResponse extends TelegramPayloadInfo {

		private byte subFunction;

		/** 
		 * @param tgm
		 */
		public SeedResponse(final DiagFrame tgm) {
			// The 4 goes to TelegramPayloadInfo, and getSeed returns whatever payload that
			// superclass derives from it.
			super(tgm, 4);
			// Byte 3 is the same odd sub-function byte that matches() checked.
			this.subFunction = tgm.getByte(3);
		}

		/**
		 * @return the seed
		 */
		public final byte[] getSeed() {
			// The array is handed out directly, so a caller that changes it also changes this
			// response.
			return this.payload;
		}

		@Override
		protected final String getKey() {
			return "Seed";
		}

		/**
		 * @return the subFunction
		 */
		private byte getSubFunction() {
			return this.subFunction;
		}

		private JobGroup getAccessLevel() {
			return JobGroup.fromCode(this.subFunction);
		}
		
		/**
		 * @return true if seed is in ZeroSeed-Format
		 */
		private boolean isZeroSeed() {
			// An empty payload also counts as a zero seed, since the loop finds no non-zero byte.
			for (final byte b : this.payload) {
				if (b != 0) {
					return false;
				}
			}
			return true;
		}
	}

	
	// -----------------------------------------------------
	
	/**
	 * Request for a seed at a given access level
	 */
	public static class SeedRequest extends NamedRequest {
		/**
		 * Byte 0 is the service id 0x27, byte 1 is replaced by the access level code, and the four
		 * trailing FF bytes are kept as they are.
		 */
		private static final byte[] requestTemplate = HexUtil.hexToBytes("27 00 FF FF FF FF");

		/**
		 * @param accessLevel
		 * @param factory
		 */
		public SeedRequest(final JobGroup accessLevel, final TelegramFactory factory) {
			super("RequestSeed", buildRequestBytes(accessLevel), factory);
		}

		private static byte[] buildRequestBytes(final JobGroup accessLevel) {
			// The template is copied first so the shared static array is never changed by one
			// request.
			final byte[] result = new byte[SeedRequest.requestTemplate.length];
			System.arraycopy(SeedRequest.requestTemplate, 0, result, 0, SeedRequest.requestTemplate.length);
			// A JobGroup whose code is 0x01 gives the bytes 27 01 FF FF FF FF.
			result[1] = accessLevel.getCode();
			return result;
		}
	}

	/** {@inheritDoc} */
	@Override
	public final TelegramResponse createResponse(final DiagFrame tgm) {
		return SeedService.parse(tgm);
	}

}
