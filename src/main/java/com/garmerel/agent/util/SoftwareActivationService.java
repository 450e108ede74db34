package com.garmerel.agent.util;

/**
 * Software activation service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class SoftwareActivationService {
}
