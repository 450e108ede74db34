/*
 * Lists raw frame byte arrays and renders them as one bracketed, comma-separated hex listing,
 * passing each frame to HexUtil with a limit of 40.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;

public class FrameList2 extends ArrayList<byte[]> {
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append('[');
		for (byte[] frame : this) {
			// Only '[' has been written before the first frame, so the length check leaves out the
			// separator there.
			if (result.length() > 1) {
				result.append(", ");
			}
			HexUtil.appendHexRange(frame, 0, 40, "", result);
		}
		result.append(']');
		return result.toString();
	}

	/**
	 * Same layout as toString, but the caller's delimiter goes to HexUtil.appendHexLimited.
	 */
	private String formatFrames(String delimiter) {
		StringBuilder result = new StringBuilder();
		result.append('[');
		for (byte[] frame : this) {
			if (result.length() > 1) {
				result.append(", ");
			}
			HexUtil.appendHexLimited(frame, 40, delimiter, result);
		}
		result.append(']');
		return result.toString();
	}
}
