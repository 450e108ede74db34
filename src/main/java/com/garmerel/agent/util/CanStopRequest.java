package com.garmerel.agent.util;

public class CanStopRequest extends ServiceRequest2 {

    private static byte[] buildPayload(short busConnection) {
        byte[] index = new byte[0];
        HexUtil.writeShort(index, 4, busConnection);
        return index;
    }

    public CanStopRequest(short busConnection) {
        super("SendCanFrameStop", buildPayload(busConnection), null);
    }

    public CanStopRequest() {
        this((short) -128);
    }

}
