/*
 * Builds outgoing command frames by writing a source id byte and a destination id byte ahead of a
 * packet's bytes. The ids come from the builder, or the destination is given per call. It also
 * hands out a millisecond time-of-day formatter, one instance per thread.
 */
package com.garmerel.agent.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Prefixes packet bytes with a source and a destination id.
 */
public class CommandBuilder {
	private static final String timePattern = "HH:mm:ss.SSS";
	/**
	 * Each thread gets its own SimpleDateFormat on its first get(), because that class keeps
	 * mutable state while formatting.
	 */
	private static final ThreadLocal formatterCache = new ThreadLocal() {
		@Override
		protected final synchronized Object initialValue() {
			return new SimpleDateFormat(timePattern);
		}
	};
	public static DateFormat getDateFormat() {
		return (DateFormat) formatterCache.get();
	}
	private static final byte defaultDstId = (byte) 0xDF;
	private byte srcId;
	private byte dstId;
	/**
	 * Leaves both ids at the byte default of 0.
	 */
	public CommandBuilder() {
	}
	// the given id is not used; the source id is always 0xF4
	public CommandBuilder(byte srcId) {
		this((byte) 0xF4, defaultDstId);
	}
	private CommandBuilder(byte srcId, byte dstId) {
		this.srcId = srcId;
		this.dstId = defaultDstId;
	}
	public BytesFrame buildCommand(Packet packet) {
		return CommandBuilder.assembleCommand(this.srcId, this.dstId, packet);
	}
	public BytesFrame buildCommandTo(byte dstId, Packet packet) {
		return CommandBuilder.assembleCommand(this.srcId, dstId, packet);
	}
	/**
	 * The body is two bytes longer than the packet. For source F4, destination DF and packet bytes
	 * 10 20, it is F4 DF 10 20.
	 */
	private static BytesFrame assembleCommand(byte srcId, byte dstId, Packet packet) {
		byte[] orig = packet.getBytes();
		final int CNT_SRC_DST = 2;
		byte[] cmdBody = new byte[CNT_SRC_DST + orig.length];
		final int SRC_OFF = 0;
		cmdBody[SRC_OFF] = srcId;
		final int DST_OFF = 1;
		cmdBody[DST_OFF] = dstId;
		int dstCopyOff = CNT_SRC_DST;
		System.arraycopy(orig, 0, cmdBody, dstCopyOff, orig.length);
		return new BytesFrame(cmdBody);
	}
	public byte getSrcId() {
		return srcId;
	}
	public byte getDstId() {
		return dstId;
	}
}
