/*
 * Describes the fixed request 10 01 named DSC_DS and accepts responses whose bytes after the
 * header start with 50 01, which is 0x10 with bit 0x40 set followed by the same sub-parameter.
 * Every NamedService method reads from the single NamedRequest built in the constructor, and
 * createTelegram ignores its arguments. Loading the class runs the static block.
 */
package com.garmerel.agent.util;

public class DiagSessionDsRequest extends DiagnosticSessionService implements NamedService {

    private static DiagSessionDsRequest INSTANCE;

    private static final byte[] REQUEST_BYTES;

    static {
        new DiagSessionDsRequest();
        REQUEST_BYTES = HexUtil.hexToBytes("50 01");
    }

    private final NamedRequest definition;

    public DiagSessionDsRequest() {
        // Hands this instance to the NamedRequest together with the name and the hex text of the
        // request.
        this.definition = new NamedRequest("DSC_DS", "10 01", this);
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
