package com.garmerel.agent.util;

/**
 * EcuInfo extends this, so every ECU record also carries host, address and connection type.
 */
public interface GatewayConfig {

    /** Default port. */
    int DEFAULT_PORT = 6801;


    String getHost();

    String getAddress();


    ConnectionType getType();

    /** Type of connection concentrator (gateway or interface). */
    enum ConnectionType {
        ZGW,
        ICOM,
        DIRECT,
        HSFZ_EXTERN
    }


}
