/*
 * Reads the lifecycle state with the fixed request "22 17 35" labelled "RDBI_SLC". checkResponse
 * reports an error when the reply is not exactly six bytes long. createResponse maps byte 5 to a
 * LifecycleMode, which getValue prints under the key "status lifecycle".
 */
package com.garmerel.agent.util;

public class StatusLifecycleService extends LabeledRequest {

	/**
	 * singleton
	 */
	private static final StatusLifecycleService instance = new StatusLifecycleService();

	public StatusLifecycleService() {
		super("RDBI_SLC", "22 17 35");
	}

	/** {@inheritDoc} */
	@Override
	protected final void checkResponse(final DiagFrame tgm, final ReportSink report, final BusKind protocol) {
		// At length 6, byte 5 is the last byte, the one the response constructor reads. A wrong
		// length is only reported, and the check doesn't stop anything else.
		if (tgm.getLength() != 6) {
			report.error("invalid length of response telegram");
		}
	}

	/**
	 * Parses the lifecycle response.
	 * @param tgm
	 * @return the parsed response
	 */
	private static StatusLifecycleResponse parse(final DiagFrame tgm) {
		return new StatusLifecycleResponse(tgm);
	}

	// ---------------------------------------------------------------------
	
	public static class StatusLifecycleResponse extends KeyValueTelegram {
			
		private LifecycleMode mode;

		/** 
		 * @param tgm
		 */
		public StatusLifecycleResponse(final DiagFrame tgm) {
			// 0 gives APPMODE and 1 gives FLASHMODE; every other value, such as 2 or 0x7F, falls
			// through to CODINGMODE, so no unknown mode can come out.
			final byte modeCode = tgm.getByte(5);
			if (modeCode == 0) {
				this.mode = LifecycleMode.APPMODE;
			} else if (modeCode == 1) {
				this.mode = LifecycleMode.FLASHMODE;
			} else {
				this.mode = LifecycleMode.CODINGMODE;
			}
		}
		
		/**
		 * @return the mode
		 */
		private LifecycleMode getMode() {
			return this.mode;
		}

		@Override
		protected final String getKey() {
			return "status lifecycle";
		}

		@Override
		protected final String getValue() {
			return this.mode.toString();
		}

		/**
		 * possible states of a lifecycle state (coded in byte 5)
		 */
		public enum LifecycleMode {
			/**
			 * State of Appmode
			 */
			APPMODE,
			/**
			 * State of Flashmode
			 */
			FLASHMODE,
			/**
			 * State of Coding mode
			 */
			CODINGMODE;

			private static LifecycleMode[] copyValues() {
				return values().clone();
			}

			private static LifecycleMode parseName(final String name) {
				// Enum.valueOf throws IllegalArgumentException for a name that is not a constant
				// and NullPointerException for null.
				return Enum.valueOf(LifecycleMode.class, name);
			}
		};
		

	}

	/** {@inheritDoc} */
	@Override
	public final TelegramResponse createResponse(final DiagFrame tgm) {
		return new StatusLifecycleResponse(tgm);
	}

}
