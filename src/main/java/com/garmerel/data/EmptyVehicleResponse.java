package com.garmerel.data;

/**
 * Does not contain any useful data
 */
public class EmptyVehicleResponse extends VehicleResponse {

    public EmptyVehicleResponse() {
    }

}
