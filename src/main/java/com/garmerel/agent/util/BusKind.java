package com.garmerel.agent.util;

/**
 * Bus / protocol generation a response is checked against; EcuInfo2 picks its label by ordinal.
 */
public enum BusKind {
    L6, L7, _35UP
}
