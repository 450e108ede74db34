/*
 * Carries a string payload together with the socket id and vin it is addressed to, with no
 * validation of any field.
 */
package com.garmerel.data;

public class StringDataRequest {

    private String socketId;

    private String vin;

    private String data;

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // socketId is left out of the output, so two requests differing only in socket print
        // identically, and null fields print as 'null'.
        final StringBuffer sb = new StringBuffer("StringDataRequest{");
        sb.append("vin='").append(vin).append('\'');
        sb.append(", data='").append(data).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
