package com.garmerel.agent.util;

/** Basic ECU data record. */
public interface EcuInfo extends GatewayConfig {

    /**
     * Redeclared with the same signature as GatewayConfig.getAddress.
     */
    @Override
    String getAddress();


    /** ECU VIN. */
    String getVin();

    /** ECU Name. */
    String getEcuName();

}
