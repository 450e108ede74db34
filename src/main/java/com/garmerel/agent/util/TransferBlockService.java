package com.garmerel.agent.util;

/**
 * Transfer block service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class TransferBlockService {
}
