/*
 * Reads the standard core version with request 22 17 20 and formats the four version bytes of the
 * reply as major.minor.patch(build) under the key "std core version".
 */
package com.garmerel.agent.util;

public class ReadStdCoreVersion extends LabeledRequest {

	
    private static ReadStdCoreVersion instance = new ReadStdCoreVersion();
	
    public ReadStdCoreVersion() {
        super("ReadStdCoreVersion", "22 17 20");
    }
    

	@Override
	protected final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
		// A length of exactly 9 matches the last version byte at offset 8. The constructor reads
		// offsets 5 to 8 without a length test of its own.
		checkLength(response, report, 9);
	}
	
	private static StdCoreVersionResponse parseResponse(DiagFrame responseBytes) {
		return new StdCoreVersionResponse(responseBytes);
	}
    
	@Override
	protected final String getSubParamNames() {
		return "std core version";
	}
    

	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return new StdCoreVersionResponse(response);
	}
	

	/**
	 * Antwort fuer ReadStdCoreVersion
	 * 
	 * Aufbau: 0-3    Kopfteil: DST, SRC, LEN, ServiceID + 0x40
	 *         4      SubService: Version
	 *         5-8    Version X.Y.Z(Build)  (1 Byte/Teil)
	 */
	public static class StdCoreVersionResponse extends KeyValueTelegram {

		private byte major;
		private byte minor;
		private byte patch;
		private byte build;
		
		public StdCoreVersionResponse(DiagFrame responseBytes) {
			major = responseBytes.getByte(5);
			minor = responseBytes.getByte(6);
			patch = responseBytes.getByte(7);
			build = responseBytes.getByte(8);
		}

		@Override
		public final String describe() {
			StringBuilder desc = new StringBuilder();
			// Each part is appended as an unsigned byte, so a raw 0xFF does not show as a negative
			// number. The parts are joined with dots, and the build goes in parentheses.
			HexUtil.appendUnsignedByte(desc, major); desc.append('.');
			HexUtil.appendUnsignedByte(desc, minor); desc.append('.');
			HexUtil.appendUnsignedByte(desc, patch); desc.append('(');
			HexUtil.appendUnsignedByte(desc, build); desc.append(')');
			return desc.toString();
		}

		@Override
		protected final String getKey() {
			return "std core version";
		}

		@Override
		protected final String getValue() {
			return describe();
		}		
		
		
	}
	
	
}
