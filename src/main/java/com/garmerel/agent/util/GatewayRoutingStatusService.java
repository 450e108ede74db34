/*
 * Reads the gateway routing status byte at index 5. The response shows the byte's hex followed by
 * a label. checkResponse checks only for a six-byte length.
 */
package com.garmerel.agent.util;

public class GatewayRoutingStatusService extends LabeledRequest {

	private static GatewayRoutingStatusService instance;
	static {
		new GatewayRoutingStatusService();
	}

	public static class GatewayRoutingStatusResponse extends KeyValueTelegram {

		private byte status;

		public GatewayRoutingStatusResponse(DiagFrame telegram) {
			status = telegram.getByte(5);
		}

		@Override
		protected final String describe() {
			String statusText = HexUtil.byteToHex(status) + " - ";
			// Status 0 is labelled support and 1 is labelled suppress. Every other value, negative
			// bytes included, is labelled "reserved". For example, status 1 gives the hex of the
			// byte followed by " - suppressApplicationRouting".
			switch (status) {
				case 0:
					statusText += "supportApplicationRouting";
					break;
				case 1:
					statusText += "suppressApplicationRouting";
					break;
				default:
					statusText += "reserved";
					break;
			}
			return statusText;
		}

		private byte getStatus() {
			return status;
		}

		@Override
		protected final String getKey() {
			return "gateway status";
		}

		@Override
		protected final String getValue() {
			// getValue returns the same text as describe, hex prefix included.
			return describe();
		}
	}

	public GatewayRoutingStatusService() {
		super("ReadGWRoutingStatus", "22 25 08");
	}

	@Override
	protected final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		checkLength(telegram, issues, 6);
	}

	private static GatewayRoutingStatusResponse newResponse(DiagFrame payload) {
		return new GatewayRoutingStatusResponse(payload);
	}

	@Override
	protected final String getSubParamNames() {
		return "gateway status";
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return new GatewayRoutingStatusResponse(message);
	}

}
