/*
 * Names the three log request commands, each a plain constant.
 */
package com.garmerel.data;

public enum LogRequestType {
    START,
    CANCEL,
    FINISH;
}
