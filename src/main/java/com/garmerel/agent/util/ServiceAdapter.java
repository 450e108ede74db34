package com.garmerel.agent.util;

@Deprecated
class ServiceAdapter implements ServiceSource {
    
    private ServiceRequest2 service;
    
    private ServiceAdapter(ServiceRequest2 service) {
        this.service = service;
    }
    
    public final Dissector getType() {
        return NoOpResponseHandler.INSTANCE;
    }
    
    public final String getName() {
        return this.service.toResponse();
    }
    
    public final BasicPacket getService() {
        return this.service;
    }
}
