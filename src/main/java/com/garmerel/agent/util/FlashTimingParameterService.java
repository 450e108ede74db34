/*
 * Reads flash timing parameters, with the layout chosen by telegram length. A length of 17 is
 * FP_6198, with six values at two-byte spacing from index 5. A length of 15 is FP_5561, with the
 * same values except the transfer data time. A length of 20 is FP_4371, where five values each
 * follow a format byte. checkResponse parses the frame whatever its length and warns about zero
 * times. For FP_4371 it also checks the format bytes, whose accepted values match the ones the
 * suffix methods turn into text.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FlashTimingParameterService extends LabeledRequest {

	private static FlashTimingParameterService instance;
	static {
		new FlashTimingParameterService();
	}

	public static enum FlashTimingProtocol {
		FP_6198 ,
		FP_5561 ,
		FP_4371;
	}

	public static class FlashTimingParameterResponse extends MapTelegramBase {

		/**
		 * Stays null when the length is not 15, 17 or 20. In that case every time stays 0 and
		 * transferDataTime stays -1.
		 */
		private FlashTimingProtocol protocol;
		private int eraseTime;
		private int checkTime;
		private int bootloaderInstallTime;
		private int authTime;
		private int resetTime;
		private int transferDataTime;
		private byte eraseTimeFormat;
		private byte checkTimeFormat;
		private byte authTimeFormat;
		private byte resetTimeFormat;
		private byte bootloaderInstallTimeFormat;
		/**
		 * Kept only so that equals and hashCode can compare the raw frame bytes.
		 */
		private DiagFrame telegram;

		public FlashTimingParameterResponse(DiagFrame telegram) {
			// Starts at -1 so that a transfer data time that was never read cannot be confused
			// with a real 0. Only FP_6198 overwrites it.
			transferDataTime = -1;
			this.telegram = telegram;
			int len = telegram.getLength();
			if (len == 17) {
				protocol = FlashTimingProtocol.FP_6198;
				eraseTime = telegram.getIntAt(5);
				checkTime = telegram.getIntAt(7);
				bootloaderInstallTime = telegram.getIntAt(9);
				authTime = telegram.getIntAt(11);
				resetTime = telegram.getIntAt(13);
				transferDataTime = telegram.getIntAt(15);
			}
			else if (len == 15) {
				protocol = FlashTimingProtocol.FP_5561;
				eraseTime = telegram.getIntAt(5);
				checkTime = telegram.getIntAt(7);
				bootloaderInstallTime = telegram.getIntAt(9);
				authTime = telegram.getIntAt(11);
				resetTime = telegram.getIntAt(13);
			}
			else if (len == 20) {
				// FP_4371 uses a different order from the other layouts: erase, check, auth, reset
				// and then bootloader install. Each value sits one byte after its format byte, at
				// offsets 5, 8, 11, 14 and 17.
				protocol = FlashTimingProtocol.FP_4371;
				eraseTimeFormat = telegram.getByte(5);
				eraseTime = telegram.getIntAt(6);
				checkTimeFormat = telegram.getByte(8);
				checkTime = telegram.getIntAt(9);
				authTimeFormat = telegram.getByte(11);
				authTime = telegram.getIntAt(12);
				resetTimeFormat = telegram.getByte(14);
				resetTime = telegram.getIntAt(15);
				bootloaderInstallTimeFormat = telegram.getByte(17);
				bootloaderInstallTime = telegram.getIntAt(18);
			}
		}

		public final int getAuthTime() {
			return authTime;
		}

		public final int getSignatureCheckTime() {
			return checkTime;
		}

		public final int getEraseTime() {
			return eraseTime;
		}

		public final int getResetTime() {
			return resetTime;
		}

		@Override
		public final Map<String, String> toMap() {
			// LinkedHashMap keeps insertion order, which getLines follows and which matches
			// the names in getSubParamNames. Transfer data time appears only for FP_6198.
			Map<String, String> rc = new LinkedHashMap<String, String>();
			// Reset time and bootloader install time take the flash method suffix, and the other
			// three take the response pending suffix. These are the same groups that checkFormats
			// allows 1 or 2, or only 1.
			rc.put("reset time", resetTime + getFlashMethodSuffix(resetTimeFormat));
			rc.put("erase time", eraseTime + getResponsePendingSuffix(eraseTimeFormat));
			rc.put("check memory time", checkTime + getResponsePendingSuffix(checkTimeFormat));
			rc.put("btld install time", bootloaderInstallTime + getFlashMethodSuffix(bootloaderInstallTimeFormat));
			rc.put("auth time", authTime + getResponsePendingSuffix(authTimeFormat));
			if (protocol == FlashTimingProtocol.FP_6198) {
				rc.put("transfer data time", transferDataTime + "");
			}
			return rc;
		}

		@Override
		public final List<String> getLines() {
			// The initial capacity of five is only a hint. The list grows for the sixth FP_6198
			// entry.
			List<String> lines = new ArrayList<String>(5);
			Map<String, String> times = toMap();
			Set<Entry<String, String>> entrySet = times.entrySet();
			for (Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				StringBuilder buf = new StringBuilder();
				buf.append(key);
				buf.append(" : ");
				buf.append(value);
				lines.add(buf.toString());
			}
			return lines;
		}

		private String getFlashMethodSuffix(byte format) {
			StringBuilder buf = new StringBuilder();
			// The suffix text applies only to FP_4371. Other layouts have no format bytes, so
			// their format fields are 0.
			if (protocol == FlashTimingProtocol.FP_4371) {
				switch (format) {
					case 0x01:
						buf.append(" with method B1");
						break;
					case 0x02:
						buf.append(" with waiting method");
						break;
					default:
						break;
				}
			}
			return buf.toString();
		}

		private String getResponsePendingSuffix(byte format) {
			String rc;
			if (protocol == FlashTimingProtocol.FP_4371) {
				// Only format 1 gets a suffix. Any other value adds nothing here, and checkFormats
				// reports it.
				if (format == 1) {
					rc = " with method B1 (ResponsePending, $78)";
				}
				else {
					rc = "";
				}
			}
			else {
				rc = "";
			}
			return rc;
		}

		public final int getTransferDataTime() {
			return transferDataTime;
		}

		public final FlashTimingProtocol getProtocol() {
			return protocol;
		}

		final byte getAuthTimeFormat() {
			return authTimeFormat;
		}

		final byte getBootloaderInstallTimeFormat() {
			return bootloaderInstallTimeFormat;
		}

		final byte getCheckTimeFormat() {
			return checkTimeFormat;
		}

		final byte getEraseTimeFormat() {
			return eraseTimeFormat;
		}

		final byte getResetTimeFormat() {
			return resetTimeFormat;
		}

		@Override
		public boolean equals(Object object) {
			if (!(object instanceof FlashTimingParameterResponse)) {
				return false;
			}
			FlashTimingParameterResponse other = (FlashTimingParameterResponse) object;
			// Two responses are equal when their frames hold identical bytes, whatever their
			// parsed fields. hashCode uses the same bytes, so the two methods agree.
			return Arrays.equals(telegram.getBytes(), other.telegram.getBytes());
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(telegram.getBytes());
		}

		private static void compareEntry(String key, Map<String, String> my, Map<String, String> theirs, ReportSink issues) {
			Object a = my.get(key);
			Object b = theirs.get(key);
			reportDifference(key, a, b, issues);
		}

		private static void reportDifference(String key, Object a, Object b, ReportSink issues) {
			// Calls equals on a, so the caller's value must not be null.
			if (!a.equals(b)) {
				StringBuilder buf = new StringBuilder();
				buf.append(key).append(" differs: '").append(a).append("' <-> '").append(b).append("'");
				issues.error(buf.toString());
			}
		}

		@SuppressWarnings("unused")
		private void compareWith(FlashTimingParameterResponse theirs, ReportSink issues) {
			Map<String, String> my = toMap();
			Map<String, String> their = theirs.toMap();
			// Compares the layouts first, and then the five time entries by their toMap text,
			// suffixes included. Transfer data time is not among the compared keys.
			reportDifference("Format", protocol, theirs.protocol, issues);
			compareEntry("reset time", my, their, issues);
			compareEntry("erase time", my, their, issues);
			compareEntry("check memory time", my, their, issues);
			compareEntry("btld install time", my, their, issues);
			compareEntry("auth time", my, their, issues);
		}
	}

	public FlashTimingParameterService() {
		super("ReadFlashTimingParameter", "22 25 04");
	}

	@Override
	protected final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		int len = telegram.getLength();
		// A wrong length is reported, but parsing still runs. An unknown length then leaves every
		// time at 0, so each zero-time warning below fires too.
		if (len != 15 && len != 17 && len != 0x14) {
			issues.error("SYNTAX: wrong length of response (" + len + " != 15,17 or 20");
		}
		FlashTimingParameterResponse payload = newResponse(telegram);
		if (payload.getEraseTime() == 0) {
			issues.warning("flash erase time set to zero");
		}
		if (payload.getSignatureCheckTime() == 0) {
			issues.warning("signature check time set to zero");
		}
		if (payload.getAuthTime() == 0) {
			issues.warning("authentication time set to zero");
		}
		if (payload.getResetTime() == 0) {
			issues.warning("reset time set to zero");
		}
		// The transfer time is checked only for FP_6198. The other layouts leave it at -1.
		if (payload.getProtocol() == FlashTimingProtocol.FP_6198
			&& payload.getTransferDataTime() == 0) {
			issues.warning("transferdata time set to zero");
		}
		if (payload.getProtocol() == FlashTimingProtocol.FP_4371) {
			checkFormats(issues, payload);
		}
	}

	private static void checkFormats(ReportSink issues, FlashTimingParameterResponse payload) {
		byte format;
		format = payload.getAuthTimeFormat();
		// Auth, erase and check times accept only format 1. Reset and bootloader install times
		// accept 1 or 2.
		if (format != 1) {
			issues.error("invalid declaration for AuthenticationTimeFormat(" + format + ")");
		}
		format = payload.getEraseTimeFormat();
		if (format != 1) {
			issues.error("invalid declaration for EraseTimeFormat(" + format + ")");
		}
		format = payload.getResetTimeFormat();
		if (format != 1
			&& format != 2) {
			issues.error("invalid declaration for ResetTimeFormat(" + format + ")");
		}
		format = payload.getCheckTimeFormat();
		if (format != 1) {
			issues.error("invalid declaration for CheckMemoryTimeFormat(" + format + ")");
		}
		format = payload.getBootloaderInstallTimeFormat();
		if (format != 1
			&& format != 2) {
			issues.error("invalid declaration for BootLoaderInstallTimeFormat(" + format + ")");
		}
	}

	public static FlashTimingParameterResponse newResponse(DiagFrame payload) {
		return new FlashTimingParameterResponse(payload);
	}

	@Override
	protected final String getSubParamNames() {
		// The names match the toMap keys in the same order.
		return "reset time,erase time,check memory time,btld install time,auth time,transfer data time";
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return newResponse(message);
	}

}
