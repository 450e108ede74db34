/*
 * Kinds of task a request can ask for, six constants in all.
 */
package com.garmerel.data;

public enum TaskRequestType {
    FLASH,
    LOG,
    STREAM,
    CCODES,
    RCODES,
    RADAPT
}
