package com.garmerel.agent.util;

/**
 * Flash state service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class FlashStateService {
}
