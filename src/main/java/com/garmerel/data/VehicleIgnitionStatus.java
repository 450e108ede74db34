/*
 * Ignition and engine states, with UNKNOWN as a sixth value.
 */
package com.garmerel.data;

public enum VehicleIgnitionStatus {
    KEY_OUT,
    IGN_OFF,
    IGN_ON,
    ENGINE_ON,
    ENGINE_OFF,
    UNKNOWN
}
