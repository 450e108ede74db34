/*
 * Static helpers that read fixed positions of a received frame: its first two bytes, whether it is
 * a pending reply or a session or reset response, and timing values taken from bytes 4 to 7.
 */
package com.garmerel.agent.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FrameParser2 {

	private static Log log = LogFactory.getLog(FrameParser2.class);

	

	private static final int SESSION_CONTROL_RESPONSE = 80; // 0x50
	private static final int ECU_RESET_RESPONSE = 81; // 0x51

	static byte getFirstByte(byte[] frameBytes) {
		return frameBytes[0];
	}

	static byte getSecondByte(byte[] frameBytes) {
		return frameBytes[1];
	}

	/**
	 * Needs at least 5 bytes, and is true only when byte 2 is 127 and byte 4 is 120.
	 */
	static boolean isResponsePending(byte[] frameBytes) {
		boolean result = false;
		if (frameBytes.length >= 5) {
			if (frameBytes[2] == 127) {
				if (frameBytes[4] == 120) {
					result = true;
				}
			}
		}
		return result;
	}

	static boolean isSessionOrResetResponse(byte[] frameBytes) {
		boolean result = false;
		// Index 2 is read with no length check, so callers must pass at least 3 bytes.
		switch (frameBytes[2]) {
		case SESSION_CONTROL_RESPONSE:
		case ECU_RESET_RESPONSE:
			result = true;
			break;
		}
		return result;
	}

	private static int getDefault() {
		return 0;
	}

	/**
	 * Returns null below 8 bytes. P2 comes from bytes 4-5, and the value at bytes 6-7 is
	 * multiplied by 10, so a raw 500 there gives a P2* of 5000.
	 */
	static TimingParams parseTiming(byte[] data) {
		TimingParams result = null;
		if (data.length >= 8) {
			int p2 = HexUtil.readUnsignedShort(data, 4);
			int p2Star = HexUtil.readUnsignedShort(data, 6) * 10;
			result = new TimingParams(p2, p2Star);
		}
		return result;
	}
}
