/*
 * BasicPacket that carries a name and an optional description. The private constructors split a
 * "name;message[;description]" line and chain down to the four-argument constructor.
 */
package com.garmerel.agent.util;

public class NamedRequest extends BasicPacket {

    private String name;
    private String description;

    private NamedRequest(String line, TelegramFactory factory) {
        this(line.split(";"), factory);
    }

    private NamedRequest(String[] parts, TelegramFactory factory) {
        this(parts[0], parts[1], factory);
        // The description is set after chaining, because the three-argument path passes null for
        // it.
        if (parts.length > 2) {
            this.description = parts[2];
        }
    }

    public NamedRequest(String name, String message, TelegramFactory factory) {
        this(name, message, null, factory);
    }

    public NamedRequest(String name, String message, String description, TelegramFactory factory) {
        super(message, factory);
        this.name = name;
        this.description = description;
    }

    /**
     * The description stays null on this path, so toString falls back to the name.
     */
    public NamedRequest(String name, byte[] request, TelegramFactory factory) {
        super(request, factory);
        this.name = name;
    }

    /**
     * Produces the description, or the name when there is none, then " with suppPosResp" when
     * isResponse holds, then the packet's hex in parentheses.
     */
    public String toString() {
        StringBuilder buff = new StringBuilder();
        if (this.description != null) {
            buff.append(this.description);
        } else {
            buff.append(this.name);
        }

        if (this.isResponse()) {
            buff.append(" with suppPosResp");
        }

        buff.append(" (");
        buff.append(super.toHexString());
        buff.append(')');
        return buff.toString();
    }

    private String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }
}
