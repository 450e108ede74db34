package com.garmerel.agent.util;

public class ServiceRequest2 extends BasicPacket {

    private String name;
    private String description;

    private ServiceRequest2(String line, TelegramFactory callback) {
        this(line.split(";"), callback);
    }

    private ServiceRequest2(String[] parts, TelegramFactory callback) {
        this(parts[0], parts[1], callback);
        if (parts.length > 2) {
            this.description = parts[2];
        }
    }

    public ServiceRequest2(String name, String message, TelegramFactory callback) {
        this(name, message, null, callback);
    }

    public ServiceRequest2(String name, String message, String description, TelegramFactory callback) {
        super(message, callback);
        this.name = name;
        this.description = description;
    }

    public ServiceRequest2(String name, byte[] request, TelegramFactory callback) {
        super(request, callback);
        this.name = name;
    }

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

    public final String toResponse() {
        return this.name;
    }
}
