/*
 * Reads the extended mode byte at index 5. Mode 0 is shown as deactivated and 1 as flash
 * activated. Any other value is shown as "not valid" with its hex.
 */
package com.garmerel.agent.util;

public class ExtendedModeService extends LabeledRequest {

	private static ExtendedModeService instance;
	static {
		new ExtendedModeService();
	}


	public static class ExtendedModeResponse extends KeyValueTelegram {
		private byte mode;

		public ExtendedModeResponse(DiagFrame telegram) {
			mode = telegram.getByte(5);
		}

		private String describeMode() {
			String text;
			switch (this.mode) {
				case 0:
					text = "deactivated";
					break;
				case 1:
					text = "flash activated";
					break;
				default: {
					StringBuilder buf = new StringBuilder();
					buf.append("not valid (");
					buf.append(HexUtil.byteToHex(this.mode));
					buf.append(")");
					text = buf.toString();
				}
			}
			return text;
		}

		private byte getMode() {
			return mode;
		}

		@Override
		protected final String getKey() {
			return "Extended mode";
		}

		@Override
		protected final String getValue() {
			return describeMode();
		}
	}

	public ExtendedModeService() {
		super("ReadExtendedMode", "22 10 0E");
	}

	@Override
	protected final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		// Only the six-byte length is reported here. An out-of-range mode shows up only in the
		// text that describeMode builds.
		checkLength(telegram, issues, 6);
	}

	private static ExtendedModeResponse newResponse(DiagFrame payload) {
		return new ExtendedModeResponse(payload);
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return new ExtendedModeResponse(message);
	}

}
