package com.garmerel.data;

/**
 * Common base type for vehicle responses.
 */
public abstract class VehicleResponse {

}
