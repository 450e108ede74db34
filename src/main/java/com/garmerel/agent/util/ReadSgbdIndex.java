/*
 * Reads the SGBD index with request 22 F1 50 and presents the reply bytes from offset 5 on as
 * spaced hexadecimal text under the key "SGBD-Index".
 */
package com.garmerel.agent.util;

public class ReadSgbdIndex extends LabeledRequest {

    private static ReadSgbdIndex instance = new ReadSgbdIndex();

    public ReadSgbdIndex() {
        super("ReadSGBDIndex", "22 F1 50");
    }

    
	@Override
	public final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
		// Passes the expected reply length of 8 to the inherited checkLength. The response
		// constructor does not check the length again.
		checkLength(response, report, 8);
	}
	
	
	private static SgbdIndexResponse parseResponse(DiagFrame responseBytes) {
		return new SgbdIndexResponse(responseBytes);
	}
	
	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return new SgbdIndexResponse(response);
	}

	
	/**
	 * Response auf ReadSGBDIndex
	 */
	public static class SgbdIndexResponse extends KeyValueTelegram {

		private byte[] value;
		
		public SgbdIndexResponse(DiagFrame responseBytes) {
			// Everything from offset 5 to the end is kept, so the index text has one hex pair for
			// each reply byte past offset 4.
			value = UdsUtils.tailAfter(responseBytes, 5);
		}

		
		// --- Komponenten-Methoden ---

		
		private byte[] getValueBytes() {
			return value;
		}
	
		private String getValueText() {
			return HexUtil.spacedHex(value);
		}

		@Override
		protected final String describe() {
			return "SGBD-Index : " + getValueText();
		}
		
		@Override
		protected final String getKey() {
			return "SGBD-Index";
		}

		@Override
		protected final String getValue() {
			return getValueText();
		}

	}

	
}
