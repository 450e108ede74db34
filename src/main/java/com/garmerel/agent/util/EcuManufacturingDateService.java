/*
 * Reads the ECU manufacturing date as three bytes from index 5, which checkResponse handles as
 * day, month and year. EcuManufacturingDateResponse shows them joined with '/' through HexUtil.
 * checkResponse requires eight bytes. It warns when the date is all 00 or all FF, and otherwise
 * hands the three bytes to UdsUtils.validateDate.
 */
package com.garmerel.agent.util;

public class EcuManufacturingDateService extends LabeledRequest {

	private static EcuManufacturingDateService instance;
	static {
		new EcuManufacturingDateService();
	}

	public static class EcuManufacturingDateResponse extends KeyValueTelegram {

		private byte[] date;

		public EcuManufacturingDateResponse(DiagFrame telegram) {
			date = new byte[3];
			// Copies bytes 5 to 7, so the frame must hold at least eight bytes or arraycopy
			// throws.
			System.arraycopy(telegram.getBytes(), 5, date, 0, date.length);
		}

		@Override
		protected final String describe() {
			return "EcuManufacturingDate : \"" + formatDate() + "\"";
		}

		private String formatDate() {
			return HexUtil.joinHexChar(date, '/');
		}

		@Override
		protected final String getKey() {
			return "EcuManufacturingDate";
		}

		@Override
		protected final String getValue() {
			return formatDate();
		}
	}

	public EcuManufacturingDateService() {
		super("ReadEcuManufacturingData", "22 F1 8B");
	}

	@Override
	public final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		checkLength(telegram, issues, 8);
		byte d = telegram.getByte(5);
		byte m = telegram.getByte(6);
		byte y = telegram.getByte(7);
		boolean is00 = (d == 0 && m == 0 && y == 0);
		// A signed byte of -1 is 0xFF, so this is true for FF FF FF.
		boolean isFF = (d == -1 && m == -1 && y == -1);
		// An all-00 or all-FF date is only warned about and never reaches validateDate. For
		// example, 00 00 00 produces an "Invalid date (...)" warning with the three hex bytes.
		if (!is00 && !isFF) {
			UdsUtils.validateDate(d, m, y, issues);
		}
		else {
			StringBuilder buf = new StringBuilder();
			buf.append("Invalid date (");
			buf.append(HexUtil.byteToHex(d));
			buf.append('/');
			buf.append(HexUtil.byteToHex(m));
			buf.append('/');
			buf.append(HexUtil.byteToHex(y));
			buf.append(')');
			issues.warning(buf.toString());
		}
	}

	private static EcuManufacturingDateResponse newResponse(DiagFrame payload) {
		return new EcuManufacturingDateResponse(payload);
	}

	@Override
	protected final String getSubParamNames() {
		return "EcuManufacturingDate";
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return new EcuManufacturingDateResponse(message);
	}

}
