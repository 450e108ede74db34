/*
 * Recognises SVK replies, parses them into SvkTelegram and checks them. The telegram reads
 * progDeps at 6, a software count at 7, the date and merged byte at 9 to 12, optional extended
 * fields, then one 8-byte version entry after another. checkResponse parses the frame and reports
 * errors or warnings on the version byte, progDeps range, fingerprint nibble, date, total length
 * and each entry, then calls validateSvk. Subclasses can override validateSvk for extra checks.
 * parse goes through create, which dumps the frame before building the telegram.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SvkService extends AbstractDissector implements TelegramValidator {
	private static final Log log = LogFactory.getLog(SvkService.class);

	private static final byte svkLength = 16;
	private static final SvkService instance = new SvkService();

	public SvkService() {
	}

	public static class SvkTelegram extends MapTelegramBase {
		private byte progDeps;
		private int softwareCount;
		private byte progYear;
		private byte progMonth;
		private byte progDay;
		private byte[] progDate = new byte[3];
		private byte[] dealerId;
		private byte progSystemType;
		private byte[] serialNumber;
		private int kmStand;
		private byte timeCode;
		private VersionList xweList;
		private byte[] fingerprint;
		private boolean hasExtended;
		private byte fingerprintLength;
		private String rawText;
		private DiagFrame telegram;

		public final void setFingerprint(byte[] fp) {
			this.fingerprint = fp;
		}

		/**
		 * The private constructor names the telegram "SVK", the same raw text that parse passes.
		 */
		private SvkTelegram(final DiagFrame tgm) {
			this(tgm, "SVK");
		}

		public SvkTelegram(final DiagFrame tgm, final String rawText) {
			this.progDeps = tgm.getByte(6);
			this.softwareCount = tgm.getIntAt(7);
			// parseHeader sets hasExtended, and readXweList depends on it through getHeaderLength;
			// in the reverse order the list would always start at offset 13.
			this.parseHeader(tgm); // order is important
			this.readXweList(tgm);

			this.rawText = rawText;
			this.telegram = tgm;
		}

		private void readXweList(final DiagFrame tgm) {
			this.xweList = new VersionList(this.softwareCount);
			final byte[] data = tgm.getBytes();
			int offset = this.getHeaderLength();
			// Example: not extended, with count 3, expects 13 + 24 = 37 bytes; with 40 bytes the
			// list starts at 40 - 24 = 16 instead.
			if (offset + this.softwareCount * 8 != data.length) {
				// take the entries from the end of the telegram
				offset = data.length - this.softwareCount * 8;
				// If the count asks for more bytes than the frame has, the offset falls back to
				// the header end.
				if (offset < 0) {
					offset = getHeaderLength();
				}
			}
			// The loop reads entries while eight whole bytes remain, so the number read can differ
			// from softwareCount.
			for (int i = offset; i + 7 < data.length; i += 8) {
				final BootloaderInfo xwe = BootloaderInfo.fromBytesAt(data, i);
				this.xweList.add(xwe);
				// Each default-family entry overwrites the fingerprint, so the last such entry is
				// the one kept.
				if (xwe.isDefaultFamily()) {
					this.fingerprint = new byte[8];
					System.arraycopy(data, i, this.fingerprint, 0, 8);
				}
			}

		}

		private int getHeaderLength() {
			// The extended header covers bytes 13 to 21: dealer id at 13, system type at 15,
			// serial number at 16 and the km value read at 20.
			return this.hasExtended ? 22 : 13;
		}

		private void parseHeader(final DiagFrame tgm) {
			// The three date bytes are kept raw in BCD, and fromBcd turns each one into year,
			// month and day.
			System.arraycopy(tgm.getBytes(), 9, this.progDate, 0, this.progDate.length);
			this.progYear = UdsUtils.fromBcd(this.progDate[0]);
			this.progMonth = UdsUtils.fromBcd(this.progDate[1]);
			this.progDay = UdsUtils.fromBcd(this.progDate[2]);
			// merged byte
			/*
			 *A merged byte [12] consists of the fingerprint length in the 4 MSB and the time code in the 4 LSB. 
			 *If no fingerprint is present the fingerprint length is "0".
			 */
			final byte mergedByte = tgm.getByte(12);
			this.timeCode = (byte) (mergedByte & 0xf);
			// The upper nibble stays in place and is not shifted: merged byte 0x83 gives timeCode
			// 0x03 and fingerprintLength (byte) 0x80, which is why the tests compare against
			// (byte) 0x80.
			this.fingerprintLength = (byte) (mergedByte & 0xf0);
			// the following data is present only if the upper nibble of byte [12] is 0x8
			this.hasExtended = this.fingerprintLength == (byte) 0x80;

			if (this.hasExtended) {
				this.dealerId = new byte[2];
				System.arraycopy(tgm.getBytes(), 13, this.dealerId, 0, 2);
				this.progSystemType = tgm.getByte(15);
				this.serialNumber = new byte[4];
				System.arraycopy(tgm.getBytes(), 16, this.serialNumber, 0, 4);
				this.kmStand = tgm.getIntAt(20) * 10; // stored value times 10
			}
		}

		/**
		 * @return the progDeps
		 */
		public final byte getProgDeps() {
			return this.progDeps;
		}

		public final boolean isProgDepsOk() {
			// Only the value 0x01 counts as OK; checkResponse accepts 0 to 4 as valid.
			return this.progDeps == 0x01;
		}

		public final boolean hasInvalidXwe() {
			return this.xweList.hasInvalid();
		}

		/**
		 * @return the xweList
		 */
		public final VersionList getXweList() {
			return this.xweList;
		}

		/**
		 * @return the time code
		 */
		public final byte getTimeCode() {
			return this.timeCode;
		}

		/**
		 * @return the fingerprint
		 */
		public final byte[] getFingerprint() {
			return this.fingerprint;
		}

		public final byte[] getFingerprintTail() {
			// The fingerprint is null when no default-family entry was found and setFingerprint
			// was never called.
			if (this.fingerprint == null) {
				return null;
			}
			final byte[] result = new byte[4];
			// Returns bytes 1 to 4 of the fingerprint as a new array.
			System.arraycopy(this.fingerprint, 1, result, 0, 4);
			return result;
		}

		/** {@inheritDoc} */
		@Override
		public final Map<String, String> toMap() {
			final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("deps", HexUtil.byteToHex(this.progDeps));
			map.put("softcnt", String.valueOf(this.softwareCount));
			map.put("pdate", this.getProgDateText());
			// Drops the first character of the hex text; timeCode never goes above 0x0F, so when
			// byteToHex gives two digits only the low-nibble digit is left.
			map.put("t", HexUtil.byteToHex(this.timeCode).substring(1));
			if (this.hasExtended) {
				map.put("did", HexUtil.toHexRange(this.dealerId, 0, -1, ""));
				map.put("ptype", HexUtil.byteToHex(this.progSystemType));
				map.put("sn", HexUtil.toHexRange(this.serialNumber, 0, -1, ""));
				map.put("km", String.valueOf(this.kmStand));
			}
			// Only categories with text get a key, and the LinkedHashMap keeps keys in the order
			// they are put.
			for (final ProcessCategory pc : ProcessCategory.values()) {
				final String s = this.xweList.toStringForCategory(pc);
				if (s.length() > 0) {
					map.put(pc.toString(), s);
				}
			}
			return map;
		}

		private String toText() {
			final StringBuilder sb = new StringBuilder();
			sb.append("deps : " + HexUtil.byteToHex(this.progDeps));
			sb.append(" scnt : " + this.softwareCount);
			sb.append(" pdate : " + this.getProgDateText());
			sb.append(" t : " + HexUtil.byteToHex(this.timeCode).substring(1));
			if (this.hasExtended) {
				sb.append(" did: " + HexUtil.toHexRange(this.dealerId, 0, -1, ""));
				sb.append(" pst : " + HexUtil.byteToHex(this.progSystemType));
				sb.append(" psn : " + HexUtil.toHexRange(this.serialNumber, 0, -1, ""));
				sb.append(" km : " + this.kmStand);
			}
			return sb.toString();
		}

		final String getProgDateText() {
			// The raw BCD bytes print as hex, so each part reads as its decimal digits.
			return HexUtil.joinHexChar(this.progDate, '/');
		}

		/** {@inheritDoc} */
		@Override
		public final List<String> getLines() {
			final List<String> result = new ArrayList<String>();
			result.add(this.toText());
			for (final SoftwareVersion ecu : this.xweList) {
				result.add(ecu.toString());
			}
			return result;
		}

		/**
		 * @return the progDay
		 */
		public final byte getProgDay() {
			return this.progDay;
		}

		/**
		 * @return the softwareCount
		 */
		private int getSoftwareCount() {
			return this.softwareCount;
		}

		/**
		 * @return the dealerId
		 */
		private byte[] getDealerId() {
			return this.dealerId;
		}

		/**
		 * @return the kmStand
		 */
		private int getKmStand() {
			return this.kmStand;
		}

		/**
		 * @return true if the telegram contains extended data fields
		 */
		public final boolean isExtended() {
			return this.hasExtended;
		}

		/**
		 * @return the progMonth
		 */
		public final byte getProgMonth() {
			return this.progMonth;
		}

		/**
		 * @return the serialNumber
		 */
		private byte[] getSerialNumber() {
			return this.serialNumber;
		}

		/**
		 * @return the progSystemType
		 */
		public final byte getProgSystemType() {
			return this.progSystemType;
		}

		public final byte getProgYear() {
			return this.progYear;
		}

		final void checkDate(final ReportSink report) {
			UdsUtils.validateDate(this.progDate[0], this.progDate[1], this.progDate[2], report);
		}

		final int getTelegramLength() {
			// The header length plus eight bytes per entry, since shifting left by 3 multiplies by
			// 8; extended with count 2 gives 22 + 16 = 38.
			return this.getHeaderLength() + (this.softwareCount << 3);
		}

		/**
		 * The count, the entries and the fingerprint are not compared; the extended fields are
		 * compared only once both sides are known to share the same hasExtended.
		 */
		private boolean sameContent(final SvkTelegram other) {
			if (other.progDeps != this.progDeps)
				return false;
			if (!Arrays.equals(other.progDate, this.progDate))
				return false;
			if (other.timeCode != this.timeCode)
				return false;
			if (other.hasExtended != this.hasExtended)
				return false;
			if (this.hasExtended) {
				if (!Arrays.equals(other.dealerId, this.dealerId))
					return false;
				if (other.progSystemType != this.progSystemType)
					return false;
				if (!Arrays.equals(other.serialNumber, this.serialNumber))
					return false;
				if (other.kmStand != this.kmStand)
					return false;
			}
			return true;
		}

		final byte getFingerprintLength() {
			return this.fingerprintLength;
		}

		/**
		 * @return the rawText
		 */
		@Override
		public final String getName() {
			return this.rawText;
		}

		/**
		 * @return the programming date as an 3-element byte array (BCD)
		 */
		public final byte[] getProgDateBytes() {
			return this.progDate;
		}

		public final Date getProgDate() {
			// Years 81 to 99 get 1900 added and years up to 80 get 2000 added; years from 100 up
			// are left as they are.
			int year = this.getProgYear();
			if (year < 100) {
				if (year > 80) {
					year += 1900;
				} else {
					year += 2000;
				}
			}
			// Calendar months start at zero, hence the minus one. GregorianCalendar is lenient by
			// default, so an out-of-range month or day rolls over instead of throwing.
			final GregorianCalendar result = new GregorianCalendar(year, this.getProgMonth() - 1, this.getProgDay());
			return result.getTime();
		}

		/** {@inheritDoc} */
		@Override
		public boolean equals(final Object obj) {
			if (!(obj instanceof SvkTelegram)) {
				return false;
			}
			final SvkTelegram other = (SvkTelegram) obj;
			// Equality depends only on the frame, which matches hashCode; sameContent is the
			// field-by-field comparison.
			return this.telegram.equals(other.telegram);
		}

		@Override
		public int hashCode() {
			return this.telegram.hashCode();
		}

	}

	/** {@inheritDoc} */
	@Override
	public boolean matches(final DiagFrame tgm) {
		// As a signed byte, -15 is 0xF1; byte 4 must lie between 1 and 0x3F.
		return tgm.getLength() > 5 && tgm.getByte(2) == 0x62 && tgm.getByte(3) == -15 && tgm.getByte(4) > 0
				&& tgm.getByte(4) < 0x40;
	}

	/** {@inheritDoc} */
	@Override
	protected final void checkResponse(final DiagFrame tgm, final ReportSink report, final BusKind protocol) {
		// A short frame is reported but not returned from, so the checks below still read byte 5
		// and parse.
		if (tgm.getLength() <= 5) {
			report.error("length of telegram too short");
		}
		final int svkVersion = tgm.getByte(5);
		// SVKVersion should be 1
		if (svkVersion != 1) {
			report.error("wrong SVKVersion");
		}
		final SvkTelegram svkTgm = this.parse(tgm);
		final byte progDeps = svkTgm.getProgDeps();
		if (progDeps < 0 || progDeps > 4) {
			final String progDepsText = HexUtil.byteToHex(progDeps);
			report.error("invalid value for ProgrammingDependenciesChecked (" + progDepsText + ")");
		}
		final byte fpLength = svkTgm.getFingerprintLength();
		// Only a zero upper nibble or 0x80 is accepted; charAt(0) prints just the high digit of
		// the hex text.
		if (fpLength != 0 && fpLength != (byte) 0x80) {
			final String fplText = HexUtil.byteToHex(fpLength).charAt(0) + "";
			report.error("invalid value for fingerprintlength (0x" + fplText + ")");
		}
		svkTgm.checkDate(report);
		// readXweList copes with a length mismatch, so this is the only place a mismatch gets
		// reported.
		if (svkTgm.getTelegramLength() != tgm.getLength()) {
			report.error("wrong length of telegram");
		}
		for (final SoftwareVersion xwe : svkTgm.getXweList()) {
			final byte processClass = xwe.getType().getCode();
			if (!ProcessClass.isAllowedCode(processClass)) {
				report.warning("SVK contains processclass (" + ProcessClass.fromCode(processClass)
						+ ") which is not allowed in SVK");
			}
			// The family filter is turned off only for the L6 and L7 bus kinds.
			final boolean familyFilter = protocol != BusKind.L6 && protocol != BusKind.L7;
			final boolean versionOk = BootloaderInfo.matchesFilter(xwe, familyFilter);
			if (!versionOk) {
				report.warning("version of xwe is not valid (" + xwe.toString() + ")");
			}
		}
		// The INVLD-with-ProgDeps-OK warning is raised only when the source is not 16.
		final boolean valid = tgm.getSource() == 16;
		if (!valid) {
			if (svkTgm.getXweList().hasInvalid() && svkTgm.isProgDepsOk()) {
				report.warning("svk contains INVLD Xwe but ProgDeps are Ok");
			}
		}
		// The hook runs last, after all built-in errors and warnings have been added.
		this.validateSvk(svkTgm, report);
	}

	/**
	 * plugin hook for extended validation
	 * 
	 * @param svkTgm
	 * @param report
	 */
	protected void validateSvk(final SvkTelegram svkTgm, final ReportSink report) {
		// does nothing by default
	}

	/**
	 * Parses an SVK telegram.
	 *
	 * @param tgm
	 * @return the parsed telegram
	 */
	public SvkTelegram parse(final DiagFrame tgm) {
		return create(tgm, "SVK");
	}

	protected static SvkTelegram create(final DiagFrame tgm, final String raw) {
		// The frame is dumped with -1 each time, before it is parsed.
		AbstractDiagFrame.dumpFrame(tgm, -1);
		return new SvkTelegram(tgm, raw);
	}

	/** {@inheritDoc} */
	@Override
	protected final String getSubParamNames() {
		// ProgDeps comes first, then the fixed names, then one name per ProcessCategory, all
		// joined by commas.
		final StringBuilder sb = new StringBuilder("ProgDeps");
		final String[] names = { "XweCount", "ProgDate", "TEK", "DealerID/PlantID/SystemsupplierID", "ProgSystem Type",
				"ProgSystem S/N", "KM-Stand" };
		for (final String name : names) {
			sb.append(',').append(name);
		}
		for (final ProcessCategory pc : ProcessCategory.values()) {
			sb.append(',').append(pc.toString());
		}
		return sb.toString();
	}

	/** {@inheritDoc} */
	@Override
	public TelegramResponse createResponse(final DiagFrame tgm) {
		return this.parse(tgm);
	}

}
