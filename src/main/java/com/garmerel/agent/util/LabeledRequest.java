/*
 * Base for requests given as a name and a fixed hex message, where createTelegram and
 * defaultTelegram hand out that one definition. The constructor also derives the expected response
 * prefix from the definition, and matches compares incoming frames against it.
 */
package com.garmerel.agent.util;

public abstract class LabeledRequest extends ServiceRequest implements NamedService {

    private NamedRequest definition;

    private byte[] requestBytes;

    public LabeledRequest(final String name, final String message) {
        this.definition = new NamedRequest(name, message, this);
        // Takes the first three message bytes and sets bit 0x40 in the first, so "22 F1 90"
        // expects 62 F1 90. The message must hold at least three bytes or the copy throws
        // IndexOutOfBoundsException.
        this.requestBytes = copyWithFlag(this.definition, 3);
    }

    @Override
    public final BasicPacket createTelegram(Object... data) {
        return definition;
    }

    @Override
    protected final byte[] getResponsePrefix() {
        return requestBytes;
    }

    private static byte[] buildRequestBytes(final Packet definition) {
        return copyWithFlag(definition, 3);
    }

    public final NamedRequest getDefinition() {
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
