/*
 * Unit system choice; LogRequest starts with DEFAULT.
 */
package com.garmerel.data;

public enum Units {
    DEFAULT,
    METRIC,
    IMPERIAL
}
