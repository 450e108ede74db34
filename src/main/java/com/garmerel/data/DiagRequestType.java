/*
 * Names eight diagnostic request kinds; the constants carry no data.
 */
package com.garmerel.data;

public enum DiagRequestType {
    LOG,
    STREAM,
    LOGSTREAM,
    CANCEL,
    FINISH,
    ENABLE,
    RECONNECT,
    DISABLE;
}
