/*
 * Reads the standard core module list with request 22 17 26 and renders each four-byte module
 * entry of the reply as X-Y.Z.W text under the key "std core modules".
 */
package com.garmerel.agent.util;

public class ReadStdCoreModules extends LabeledRequest {

    private static ReadStdCoreModules instance = new ReadStdCoreModules();
	
    public ReadStdCoreModules() {
        super("ReadStdCoreModules", "22 17 26");
    }
    

	@Override
	protected final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
		// Only a lower bound is checked because the number of modules varies. A short reply is
		// reported here, not thrown.
		if (response.getLength() < 7) {
			report.error("response telegram too short");
		}
	}
	
	private static StdCoreModulesResponse parseResponse(DiagFrame responseBytes) {
		return new StdCoreModulesResponse(responseBytes);
	}
    
	@Override
	protected final String getSubParamNames() {
		return "std core version";
	}
    

	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return new StdCoreModulesResponse(response);
	}
	

	/**
	 * Antwort fuer ReadStdCoreModules
	 * 
	 * Aufbau: 0-3    Kopfteil: DST, SRC, LEN, ServiceID + 0x40
	 *         4      SubService
	 *         5-...  Module, je 4 Bytes: X-Y.Z.W  (1 Byte/Teil)
	 */
	public static class StdCoreModulesResponse extends KeyValueTelegram {
		
		private byte[] modules;

		public StdCoreModulesResponse(DiagFrame responseBytes) {
			modules = UdsUtils.tailAfter(responseBytes, 5);
		}
		
		@Override
		public final String describe() {
			StringBuilder desc = new StringBuilder();
			// The condition (i + 3) < length starts a group only when four bytes remain, so a
			// trailing partial group is dropped. For example, 10 module bytes give groups at 0 and
			// 4, and bytes 8 and 9 are skipped.
			for (int i = 0; (i + 3) < modules.length; i += 4) {
				if (i != 0) {
					desc.append(' ');
				}
				HexUtil.appendUnsignedByte(desc, modules[i]); desc.append('-');
				HexUtil.appendUnsignedByte(desc, modules[i + 1]); desc.append('.');
				HexUtil.appendUnsignedByte(desc, modules[i + 2]); desc.append('.');
				HexUtil.appendUnsignedByte(desc, modules[i + 3]); 
			}
			return desc.toString();
		}

		@Override
		protected final String getKey() {
			return "std core modules";
		}

		@Override
		protected final String getValue() {
			return describe();
		}		
		
		
	}
	

}
