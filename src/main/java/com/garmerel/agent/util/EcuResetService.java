package com.garmerel.agent.util;

/**
 * ECU reset service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class EcuResetService {
}
