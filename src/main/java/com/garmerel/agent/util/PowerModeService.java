package com.garmerel.agent.util;

/**
 * Power mode service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class PowerModeService {
}
