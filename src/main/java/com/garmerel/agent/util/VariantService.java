package com.garmerel.agent.util;

/**
 * ECU variant service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class VariantService {
}
