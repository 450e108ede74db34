/*
 * Carries a vin, a did string and a VehicleIgnitionStatus as one heartbeat message, with no
 * validation and no defaults.
 */
package com.garmerel.data;

public class VehicleHeartbeat {

    private String vin;

    private String did;

    private VehicleIgnitionStatus vehicleIgnitionStatus;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public VehicleIgnitionStatus getVehicleIgnitionStatus() {
        return vehicleIgnitionStatus;
    }

    public void setVehicleIgnitionStatus(VehicleIgnitionStatus vehicleIgnitionStatus) {
        this.vehicleIgnitionStatus = vehicleIgnitionStatus;
    }

    @Override
    public String toString() {
        // Prints all three fields; the ignition status appears through its own toString without
        // quotes, and unset fields print as null.
        final StringBuffer sb = new StringBuffer("VehicleHeartbeat{");
        sb.append("vin='").append(vin).append('\'');
        sb.append(", did='").append(did).append('\'');
        sb.append(", vehicleIgnitionStatus=").append(vehicleIgnitionStatus);
        sb.append('}');
        return sb.toString();
    }
}
