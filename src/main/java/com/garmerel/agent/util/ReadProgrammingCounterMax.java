/*
 * Reads the maximum programming counter with request 22 25 03 and exposes it as a single "max prog
 * counter" key/value pair.
 */
package com.garmerel.agent.util;

public class ReadProgrammingCounterMax extends LabeledRequest {

    private static ReadProgrammingCounterMax instance = new ReadProgrammingCounterMax(); 

    public ReadProgrammingCounterMax() {
        super("ReadProgrammingCounterMax", "22 25 03");
    }
	
	@Override
	protected final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
		// Passes the expected length of 7 to the inherited checkLength. The response constructor
		// below reads the counter at offset 5 without a length test of its own.
		checkLength(response, report, 7);
	}

	private static ProgrammingCounterMaxResponse parseResponse(DiagFrame responseBytes) {
		return new ProgrammingCounterMaxResponse(responseBytes);
	}
	
	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return new ProgrammingCounterMaxResponse(response);
	}


	/**
	 * Response auf ReadProgrammingCounterMax
	 */
	public static class ProgrammingCounterMaxResponse extends KeyValueTelegram {

		private int maxCounter;
		
		public ProgrammingCounterMaxResponse(DiagFrame responseBytes) {
			// The value is kept as read, and getValue shows it unchanged through String.valueOf,
			// with no scaling.
			maxCounter = responseBytes.getIntAt(5);
		}

		// --- Komponenten-Methoden ---
		
		private int getMaxCounter() {
			return maxCounter;
		}
		
		@Override
		protected final String getKey() {
			return "max prog counter";
		}

		@Override
		protected final String getValue() {
			return String.valueOf(maxCounter);
		}		
		
	}


}
