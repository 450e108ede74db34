/*
 * Converts bytes to uppercase hex text or to one char per byte, and pulls strings out of byte
 * buffers by marker text or a stop byte. readUntilDelimiter copies the bytes up to the stop byte
 * and hands them to decodeHex. decodeHex hex-encodes them and parses each pair back, so each byte
 * becomes the char with its unsigned value.
 */
package com.garmerel.agent.util;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang.StringUtils;

public class Hex {
	
	/**
	 * ORs byte n into the result shifted left by 8*n, so {0x01,0x02} gives 0x0201.
	 */
	private static int packBytesShift8(byte[] bs){
		int i = 0;
		for (int n=0; n<bs.length; n++) { 
			i |= bs[n]<<(n*8); 
		}
		return i;
	}
	
	/**
	 * Shifts by 16*n instead, so {0x01,0x02} gives 0x00020001.
	 */
	private static int packBytesShift16(byte[] bs){
		int i = 0;
		for (int n=0; n<bs.length; n++) { 
			i |= bs[n]<<(n*16); 
		}
		return i;
	}
	
	private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	public static String encodeHex(byte[] byteBuffer) {
		char[] chars = new char[byteBuffer.length << 1];
		for (int i = 0; i < byteBuffer.length; i++) {
			// Masking with 0xFF gives 0..255, so byte -1 indexes FF instead of a negative slot.
			int bufferIndex = byteBuffer[i] & 0xFF;
			// The high nibble goes to the even slot and the low nibble to the odd one: 0x3C gives
			// '3','C'.
			chars[i << 1] = HEX_DIGITS[bufferIndex >>> 4];
			chars[(i << 1) + 1] = HEX_DIGITS[bufferIndex & 0xF];
		}
		return new String(chars);
	}
	
	/**
	 * Byte 0x41 gives 'A' and 0xE9 gives the char with code 233.
	 */
	public static String decodeHex(byte[] bytes) {
		String hex = encodeHex(bytes);
		StringBuilder str = new StringBuilder();
		for (int i=0; i<hex.length(); i+=2) {
			int value = Integer.parseInt(hex.substring(i, i+2), 16);
			str.append((char) value);
		}
		return str.toString();
	}

	public static String extractBetween(byte[] blockZero, String before, String after) {
		// Decodes with the platform default charset; substringBetween returns null if either
		// marker is missing.
		String ascii = new String(blockZero);
		return StringUtils.substringBetween(ascii, before, after);
	}
	
	private static String readZeroTerminated(byte[] b, int pos) {
		return readUntilDelimiter(b, pos, (byte) 0);
	}
	
	public static String readUntilDelimiter(byte[] b, int pos, byte pStopByte) {
		final ByteArrayOutputStream sq = new ByteArrayOutputStream();
		// pos must be within bounds; the stop byte itself is never copied, and reaching the
		// array's end also stops the loop.
		while (b[pos]!=pStopByte) {
			sq.write(b[pos]);
			pos++;
			if (pos>=b.length) {
				break;	
			}
		}
		return Hex.decodeHex(sq.toByteArray());
	}
	
}
