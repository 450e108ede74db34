/*
 * Names the fixed request 85 02 as DTCOff. The inherited checks accept responses starting with
 * 0xC5, compare the request bytes 85 02 against the response from offset 2, and require exactly
 * four bytes. createTelegram returns the same definition whatever arguments it receives.
 */
package com.garmerel.agent.util;

public class DtcOffRequest extends ControlDtcSettingBase implements NamedService {

    private final NamedRequest definition;

    public DtcOffRequest() {
        this.definition = new NamedRequest("DTCOff", "85 02", this);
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
