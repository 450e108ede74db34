package com.garmerel.agent.util;

/**
 * Soft reset service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class SoftResetService {
}
