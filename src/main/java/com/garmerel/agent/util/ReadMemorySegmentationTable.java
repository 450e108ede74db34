package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Request 22 25 01. The response is parsed before any length check, and failed checks are only
 * reported.
 */
public class ReadMemorySegmentationTable extends LabeledRequest {
	
    private static ReadMemorySegmentationTable instance = new ReadMemorySegmentationTable();

    public ReadMemorySegmentationTable() {
        super("ReadMemorySegmentationTable", "22 25 01");
    }

    @Override
    protected final void checkResponse(DiagFrame response, ReportSink report, BusKind busKind) {
        byte addressSize;
        if (response.getLength() < 7) {
            report.error("response telegram too short");
        }
        SegmentationTableResponse segmentTable;
        if ((addressSize = (segmentTable = parseResponse(response)).getAddressSize()) < 2) {
            report.error("invalid number of bytes for memoryblock address (0x" + HexUtil.byteToHex(addressSize) + ")");
        }
        byte sizeSize;
        if ((sizeSize = segmentTable.getSizeSize()) < 2) {
            report.error("invalid number of bytes for memoryblock size (0x" + HexUtil.byteToHex(sizeSize) + ")");
        }
        int tblSize = segmentTable.getCount();
        // Each table entry is addressSize + sizeSize + 2 bytes, and the table starts at byte 8.
        // For example, sizes 4/4 with 3 entries give 8 + 10*3 = 38.
        if (response.getLength() != 8 + (addressSize + sizeSize + 2) * tblSize) {
            report.error("wrong length of response telegram");
        }
    }

	private static SegmentationTableResponse parseResponse(DiagFrame responseBytes) {
		return new SegmentationTableResponse(responseBytes);
	}

	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return parseResponse(response);
	}

	
	/**
	 * Antwort fuer ReadMemorySegmentationTable
	 * 
	 * Aufbau: 0-3    Kopfteil: DST, SRC, LEN, ServiceID + 0x40
	 *         4      SubService: ReadMemorySegmentationTable
	 *         5      AddressSizeInfo (Low-Nibble addressSize, High-Nibble sizeSize)
	 *         6      Anzahl Segmente
	 *         8-...  Tabelle:
	 *                addressSize Bytes Adresse, sizeSize Bytes Blockgroesse, 2 Bytes Anzahl Bloecke
	 */
	public static class SegmentationTableResponse extends KeyValueTelegram {
		
		private byte addressSize;
		private byte sizeSize;
		private int count;
		private List<SegmentEntry> entries;

		public SegmentationTableResponse(DiagFrame responseBytes) {
			// AddressSizeInfo, no of segments
			addressSize = (byte)(responseBytes.getByte(5) & 0x0F);
			sizeSize    = (byte)((responseBytes.getByte(5) & 0xF0) >> 4);
			count = responseBytes.getIntAt(6);
			final byte[] bytes = responseBytes.getBytes();
			// Entries of the segment table
			final int entryLength = addressSize + sizeSize + 2;
			// entryLength is at least 2, so the division cannot fail. A partial trailing entry is
			// ignored.
			final int available = bytes.length > 8 ? (bytes.length - 8) / entryLength : 0;
			// Clamping to the bytes actually present keeps an overstated count from reading past
			// the array. A negative count yields no entries.
			final int present = Math.max(0, Math.min(count, available));
			entries = new ArrayList<SegmentEntry>(present);
			for (int i = 0; i < present; i++) {
				SegmentEntry entry = new SegmentEntry(bytes, i, addressSize, sizeSize);
				entries.add(entry);
			}
		}

		@Override
		public final String describe() {
			// This shows the declared count, which can exceed the number of entries parsed.
			return count + " Entries";
		}
		
		// --- Komponenten-Methoden ---
		
		/**
		 * @return Groesse fuer Adresse
		 */
		public final byte getAddressSize() {
			return addressSize;
		}
		
		/**
		 * @return Anzahl Segmente
		 */
		public final int getCount() {
			return count;
		}
		
		/**
		 * @return Groesse fuer Blockgroesse
		 */
		public final byte getSizeSize() {
			return sizeSize;
		}
		
		@Override
		protected final String getKey() {
			return "no of memory segments";
		}

		@Override
		protected final String getValue() {
			return String.valueOf(count);
		}		
		
		/**
		 * @return Liste der Table-Eintraege
		 */
		private List<SegmentEntry> getEntries() {
			return entries;
		}

		/**
		 * Bereich, der die Adresse enthaelt,
		 * oder <code>null</code>, wenn kein Block die Adresse enthaelt
		 * @param address - Adresse, als byte-Array geliefert
		 * @return Bereich, oder <code>null</code>
		 */
		private Range findRange(final byte[] address) {
			// The first entry in table order that contains the address wins. The result is null
			// when no entry contains it.
			int addr = HexUtil.readUpTo4(address);
			Range scan = null;
			for (SegmentEntry entry: entries) {
				scan = entry.findRange(addr);
				if (scan != null) {
					break;
				}
			}
			return scan;
		}
		/**
		 * Liste aller Bloecke, die den Adressbereich schneiden
		 */
		private RangeList findRanges(int start, int end) {
			// Hits from all entries are concatenated in table order. Overlapping entries can
			// contribute the same address range twice.
			final RangeList res = new RangeList();
			for (SegmentEntry entry: entries) {
				res.addAll(entry.findRanges(start, end));
			}
			return res;
		}

		// ======= Inkludierte Klasse: Segmenteintrag =================================

		
		public static class SegmentEntry {
		
			private byte[] address;
			private byte[] size;
			private short count;
			private int start;
			private int end;
			private int blockSize;

			SegmentEntry(final byte[] bytes, int pos, byte addrSize, byte sizeSize) {
				// The -1 is overwritten below once the block count has been read.
				count = -1;
				// Example: pos 2 with sizes 4/4 starts at 8 + 2*10 = 28.
				final int begin = 8 + pos * (addrSize + sizeSize + 2);
				address = new byte[addrSize];
				size = new byte[sizeSize];
				System.arraycopy(bytes, begin, address, 0, addrSize);
				System.arraycopy(bytes, begin + addrSize, size, 0, sizeSize);
				start = HexUtil.readUpTo4(address);
				blockSize = HexUtil.readUpTo4(size);
				// The block count is a 2-byte unsigned value. Values above 0x7FFF turn negative
				// after the short cast, and toRanges then produces no ranges.
				this.count = (short) HexUtil.readUnsignedShort(bytes, begin + addrSize + sizeSize);
				// end is exclusive. Example: start 0x80000, block size 0x1000, count 4 give
				// 0x84000. The int arithmetic wraps on overflow.
				end = start + (count * blockSize);
			}
			
			@Override
			public String toString() {
				final StringBuilder sb = new StringBuilder();
				sb.append(HexUtil.toHexRange(address, 0, -1, "")).append(":")
				  .append(HexUtil.toHexRange(size, 0, -1, "")).append(":")
				  .append(count).append(":")
					.append(Integer.toHexString(end));
				return sb.toString();
			}
			
			/**
			 * Adressbereich als Text
			 */
			private String rangeText() {
				return Integer.toHexString(start) + ".." + Integer.toHexString(end);
			}

			/**
			 * Liste der Adressbereiche
			 */
			private RangeList toRanges() {
				RangeList result = new RangeList();
				// A new list with one Range per block is built on every call.
				for (int i= 0 ; i < count; i++) {
					final int blockStart = start + (i * blockSize);
					final Range r = new Range(blockStart, blockSize);
					result.add(r);
				}
				return result;		
			}
			
			/**
			 * Adressbereich, der die Adresse enthaelt,
			 * oder <code>null</code>, wenn kein Block die Adresse enthaelt
			 */
			final Range findRange(final int address) {
				for (Range r: toRanges()) {
					if (r.contains(address)) {
						return r;
					}
				}
				return null;
			}
			
			/**
			 * Liste der Adressbereiche, die den Adressbereich schneiden
			 */
			final RangeList findRanges(int adrStart, int adrEnd) {
				final RangeList res = new RangeList();
				for (Range range: toRanges()) {
					if (range.overlaps(adrStart, adrEnd)) {
						res.add(range);
					}
				}
				return res;
			}	

			private SegmentEntry() {}

			/**
			 * @return <code>true</code>, wenn der Text <code>null</code> oder leer ist
			 */
			public static boolean isBlank(String text) {
				// Text made only of whitespace also counts as blank.
				if (text == null) {
					return true;
				}
				if (text.trim().length() == 0) {
					return true;
				}
				return false;
			}

			/**
			 * Dezimalzahl als Hex-Text, "0" bei leerem Text
			 */
			private static String decimalToHex(String decimal) {
				// Null or empty input gives "0". Non-numeric text throws NumberFormatException.
				// Example: "255" gives "ff".
				if (decimal != null && !decimal.isEmpty()) {
					return Integer.toHexString(Integer.valueOf(decimal));
				}
				return "0";
			}
		}

		// ======= Inkludierte Klasse: Range ===============================
	
		public static class Range {
			private int start, size, end;
			
			/**
			 * The range is half-open, [start, start + size).
			 */
			Range(final int start, final int size) {
				this.start = start;
				this.size  = size;
				this.end   = start + size;
			}
			
			/**
			 * Adressbereich als Text
			 */
			private String rangeText() {
				return Integer.toHexString(start) + ".." + Integer.toHexString(end);
			}
			/**
			 * Ueberschneidet sich mit einem weiteren Bereich
			 */
			final boolean overlaps(final int otherStart, final int otherEnd) {
				// Ranges that only touch do not overlap. For example, [0x10,0x20) and a range
				// starting at 0x20 do not overlap.
				return (otherStart < this.end) && (otherEnd > this.start);
			}
			
			@Override
			public String toString() {
				return Integer.toHexString(start) + ".." + Integer.toHexString(end);
			}
			
			// --- Komponenten-Methoden ---
			
			/**
			 * @return Startadresse
			 */
			private int getStart() {
				return start;
			}
			/**
			 * @return Groesse
			 */
			private int getSize() {
				return size;
			}
			
			/**
			 * @param address - Adresse, als Int
			 * @return <code>true</code>, wenn Adresse zum Bereich gehoert
			 */
			final boolean contains(int address) {
				return address >= start && address < end;
			}

			public Range() {}

			/**
			 * Wandelt einen Hex-Text in eine Byte-Folge um
			 */
			public static byte[] hexToBytes(String hex) {
				// The text needs an even length. An odd length makes the last substring throw.
				// Example: "0A1F" gives {0x0A, 0x1F}.
				byte[] bytes = new byte[hex.length() / 2];
				for (int i = 0; i < hex.length(); i += 2) {
					int value = Integer.parseInt(hex.substring(i, i + 2), 16);
					bytes[i / 2] = (byte) value;
				}
				return bytes;
			}
			
		}
	
		
		// ======= Inkludierte Klasse: RangeList ===============================
		
		public static class RangeList extends ArrayList<Range> {
			
			/**
			 * Tests if this RangeList has any Range-Overlap with the passed address range
			 *
			 * @param segmentStart segment start
			 * @param segmentEnd segment end
			 * @return true, if some overlap exists
			 */
			private boolean anyOverlaps(int segmentStart, int segmentEnd) {
				// Returns at the first overlap found.
				for (Range range: this) {
					if (range.overlaps(segmentStart, segmentEnd)) return true;
				}
				return false;
			}
		}
	
		
	}
	
}
