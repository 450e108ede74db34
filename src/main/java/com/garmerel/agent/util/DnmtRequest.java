/*
 * Names the fixed request 28 01 01 as DNMT. The inherited checks accept responses starting with
 * 0x68, compare the request bytes 28 01 against the response from offset 2, and require exactly
 * four bytes. createTelegram returns the same definition whatever arguments it receives.
 */
package com.garmerel.agent.util;

public class DnmtRequest extends CommunicationControlBase implements NamedService {

    private final NamedRequest definition;

    public DnmtRequest() {
        this.definition = new NamedRequest("DNMT", "28 01 01", this);
    }

    @Override
    public final BasicPacket createTelegram(Object... data) {
        return definition;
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
