/*
 * Log request outcomes: started, accepted, or one of five failures.
 */
package com.garmerel.data;

public enum LogResponseStatus {
    STARTED,
    ACCEPTED,
    FAILED_VEHICLE_NOT_FOUND,
    FAILED_INTERNAL_ERROR,
    FAILED_NO_IGNITION,
    FAILED_NOTHING_TO_LOG,
    FAILED_NO_LICENSE
}
