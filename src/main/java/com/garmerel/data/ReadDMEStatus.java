/*
 * States of a DME read: reading, success, or one of three failures.
 */
package com.garmerel.data;

public enum ReadDMEStatus {
    SUCCESS,
    ERROR,
    VEHICLE_NOT_CONNECTED,
    CURRENT_MAP_NOT_STOCK,
    READING
}
