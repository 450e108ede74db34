/*
 * Reports a live dash state: RUNNING, STOPPED, or vehicle not found.
 */
package com.garmerel.data;

public enum LiveDashStatus {
    RUNNING,
    STOPPED,
    FAILED_VEHICLE_NOT_FOUND; 
}
