/*
 * Chooses whether pressure values are treated as absolute or relative.
 */
package com.garmerel.data;

public enum PressurePreference {
    ABSOLUTE,
    RELATIVE
}
