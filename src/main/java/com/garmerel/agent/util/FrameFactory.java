/*
 * Creates text-message frames sent from the tester address, numbering each one from a sequence
 * counter.
 */
package com.garmerel.agent.util;

public class FrameFactory {

    private static final byte TESTER_ADDRESS = (byte) 0xF4;
    /**
     * This field is static, so every instance shares one counter. The byte cast keeps the low 8
     * bits, so the 256th frame gets 0 again.
     */
    private static int sequence = 0;
    private byte sourceAddress = TESTER_ADDRESS;

    public FrameFactory() {
        this(TESTER_ADDRESS);
    }

    private FrameFactory(byte address) {
        sourceAddress = TESTER_ADDRESS;
    }

    /** Create a frame for the message with the next sequence number. */
    public final DiagFrame createFrame(byte target, OutgoingMessage omsg) {
        byte nextSequence = (byte) (++sequence);
        return OutgoingMessage.encode(sourceAddress, target, nextSequence, omsg);
    }

}
