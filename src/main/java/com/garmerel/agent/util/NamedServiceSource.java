/*
 * Adapts a NamedService to ServiceSource. The name is either supplied or derived: the request name
 * when the default telegram is a NamedRequest, otherwise the source's simple class name.
 */
package com.garmerel.agent.util;

@Deprecated
class NamedServiceSource implements ServiceSource {

    
    private String name;
    private NamedService source;

    private NamedServiceSource(NamedService source) {
        this.source = source;
    }

    private NamedServiceSource(String name, NamedService source) {
        this.name = name;
        this.source = source;
    }

    /**
     * Each call asks the source for its default telegram again.
     */
    public final BasicPacket getService() {
        return source.defaultTelegram();
    }

    private NamedService getSource() {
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

    /**
     * Uses the same derivation as getName, so both return the same text.
     */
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

    /**
     * The source is returned as the Dissector, so a NamedService must also be a Dissector for this
     * to compile.
     */
    public final Dissector getType() {
        return this.source;
    }
}
