package com.garmerel.agent.util;

/**
 * Coding checksum service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class CodingChecksumService {
}
