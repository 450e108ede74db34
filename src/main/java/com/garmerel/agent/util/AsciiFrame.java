/*
 * Converts text to ASCII bytes and wraps them in a control update request whose other constructor
 * arguments are fixed. Only the last seven characters are kept, so "ABCDEFGHIJ" becomes "DEFGHIJ".
 */
package com.garmerel.agent.util;

import java.io.UnsupportedEncodingException;

public class AsciiFrame extends ControlUpdateModeService.ControlUpdateModeRequest {

    public static byte[] toAsciiBytes(String text) {
        if (text.length() > 7) {
            text = text.substring(text.length() - 7);
        }
        // US-ASCII is a charset every Java runtime must support, so this catch is not expected to
        // run.
        try {
            return text.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private AsciiFrame(String text) {
        super((byte) 0x1F, (byte) 0xA0, 3, (short) -128, toAsciiBytes(text));
    }

}
