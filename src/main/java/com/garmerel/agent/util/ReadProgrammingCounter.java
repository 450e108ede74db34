/*
 * Reads the programming counter with request 22 25 02 and wraps the reply in a
 * ProgrammingCounterResponse, which reports a status and, when present, a counter value as
 * key/value text. checkResponse builds that same response to inspect the status, so parsing still
 * runs after a length error. Problems are only reported, never thrown from here.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReadProgrammingCounter extends LabeledRequest {

    private static ReadProgrammingCounter instance = new ReadProgrammingCounter(); 
    
    public ReadProgrammingCounter() {
        super("ReadProgrammingCounter", "22 25 02");
    }
	
	@Override
	protected final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
		// Laenge pruefen
		if (response.getLength() != 7 && response.getLength() != 9) {
			report.error("invalid length of response telegram");
		}
		// counter status
		final byte counterStatus = parseResponse(response).getCounterStatus();
		// The status byte is signed, so raw values 0x80 to 0xFF arrive negative and fail the lower
		// bound, just as 4 to 0x7F fail the upper one.
		if (counterStatus < 0 || counterStatus > 3) {
			report.error("Invalid programmingcounter status (" + HexUtil.byteToHex(counterStatus) + ")");
		}
	}

	
	private static ProgrammingCounterResponse parseResponse(DiagFrame responseBytes) {
		return new ProgrammingCounterResponse(responseBytes);
	}
	
	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return parseResponse(response);
	}

	/**
	 * Response auf ReadProgrammingCounter
	 */
	public static class ProgrammingCounterResponse extends MapTelegramBase {

		private byte counterStatus;
		private Integer counterValue = null;
		
		public ProgrammingCounterResponse(DiagFrame responseBytes) {
			super();
			// Status des Programmiercounters
			this.counterStatus =  responseBytes.getByte(6);  // 00: mehrfach, 01: 1..n-mal, 02: nicht mehr
			// Only a reply longer than 8 bytes carries a counter value starting at byte 7. A
			// 7-byte reply leaves counterValue null, and toMap then omits the "prog counter"
			// entry.
			if (responseBytes.getLength() > 8) {
				// Laenge: 9 Bytes: mit Wert
				counterValue = responseBytes.getIntAt(7);
			}
		}

		
		// --- Komponenten-Methoden ---
		
		private Integer getCounterValue() {
			return counterValue;
		}

		@Override
		public final Map<String, String> toMap() {
			Map<String, String> result = new LinkedHashMap<String, String>();
			result.put("state of prog counter", getStatusName());
			if (counterValue != null) {
				if (counterValue == -1) {
					result.put("prog counter", "exhausted");
				} else {
					result.put("prog counter", counterValue + "");
				}
			}
			return result;
		}


		private String getStatusName() {
			return switch (counterStatus) {
				case 0 -> "several times";
				case 1 -> "one or more times";
				case 2 -> "not anymore";
				default -> "Invalid";
			};
		}


		public final byte getCounterStatus() {
			return counterStatus;
		}

	}
	
	
}
