/*
 * Describes one datalog session: who recorded it through userId and deviceId, the vin and mapId it
 * belongs to, its name, when it was created and ended, its duration and line count, and one
 * DatalogEntry as data. All fields are plain mutable values, and nothing here computes duration
 * from the two dates or lineCount from the data, so callers must set each of them.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class Datalog implements Marker {

    private String id;

    private String userId;

    private String deviceId;

    private String name;

    private String vin;

    private String mapId;

    /**
     * createdDate and endedDate share one JsonFormat pattern and the EST zone, and both must be
     * changed together to keep the two timestamps in the same text form.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd,HH:mm:sss", timezone = "EST")
    private Date createdDate;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd,HH:mm:sss", timezone = "EST")
    private Date endedDate;

    private long duration;

    /**
     * Starts at 0, so a log whose count was never set reports zero lines instead of failing.
     */
    private long lineCount = 0;

    private DatalogEntry data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public Date getEndedDate() {
        return endedDate;
    }

    public void setEndedDate(Date endedDate) {
        this.endedDate = endedDate;
    }

    public long getLineCount() {
        return lineCount;
    }

    public void setLineCount(long lineCount) {
        this.lineCount = lineCount;
    }

    public DatalogEntry getData() {
        return data;
    }

    public void setData(DatalogEntry data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        // name, mapId and the data entry are left out, with data shown as the fixed text
        // data=skipped, and the dates print through Date's own toString rather than the JSON
        // pattern.
        final StringBuffer sb = new StringBuffer("Datalog{");
        sb.append("id='").append(id).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", vin='").append(vin).append('\'');
        sb.append(", createdDate=").append(createdDate);
        sb.append(", endedDate=").append(endedDate);
        sb.append(", duration=").append(duration);
        sb.append(", lineCount=").append(lineCount);
        sb.append(", data=skipped");
        sb.append('}');
        return sb.toString();
    }
}
