/*
 * Reads the ECU serial number from the bytes starting at index 5. classifySerial sorts those bytes
 * into one of three cases. In the first, every byte is an ASCII digit. In the second, every byte
 * is a single nibble from 0x00 to 0x0F. The third case is anything else. The response text is
 * built from that format, and checkResponse reports invalid or all-zero numbers.
 */
package com.garmerel.agent.util;

public class EcuSerialNumberService extends LabeledRequest {

	private static EcuSerialNumberService instance;
	static {
		new EcuSerialNumberService();
	}

	/**
	 * Holds the int codes that classifySerial returns and that EcuSerialNumberResponse keeps in
	 * its format field.
	 */
	public static final class SerialNumberFormat {
		public static final int DECIMAL = 1;
		public static final int HEX = 2;
		public static final int INVALID = 3;

		private SerialNumberFormat(String s, int i) {
		}
	}

	public static class EcuSerialNumberResponse extends KeyValueTelegram {

		private String serialNumber;
		private int format;

		public EcuSerialNumberResponse(DiagFrame telegram) {
			byte[] bytes = telegram.getBytes();
			format = classifySerial(bytes);
			if (format == SerialNumberFormat.DECIMAL) {
				// Takes exactly ten characters from index 5 in the platform default charset, so
				// bytes beyond index 14 are dropped.
				serialNumber = new String(bytes, 5, 10);
			}
			else if (format == SerialNumberFormat.HEX) {
				StringBuilder buf = new StringBuilder(10);
				for (int idx = 5; idx < bytes.length; idx++) {
					// Each byte is one nibble and becomes one hex digit, so bytes 01 0A give "1A".
					buf.append(Integer.toHexString(bytes[idx]).toUpperCase());
				}
				serialNumber = buf.toString();
			}
			else {
				// An invalid number is kept as plain hex of every byte from index 5, and describe
				// and getValue prefix it with 0x.
				serialNumber = HexUtil.toHexFrom(bytes, 5, "");
			}
		}

		@Override
		protected final String describe() {
			String rc;
			if (format == SerialNumberFormat.INVALID) {
				rc = "invalid serial no. : \"0x" + serialNumber + "\"";
			}
			else {
				rc = "serial no. : \"" + serialNumber + "\"";
			}
			return rc;
		}

		private String getSerialNumber() {
			return serialNumber;
		}

		@Override
		protected final String getKey() {
			return "Serialnumber";
		}

		@Override
		protected final String getValue() {
			if (format == SerialNumberFormat.INVALID) {
				StringBuilder buf = new StringBuilder();
				buf.append("<invalid> (0x");
				buf.append(serialNumber);
				buf.append(")");
				return buf.toString();
			}
			else {
				return serialNumber;
			}
		}

		private int getFormat() {
			return format;
		}

	}

	public EcuSerialNumberService() {
		super("ReadECUSerialNumber", "22 F1 8C");
	}

	@Override
	public final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		checkLength(telegram, issues, 15);
		byte[] bytes = telegram.getBytes();
		int format = classifySerial(bytes);
		String formattedNr = "0x" + HexUtil.toHexFrom(bytes, 5, " ");
		if (format == SerialNumberFormat.INVALID) {
			issues.error("invalid serial number (" + formattedNr + ")");
		}
		else if (isAllZeroes(bytes) && !"false".equals(System.getProperty("detailed_checks"))) {
			issues.error("serial number is all zeroes (" + formattedNr + ")");
		}
	}

	private static boolean isAllZeroes(byte[] bytes) {
		for (int idx = 5; idx < bytes.length; ++idx) {
			byte b = bytes[idx];
			// Counts both 0x00 and ASCII '0' (0x30) as zero, so "0000000000" and ten 00 bytes both
			// match. With no bytes after index 5 the result is true.
			if (b != 0 && b != 0x30) {
				return false;
			}
		}
		return true;
	}

	static int classifySerial(byte[] bytes) {
		boolean isNumbers = true;
		boolean isHex = true;
		// Each byte can clear either flag. Any byte of 0x80 or more is negative as a signed byte,
		// so it clears both.
		for (int idx = 5; idx < bytes.length; idx++) {
			byte b = bytes[idx];
			if (b < 0 || b >= 0x10) {
				isHex = false;
			}
			if (b < 0x30 || b > 0x39) {
				isNumbers = false;
			}
		}
		int format;
		// The digit case is tested first. Both flags stay true only when nothing follows index 5,
		// and that case gives DECIMAL. For example, 31 32 gives DECIMAL, 01 0A gives HEX and 41
		// gives INVALID.
		if (isNumbers) {
			format = SerialNumberFormat.DECIMAL;
		}
		else if (isHex) {
			format = SerialNumberFormat.HEX;
		}
		else {
			format = SerialNumberFormat.INVALID;
		}
		return format;
	}

	private static EcuSerialNumberResponse newResponse(DiagFrame payload) {
		return new EcuSerialNumberResponse(payload);
	}

	@Override
	protected final String getSubParamNames() {
		return "Serialnumber";
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return new EcuSerialNumberResponse(message);
	}

}
