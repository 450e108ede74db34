/*
 * Describes the fixed request 10 41 named DSC_CS and accepts responses whose bytes after the
 * header start with 50 41, which is the service byte 0x10 with bit 0x40 set followed by the same
 * sub-parameter. Every NamedService method reads from the single NamedRequest built in the
 * constructor, and createTelegram ignores its arguments. Loading the class runs the static block.
 */
package com.garmerel.agent.util;

public class DiagSessionCsRequest extends DiagnosticSessionService implements NamedService {

    private static DiagSessionCsRequest INSTANCE;

    private static final byte[] REQUEST_BYTES;

    static {
        new DiagSessionCsRequest();
        REQUEST_BYTES = HexUtil.hexToBytes("50 41");
    }

    private final NamedRequest definition;

    public DiagSessionCsRequest() {
        // Hands this instance to the NamedRequest together with the name and the hex text of the
        // request.
        this.definition = new NamedRequest("DSC_CS", "10 41", this);
    }

    @Override
    public final BasicPacket createTelegram(Object... data) {
        return definition;
    }

    @Override
    protected final byte[] getResponsePrefix() {
        return REQUEST_BYTES;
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
