package com.garmerel.agent.util;

/**
 * Keep-alive (tester present) service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class KeepAliveService {
}
