/*
 * Carries a datalog identifier, a user identifier and the log data as a string. No field is
 * checked or derived.
 */
package com.garmerel.data;

public class DatalogEntry {
    private String datalogId;
    private String userId;
    private String data;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDatalogId() {
        return datalogId;
    }

    public void setDatalogId(String datalogId) {
        this.datalogId = datalogId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
