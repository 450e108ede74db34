package com.garmerel.agent.util;

/**
 * Read status service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class ReadStatusService {
}
