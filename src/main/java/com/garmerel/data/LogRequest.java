/*
 * Carries the options for a log request: a datalog identifier, stream and log flags, unit and
 * pressure preferences, and a request type. Units start as DEFAULT and pressurePreference as
 * RELATIVE. The two booleans start false, and datalogId and type start null.
 */
package com.garmerel.data;

public class LogRequest {
    private String datalogId;
    private boolean stream;
    private boolean log;
    private Units units = Units.DEFAULT;
    private PressurePreference pressurePreference = PressurePreference.RELATIVE;
    private LogRequestType type;

    public PressurePreference getPressurePreference() {
        return pressurePreference;
    }

    public void setPressurePreference(PressurePreference pressurePreference) {
        this.pressurePreference = pressurePreference;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public String getDatalogId() {
        return datalogId;
    }

    public void setDatalogId(String datalogId) {
        this.datalogId = datalogId;
    }

    public LogRequestType getType() {
        return type;
    }

    public void setType(LogRequestType type) {
        this.type = type;
    }

    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    /**
     * Prints every field except pressurePreference. A fresh request prints
     * LogRequest{datalogId='null', stream=false, log=false, units=DEFAULT, type=null}.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("LogRequest{");
        sb.append("datalogId='").append(datalogId).append('\'');
        sb.append(", stream=").append(stream);
        sb.append(", log=").append(log);
        sb.append(", units=").append(units);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
