/*
 * Reads an IP configuration. Byte 5 selects the address format. The address, netmask and gateway
 * follow as three slices of equal length, four bytes each for IPv4 and six bytes each otherwise.
 * checkResponse accepts lengths 18 and 24 and reports an unknown format byte. toMap lists the
 * values in the order named by getSubParamNames.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class IpConfigService extends LabeledRequest {

	private static IpConfigService instance;
	static {
		new IpConfigService();
	}

	public static class IpConfigResponse extends MapTelegramBase {

		public static enum AddressFormat {

			INVALID ,
			IPV4 ,
			IPV6;
		}

		private AddressFormat addressFormat;
		private byte[] ipAddress;
		private byte[] netmask;
		private byte[] gateway;

		@Override
		public final Map<String, String> toMap() {
			Map<String, String> rc = new LinkedHashMap<String, String>();
			rc.put("format", addressFormat.toString());
			rc.put("ip", formatAddress(ipAddress));
			rc.put("netmask", formatAddress(netmask));
			rc.put("gateway", formatAddress(gateway));
			return rc;
		}

		private String formatAddress(byte[] addressBytes) {
			String address;
			// IPv4 is printed as dotted decimal. Every other format is printed as hex joined with
			// ':'.
			if (addressFormat == AddressFormat.IPV4) {
				int b = addressBytes[0];
				if (b < 0) {
					// Adding 256 turns a negative signed byte into its unsigned value. For
					// example, -64 (0xC0) becomes 192, so bytes C0 A8 00 01 print as 192.168.0.1.
					b += 256;
				}
				address = b + ".";
				b = addressBytes[1];
				if (b < 0) {
					b += 256;
				}
				address += b + ".";
				b = addressBytes[2];
				if (b < 0) {
					b += 256;
				}
				address += b + ".";
				b = addressBytes[3];
				if (b < 0) {
					b += 256;
				}
				address += b;
			}
			else {
				address = HexUtil.toHexRange(addressBytes, 0, -1, ":");
			}
			return address;
		}

		public final AddressFormat getAddressFormat() {
			return addressFormat;
		}

		private byte[] getIpBytes() {
			return ipAddress;
		}

		private byte[] getNetmaskBytes() {
			return netmask;
		}

		private byte[] getGatewayBytes() {
			return gateway;
		}

		private String getIpAddressText() {
			return formatAddress(ipAddress);
		}

		public IpConfigResponse(DiagFrame telegram) {
			byte formatByte = telegram.getByte(5);
			// A format byte of 0 means IPv4 and 1 means IPv6. Any other value is INVALID, and then
			// the address arrays are not filled.
			if (formatByte == 0) {
				this.addressFormat = AddressFormat.IPV4;
			}
			else {
				if (formatByte == 1) {
					this.addressFormat = AddressFormat.IPV6;
				}
				else {
					this.addressFormat = AddressFormat.INVALID;
				}
			}
			if (this.addressFormat == AddressFormat.IPV4) {
				// Slices start at 6, 10 and 14 and end at byte 17, which is the 18-byte length
				// that checkResponse expects.
				int start = 6;
				int length = 4;
				this.ipAddress = BytesFrame.slice(telegram, start, length);
				start += length;
				this.netmask = BytesFrame.slice(telegram, start, length);
				start += length;
				this.gateway = BytesFrame.slice(telegram, start, length);
			}
			else {
				if (this.addressFormat == AddressFormat.IPV6) {
					// Slices start at 6, 12 and 18 and end at byte 23, which matches the 24-byte
					// length.
					int start = 6;
					int length = 6;
					this.ipAddress = BytesFrame.slice(telegram, start, length);
					start += length;
					this.netmask = BytesFrame.slice(telegram, start, length);
					start += length;
					this.gateway = BytesFrame.slice(telegram, start, length);
				}
			}
		}
	}


	public IpConfigService() {
		super("RDBI_IPCONFIG", "22 17 2A");
	}

	@Override
	protected final void checkResponse(DiagFrame telegram, ReportSink issues, BusKind bus) {
		if (telegram.getLength() != 18 && telegram.getLength() != 24) {
			issues.error("invalid length of response telegram");
		}
		IpConfigResponse response = newResponse(telegram);
		// An invalid format is reported together with the raw byte read again from index 5.
		if (response.getAddressFormat() == IpConfigResponse.AddressFormat.INVALID) {
			issues.error("Invalid AddressFormat " + HexUtil.byteToHex(telegram.getByte(5)));
		}
	}

	private static IpConfigResponse newResponse(DiagFrame payload) {
		return new IpConfigResponse(payload);
	}


	@Override
	protected final String getSubParamNames() {
		return "format,ip,netmask,gateway";
	}

	@Override
	public final TelegramResponse createResponse(DiagFrame message) {
		return newResponse(message);
	}

}
