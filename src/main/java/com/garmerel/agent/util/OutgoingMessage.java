/*
 * Pairs a text payload with one of five message types and encodes it into a BytesFrame. encode()
 * writes an 8-byte header, then the payload as ASCII. The header holds source, target, 0x3e, 0x00,
 * a two-byte length, the sequence number and the type's code.
 */
package com.garmerel.agent.util;

import java.io.UnsupportedEncodingException;

/** A text message with a type code, to be encoded into a {@code DiagFrame}. */
public class OutgoingMessage {

    private String payload;
    /**
     * Both fields stay null after the no-arg constructor, so getTypeCode() and encode() need a
     * message built by one of the factory methods.
     */
    private MessageType type;

    /** Message types with their codes. */
    enum MessageType {

        /** Standard send. */
        SEND_TEXT((byte) 0x11),
        /** Newfile. */
        NEW_TRACEFILE((byte) 0x63),
        /** Stop. */
        STOP_TRACE((byte) 0x50),
        /** Restart. */
        RESTART_TRACE((byte) 0x55),
        /** Incr trycount. */
        INCREASE_TRYCOUNT((byte) 0x77);

        private byte code;

        MessageType(byte typeCode) {
            this.code = typeCode;
        }

        final byte getCode() {
            return code;
        }

    }

    private OutgoingMessage(MessageType typ, String txt) {
        type = typ;
        payload = txt;
    }

    OutgoingMessage() {
    }

    private static OutgoingMessage textMessage(String txt) {
        return new OutgoingMessage(MessageType.SEND_TEXT, txt);
    }

    private static OutgoingMessage newTracefileMessage(String infoMessage) {
        return new OutgoingMessage(MessageType.NEW_TRACEFILE, infoMessage);
    }

    /**
     * Control messages carry an empty payload, so their frames are just the 8 header bytes with
     * length 0.
     */
    private static OutgoingMessage increaseTrycountMessage() {
        return new OutgoingMessage(MessageType.INCREASE_TRYCOUNT, "");
    }

    private static OutgoingMessage restartTraceMessage() {
        return new OutgoingMessage(MessageType.RESTART_TRACE, "");
    }

    private static OutgoingMessage stopTraceMessage() {
        return new OutgoingMessage(MessageType.STOP_TRACE, "");
    }

    public final byte getTypeCode() {
        return type.getCode();
    }

    public final String getPayload() {
        return payload;
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    @Override
    public final String toString() {
        // Plain text messages print as their payload alone. Others print as type and payload, e.g.
        // "STOP_TRACE:" for an empty stop message.
        if (type == MessageType.SEND_TEXT) {
            return payload;
        }
        return new StringBuilder().append(type).append(":").append(payload).toString();
    }

    static DiagFrame encode(byte source, byte target, byte nextSequence, OutgoingMessage omsg) {
        String text = omsg.payload;
        // The text is cut to 255 characters, and non-ASCII characters are then replaced. Each
        // remaining char encodes to one byte, so the length fits in byte 5 and byte 4 stays 0.
        if (text.length() > 0xFF) {
            text = text.substring(0, 0xFF);
        }
        try {
            text = text.replaceAll("[^\\p{ASCII}]", "_");
            final byte[] payload = text.getBytes("US-ASCII");

            final byte[] result = new byte[8 + payload.length];
            result[0] = source;
            result[1] = target;
            result[2] = (byte) 0x3e;
            result[3] = 0x00;
            result[4] = (byte) (payload.length >> 8);
            result[5] = (byte) (payload.length);
            result[6] = nextSequence;
            result[7] = omsg.type.getCode();
            System.arraycopy(payload, 0, result, 8, payload.length);
            return new BytesFrame(result);
        } catch (final UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // expected to run.
            throw new RuntimeException(e);
        }

    }


}
