package com.garmerel.agent.util;

/**
 * Request 22 25 06. checkResponse only reports problems and never returns early, so every check
 * runs even after an earlier one fails.
 */
public class ReadMemoryAddress extends LabeledRequest {

    private static ReadMemoryAddress instance = new ReadMemoryAddress();
    
    public ReadMemoryAddress() {
        super("ReadMemoryAddress", "22 25 06");
    }

    @Override
    protected final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
        if (response.getLength() < 9) {
            report.error("response telegram too short");
        }
        byte addressControlInfo;
        // Only 0x00 (segment border) and 0x10 (current memory cell) are accepted.
        if ((addressControlInfo = response.getByte(5)) != 0 && addressControlInfo != 16) {
            report.error("invalid addressControlInfo");
        }
        // The high nibble of byte 6 is the address length, and the frame must end right after the
        // address. For example, byte 6 = 0x40 gives 4 address bytes, so a length of 11 is
        // expected.
        byte addressLength = (byte) ((addressControlInfo = (byte) ((response.getByte(6) & 240))) >> 4 & 15);
        if (response.getLength() != addressLength + 7) {
            report.error("wrong length of response telegram");
        }
    }

	private static MemoryAddressResponse parseResponse(DiagFrame responseBytes) {
		return new MemoryAddressResponse(responseBytes);
	}
	
    @Override
    public final TelegramResponse createResponse(DiagFrame response) {
        return new MemoryAddressResponse(response);
    }

    
	/**
	 * Antwort auf ReadMemoryAddress
	 * 
	 * Aufbau: 0-3    Kopfteil: DST, SRC, LEN, ServiceID+0x40
	 *         4      SubService: ReadMemoryAddress
	 *         5      AddressControlInfo ("10" = current memory cell, "00" = segment border)
	 *         6      LaengeAdresse
	 *         7-...  Adresse
	 */
	public static class MemoryAddressResponse extends KeyValueTelegram {

		private byte   addressControlInfo;
		private byte[] address;

		public MemoryAddressResponse(DiagFrame responseBytes) {
			// Response inspizieren
			if (responseBytes.getLength() < 8) {
				throw new IllegalArgumentException("Telegram too short");
			}
			// Only the high nibble is kept, so describe can switch on 0x00 and 0x10 alone.
			addressControlInfo = (byte)(responseBytes.getByte(5) & 0xF0);
			// The address is every byte from index 7 to the end of the frame.
			address = UdsUtils.tailAfter(responseBytes, 7);
		}

		@Override
		protected final String describe() {
			String adrText;
			switch (addressControlInfo) {
			case 0x00:
				adrText = "segment border: " + getAddressText();
				break;
			case 0x10:
				adrText = "current memory cell: " + getAddressText();
				break;
			default:
				adrText = "<illegal address controlinfo>: " + getAddressText();
			}
			return adrText;
		}
		
		// --- Komponenten-Methoden ---

		/**
		 * Hexadezimale Darstellung der Adresse
		 * @return die Adresse als String
		 */
		private String getAddressText() {
			return HexUtil.spacedHex(address);
		}
		
		/**
		 * @return das AddressControlInfo-Byte
		 */
		private byte getAddressControlInfo() {
			return addressControlInfo;
		}
		
		/**
		 * @return die Adresse als Byte-Folge
		 */
		private byte[] getAddressBytes() {
			return address;
		}
		
		/**
		 * @return die Adresse als Byte-Folge
		 */
		private byte[] getRawBytes() {
			return address;
		}
		
		/**
		 * Versuche, die Adresse als Byte-Folge in ein Int umzuwandeln
		 * @return die Adresse als Int-Wert
		 */
		private int getAddressValue() {
			// Only 4-byte addresses are supported and they are read big-endian. For example, 00 01
			// 02 03 gives 0x00010203, and FF FF FF FF wraps to -1 through the int cast.
			if (address.length == 4) {
				long res = 0L;
				res = (res << 8) | (address[0] & 0xFF);
				res = (res << 8) | (address[1] & 0xFF);
				res = (res << 8) | (address[2] & 0xFF);
				res = (res << 8) | (address[3] & 0xFF);
				return (int)res;
			} else {
				throw new UnsupportedOperationException();
			}
		}
		
		/**
		 * Pruefen, ob es eine Bereichsgrenze ist (Adresse besteht aus lauter <code>00</code> oder <code>FF</code>)
		 * Bsp. <code>00 00 00 00</code> oder <code>FF FF FF FF</code>
		 * @return <code>true</code>, wenn die Adresse eine Bereichsgrenze darstellt
		 */
		private boolean isBoundary() {
			return HexUtil.allEqual(address, (byte)0x00) || HexUtil.allEqual(address, (byte)0xFF);
		}
		
		@Override
		protected final String getKey() {
			return "memory address";
		}

		@Override
		protected final String getValue() {
			return describe();
		}
		
	}

	
}
