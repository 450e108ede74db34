/*
 * Describes the fixed request 14 FF FF FF named ClearAllDTC. It accepts responses whose bytes
 * after the header start with 0x54, which is 0x14 with bit 0x40 set, and a positive response must
 * be exactly three bytes long. Each NamedService method reads from the one NamedRequest built in
 * the constructor, and createTelegram ignores its arguments.
 */
package com.garmerel.agent.util;

public class ClearAllDtcRequest extends ServiceRequest implements NamedService {

    private static final byte[] REQUEST_BYTES = HexUtil.hexToBytes("54");

    private final NamedRequest definition;

    public ClearAllDtcRequest() {
        this.definition = new NamedRequest("ClearAllDTC",  "14 FF FF FF", this);
    }

    @Override
    public final BasicPacket createTelegram(Object... data) {
        return definition;
    }

    @Override
    protected final byte[] getResponsePrefix() {
        return REQUEST_BYTES;
    }

    @Override
    protected final void checkResponse(DiagFrame response, ReportSink reportSink, BusKind busKind) {
        // An exact length of three; any other length is reported even if the echoed bytes match.
        checkLength(response, reportSink, 3);
    }

    private NamedRequest getDefinition() {
        return definition;
    }

    @Override
    public final java.lang.String getName() {
        return definition.getName();
    }

    @Override
    public java.lang.String toString() {
        return definition.toString();
    }

    @Override
    public final BasicPacket defaultTelegram() {
        return definition;
    }

}
