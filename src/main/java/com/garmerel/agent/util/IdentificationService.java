package com.garmerel.agent.util;

/**
 * ECU identification service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class IdentificationService {
}
