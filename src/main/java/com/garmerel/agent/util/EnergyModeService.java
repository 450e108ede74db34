/*
 * Reads the energy mode byte at index 5. EnergyModeResponse maps modes 0 to 3 to text and shows
 * any other value as "not valid". checkResponse requires six bytes and reports any mode outside 0
 * to 3. The same parseMode factory serves both checkResponse and createResponse.
 */
package com.garmerel.agent.util;

public class EnergyModeService extends LabeledRequest implements TelegramFactory {

	private static EnergyModeService instance;
	static {
		new EnergyModeService();
	}

	public static class EnergyModeResponse extends KeyValueTelegram {
		private byte mode;

		public EnergyModeResponse(DiagFrame telegram) {
			mode = telegram.getByte(5);
		}

		@Override
		protected final String getKey() {
			return "Energymode";
		}

		@Override
		protected final String getValue() {
			return describeMode();
		}

		public final String describeMode() {
			switch (mode) {
				case 0:	return "deactivated";
				case 1:	return "plantmode activated";
				case 2:	return "transportmode activated";
				case 3:	return "flashmode activated";
				// Any other byte, including negative ones, is shown with its hex value.
				default:
					StringBuilder buf = new StringBuilder();
					buf.append("not valid (");
					buf.append(HexUtil.byteToHex(mode));
					buf.append(")");
					return buf.toString();
			}
		}

		public final byte getMode() {
			return mode;
		}

	}

	public EnergyModeService() {
		super("ReadEnergyMode", "22 10 0A");
	}

	@Override
	protected final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		checkLength(telegram, issues, 6);
		EnergyModeResponse response = parseMode(telegram);
		byte mode = response.getMode();
		// The byte is signed, so values from 0x80 to 0xFF are negative here. For example, 0xFF
		// reads as -1 and is caught by mode < 0.
		if (mode < 0 || mode > 3) {
			issues.error("invalid energy mode(" + HexUtil.byteToHex(mode) + ")");
		}
	}

	public static EnergyModeResponse parseMode(DiagFrame payload) {
		return new EnergyModeResponse(payload);
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return parseMode(message);
	}

}
