package com.garmerel.agent.util;

/**
 * Checksum service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class ChecksumService {
}
