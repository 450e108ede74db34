package com.garmerel.agent.util;

/**
 * Authentication service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class AuthenticationService {
}
