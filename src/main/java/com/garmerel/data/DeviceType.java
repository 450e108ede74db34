/*
 * Declares two constants, H and S, carrying no data or methods.
 */
package com.garmerel.data;

public enum DeviceType {
    H,
    S;
}
