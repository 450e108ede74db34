/*
 * Wraps a fixed NamedRequest as a ServiceSource. The name comes from the request, and the type is
 * always the no-op response handler.
 */
package com.garmerel.agent.util;

@Deprecated
class ServiceAdapter implements ServiceSource {
    
    private NamedRequest service;
    
    private ServiceAdapter(NamedRequest service) {
        this.service = service;
    }
    
    public final Dissector getType() {
        return NoOpResponseHandler.INSTANCE;
    }
    
    public final String getName() {
        return this.service.getName();
    }
    
    public final BasicPacket getService() {
        return this.service;
    }
}
