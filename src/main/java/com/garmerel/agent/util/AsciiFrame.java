package com.garmerel.agent.util;

import java.io.UnsupportedEncodingException;

public class AsciiFrame extends ControlUpdateModeService.ControlUpdateModeRequest {

    public static byte[] toAsciiBytes(String factor) {
        if (factor.length() > 7) {
            factor = factor.substring(factor.length() - 7);
        }
        try {
            return factor.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private AsciiFrame(String factor) {
        super((byte) 0x1F, (byte) 0xA0, 3, (short) -128, toAsciiBytes(factor));
    }

}
