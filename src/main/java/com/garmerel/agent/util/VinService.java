package com.garmerel.agent.util;

public class VinService extends LabeledRequest implements TelegramFactory {
	private static final String vinLabel = "VIN";
	private static final VinService instance = new VinService();

	/**
	 * default
	 */
	public VinService() {
		super("ReadVIN", "22 F1 90");
	}

	/** {@inheritDoc} */
	@Override
	public final void checkResponse(final DiagFrame tgm, final ReportSink report, final BusKind protocol) {
		// 5 header bytes plus 17 VIN characters; a wrong length returns early so the character
		// check never runs on it.
		if (tgm.getLength() != 22) {
			report.error("wrong length of response telegram");
			return;
		}
		final boolean valid = VinService.isVin(tgm);
		if (!valid) {
			// Shown as hex because invalid characters may not be printable.
			final String vin = HexUtil.toHexFrom(tgm.getBytes(), 5, "");
			report.error("invalid character in VIN (" + vin + ")");
		}
	}

	/**
	 * Checks the DiagFrame range 5..22 for containing a VIN
	 * 
	 * @param tgm
	 * @return true if tgm contains a VIN
	 */
	static boolean isVin(final DiagFrame tgm) {
		// Indices 5..21, the 17 characters of the VIN.
		return VinService.isVinRange(tgm, 5, 22);
	}
	
	/**
	 * Checks for containing a VIN; the check always starts at byte 5
	 * 
	 * @param tgm
	 * @return true if 5..to defines a VIN range
	 */
	static boolean isVinRange(final DiagFrame tgm, final int from, final int to) {
		boolean vinOk = true;
		// A frame shorter than the range never counts as a VIN.
		if (tgm.getLength() >= to) {
			for (int i = 5; i < to; i++) {
				final byte vinChar = tgm.getByte(i);
				if (!VinService.isVinChar(vinChar)) {
					vinOk = false;
				}
			}
		} else {
			vinOk = false;
		}
		return vinOk;
	}

	/**
	 * 0-9 -> 0x30-0x39
	 * letters 0x40-0x5a (capital only)
	 * 
	 * @param vinChar
	 * @return
	 */
	private static boolean isVinChar(final byte vinChar) {
		final boolean number = vinChar >= '0' && vinChar <= '9';
		// Accepts 0x30..0x39 and 0x40..0x5A, so '@' also passes.
		final boolean letter = vinChar >= '@' && vinChar <= 'Z';
		return number || letter;
	}

	/**
	 * @param tgm
	 * @return
	 */
	public static VinResponse parse(final DiagFrame tgm) {
		return new VinResponse(tgm);
	}

	private static String getLabel() {
		return VinService.vinLabel;
	}

	// ---------------------------------

	/**
	 * immutable value holder
	 */
	public static class VinResponse extends KeyValueTelegram {
		private String vin = null;
		private byte[] rawBytes;

		/** 
		 * @param tgm
		 */
		public VinResponse(final DiagFrame tgm) {
			if (VinService.isVin(tgm)) {
				// Reached only when all 17 bytes are digits, '@' or capital letters, which decode
				// alike in ASCII-based charsets.
				this.vin = new String(tgm.getBytes(), 5, 17);
			} else {
				final int vinLength = 17;
				// Keeps at most 17 raw bytes so the invalid value can be shown in hex.
				final int bytesLength = Math.min(vinLength, tgm.getLength() - 5);
				this.rawBytes = new byte[bytesLength];
				System.arraycopy(tgm.getBytes(), 5, this.rawBytes, 0, bytesLength);
			}
		}

		/**
		 * @return the vin
		 */
		public final String getVin() {
			return this.vin;
		}

		/** {@inheritDoc} */
		@Override
		protected final String getKey() {
			return VinService.getLabel();
		}

		/** {@inheritDoc} */
		@Override
		protected final String getValue() {
			// A null vin marks an invalid one; the raw bytes are shown instead.
			return this.vin != null ? this.vin : "<invalid> (" + HexUtil.toHexRange(this.rawBytes, 0, -1, "") + ")";
		}

	}

	// ---------------------------------
	
	/** {@inheritDoc} */
	@Override
	protected final String getSubParamNames() {
		return VinService.getLabel();
	}

	/** {@inheritDoc} */
	@Override
	public final TelegramResponse createResponse(final DiagFrame tgm) {
		return VinService.parse(tgm);
	}

}
