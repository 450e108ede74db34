/*
 * Recognises responses whose bytes after the header start with 59 02 or 59 0A, and turns them into
 * a DtcListResponse. That response holds the byte at offset 4 plus four-byte entries read from
 * offset 5 onward. createResponse and the private parse build the same response type, and
 * checkResponse is empty, so a matched frame is never checked further.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DtcListService extends AbstractDissector implements TelegramValidator {
	private static final byte[] header02 = HexUtil.hexToBytes("59 02");
	private static final byte[] header0A = HexUtil.hexToBytes("59 0A");

	/**
	 * singleton
	 */
	private static final DtcListService instance = new DtcListService();

	/**
	 * default
	 */
	public DtcListService() {
		super();
	}

	/** {@inheritDoc} */
	@Override
	public final void checkResponse(final DiagFrame tgm, final ReportSink report, final BusKind protocol) {}

	// ---------------------------------

	/** {@inheritDoc} */
	@Override
	public final boolean matches(final DiagFrame tgm) {
		// Either header is enough; a frame carrying neither is left to other services.
		return UdsUtils.matchesAfterHeader(tgm, DtcListService.header02) || UdsUtils.matchesAfterHeader(tgm, DtcListService.header0A);
	}

	/**
	 * @param tgm
	 * @return
	 */
	private static DtcListResponse parse(final DiagFrame tgm) {
		return new DtcListResponse(tgm);
	}

	
	// -----------------------------------------------------
	
	/**
	 * immutable value holder
	 */
	public static class DtcListResponse extends KeyValueTelegram {
		
		private List<byte[]> dtcEntries = new ArrayList<byte[]>();

		private byte statusByte;

		/** 
		 * @param tgm
		 */
		public DtcListResponse(final DiagFrame tgm) {
			final byte [] bytes = tgm.getBytes();
			// The frame must have at least five bytes, or this index throws before any entry is
			// read.
			this.statusByte = bytes[4];
			// each entry: 3 bytes DTC, 1 byte status
			for (int i = 5; i + 3 < bytes.length; i += 4) {
				final byte [] entry = new byte[4];
				System.arraycopy(bytes, i, entry, 0, 4);
				this.dtcEntries.add(entry);
			}
		}

		/** {@inheritDoc} */
		@Override
		protected final String getKey() {
			return "DTCList " + HexUtil.byteToHex(this.statusByte);
		}

		/** {@inheritDoc} */
		@Override
		protected final String getValue() {
			final StringBuilder sb = new StringBuilder();
			for (final Iterator<byte[]> it = this.dtcEntries.iterator(); it.hasNext();) {
				final byte[] dtc = it.next();
				// Each entry prints as its first three bytes in hex, a colon and its fourth byte
				// in hex.
				sb.append(HexUtil.toHexRange(dtc, 0, 3, ""));
				sb.append(':');
				sb.append(HexUtil.byteToHex(dtc[3]));
				// The comma goes only between entries, so an empty list gives an empty string.
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			return sb.toString();
		}

	}
	
	/** {@inheritDoc} */
	@Override
	public final TelegramResponse createResponse(final DiagFrame tgm) {
		return new DtcListResponse(tgm);
	}

}
