/*
 * Reports a log outcome as a status together with the datalog identifier it refers to.
 */
package com.garmerel.data;

public class LogResponse {
    private LogResponseStatus status;
    private String datalogId;

    public String getDatalogId() {
        return datalogId;
    }

    public void setDatalogId(String datalogId) {
        this.datalogId = datalogId;
    }

    public LogResponseStatus getStatus() {
        return status;
    }

    public void setStatus(LogResponseStatus status) {
        this.status = status;
    }
}
