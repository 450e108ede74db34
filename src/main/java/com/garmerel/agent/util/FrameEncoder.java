/*
 * Builds a frame that carries a text message. The payload is cut to 255 characters, non-ASCII
 * characters become '_', and the ASCII bytes follow an 8-byte header.
 */
package com.garmerel.agent.util;

import java.io.UnsupportedEncodingException;

final class FrameEncoder {

    static DiagFrame encode(byte source, byte target, byte nextSequence, OutgoingMessage omsg) {
        String text = omsg.getPayload();
        if (text.length() > 0xFF) {
            text = text.substring(0, 0xFF);
        }
        try {
            text = text.replaceAll("[^\\p{ASCII}]", "_");
            final byte[] payload = text.getBytes("US-ASCII");

            // The layout is source, target, 0x3e, 0x00, length high, length low, sequence, type
            // code, then the text. For example, "hi" gives a 10-byte frame with 0x00, 0x02 at
            // bytes 4 and 5.
            final byte[] result = new byte[8 + payload.length];
            result[0] = source;
            result[1] = target;
            result[2] = (byte) 0x3e;
            result[3] = 0x00;
            result[4] = (byte) (payload.length >> 8);
            result[5] = (byte) (payload.length);
            result[6] = nextSequence;
            result[7] = omsg.getTypeCode();
            System.arraycopy(payload, 0, result, 8, payload.length);
            return new BytesFrame(result);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }
}
