package com.garmerel.agent.util;

@Deprecated
class NamedServiceSource implements ServiceSource {

    
    private String name;
    private TelegramFactory source;

    private NamedServiceSource(TelegramFactory source) {
        this.source = source;
    }

    private NamedServiceSource(String name, TelegramFactory source) {
        this.name = name;
        this.source = source;
    }

    public final BasicPacket getService() {
        return source.getService();
    }

    private TelegramFactory getSource() {
        return source;
    }

    public final String getName() {
        if (this.name != null) {
            return this.name;
        } else {
            BasicPacket svc = this.source.getService();
            if (svc instanceof ServiceRequest2) {
                return ((ServiceRequest2) svc).toResponse();
            } else {
                return this.source.getClass().getSimpleName();
            }
        }
    }

    public String toString() {
        if (this.name != null) {
            return this.name;
        } else {
            BasicPacket svc = this.source.getService();
            if (svc instanceof ServiceRequest2) {
                return ((ServiceRequest2) svc).toResponse();
            } else {
                return this.source.getClass().getSimpleName();
            }
        }

    }

    public final Dissector getType() {
        return this.source;
    }
}
