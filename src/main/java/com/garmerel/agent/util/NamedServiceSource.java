package com.garmerel.agent.util;

@Deprecated
class NamedServiceSource implements ServiceSource {

    
    private String name;
    private Service2 source;

    private NamedServiceSource(Service2 source) {
        this.source = source;
    }

    private NamedServiceSource(String name, Service2 source) {
        this.name = name;
        this.source = source;
    }

    public final BasicPacket getService() {
        return source.defaultTelegram();
    }

    private Service2 getSource() {
        return source;
    }

    public final String getName() {
        if (this.name != null) {
            return this.name;
        } else {
            BasicPacket svc = this.source.defaultTelegram();
            if (svc instanceof NamedRequest) {
                return ((NamedRequest) svc).getName();
            } else {
                return this.source.getClass().getSimpleName();
            }
        }
    }

    public String toString() {
        if (this.name != null) {
            return this.name;
        } else {
            BasicPacket svc = this.source.defaultTelegram();
            if (svc instanceof NamedRequest) {
                return ((NamedRequest) svc).getName();
            } else {
                return this.source.getClass().getSimpleName();
            }
        }

    }

    public final Dissector getType() {
        return this.source;
    }
}
