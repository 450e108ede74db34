/*
 * Answers a vehicle data query with a status, the agent version and operating system details, an
 * integer pprt, a VehicleFlashState, a device info string and a VIN. Every field starts null
 * except pprt, which starts at 0 like any unset int field.
 */
package com.garmerel.data;

public class VehicleDataResponse {
    private Status status;
    private String agentVersion;
    private String agentOS;
    private String agentOSVersion;
    private int pprt;
    private VehicleFlashState vehicleData;
    private String devInfo;
    private String vin;

    /**
     * A nested enum that callers name as VehicleDataResponse.Status. It is separate from the other
     * top-level status enums in the package.
     */
    public enum Status {NOT_FOUND, SUCCESS, ERROR, NOT_READY}

    /**
     * The public no-argument constructor lets the response be built empty and then filled through
     * its setters.
     */
    public VehicleDataResponse() {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    public String getAgentOS() {
        return agentOS;
    }

    public void setAgentOS(String agentOS) {
        this.agentOS = agentOS;
    }

    public String getAgentOSVersion() {
        return agentOSVersion;
    }

    public void setAgentOSVersion(String agentOSVersion) {
        this.agentOSVersion = agentOSVersion;
    }

    public int getPprt() {
        return pprt;
    }

    public void setPprt(int pprt) {
        this.pprt = pprt;
    }

    public VehicleFlashState getVehicleData() {
        return vehicleData;
    }

    public void setVehicleData(VehicleFlashState vehicleData) {
        this.vehicleData = vehicleData;
    }

    public String getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(String devInfo) {
        this.devInfo = devInfo;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
