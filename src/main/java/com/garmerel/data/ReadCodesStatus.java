/*
 * Outcomes of reading codes: success, or one of six failure reasons.
 */
package com.garmerel.data;

public enum ReadCodesStatus {
    SUCCESS,
    FAILED_VEHICLE_NOT_FOUND,
    FAILED_INTERNAL_ERROR,
    FAILED_FLASH_IN_PROGRESS,
    FAILED_DEVICE_NOT_SELECTED,
    FAILED_MOTOR_RUNNING,
    FAILED_NO_LICENSE
}
