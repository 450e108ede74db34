package com.garmerel.data;

/**
 * Result of a DME read: the identification found and the read data as Base64.
 */
public class ReadDmeResponse {
    private ReadDMEStatus status;
    private VehicleIdentification vid;
    private String data;

    public ReadDMEStatus getStatus() {
        return status;
    }

    public void setStatus(ReadDMEStatus status) {
        this.status = status;
    }

    public VehicleIdentification getVid() {
        return vid;
    }

    public void setVid(VehicleIdentification vid) {
        this.vid = vid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ReadDmeResponse{");
        sb.append("status=").append(status);
        sb.append(", vid=").append(vid);
        sb.append(", data=").append(data == null ? 0 : data.length()).append(" chars");
        sb.append('}');
        return sb.toString();
    }
}
