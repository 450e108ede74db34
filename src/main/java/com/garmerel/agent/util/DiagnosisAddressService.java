package com.garmerel.agent.util;

/**
 * Diagnosis address service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class DiagnosisAddressService {
}
