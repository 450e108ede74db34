/*
 * Carries a single VIN string.
 */
package com.garmerel.data;

public class HeartbeatRequest {
    private String vin;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Quotes the vin, so an unset one prints as HeartbeatRequest{vin='null'}.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("HeartbeatRequest{");
        sb.append("vin='").append(vin).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
