/*
 * Builds a "SendCanFrameStop" request with no telegram factory. Its payload is a fixed six-byte
 * template with the bus connection written in at offset 4.
 */
package com.garmerel.agent.util;

public class CanStopRequest extends NamedRequest {

    private static byte[] buildPayload(short busConnection) {
        // A new array is decoded on each call, so writing into it leaves no shared template
        // changed.
        byte[] payload = HexUtil.hexToBytes("31 02 F7 66 00 00");
        HexUtil.writeShort(payload, 4, busConnection);
        return payload;
    }

    public CanStopRequest(short busConnection) {
        super("SendCanFrameStop", buildPayload(busConnection), null);
    }

    public CanStopRequest() {
        this((short) -128);
    }

}
