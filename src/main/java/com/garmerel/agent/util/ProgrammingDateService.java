package com.garmerel.agent.util;

/**
 * Programming date service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class ProgrammingDateService {
}
