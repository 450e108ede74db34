package com.garmerel.agent.util;

/**
 * Vehicle information service. Named among ProcessClassFilter's shared service definitions; no member is called on it.
 */
public class VehicleInfoService {
}
