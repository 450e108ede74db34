/*
 * Stores one artifact map as an id and a data string with created and updated dates, exposed
 * through the DatedRecord accessors getcDate and getuDate, which read and write createdDate and
 * updatedDate.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class ArtifactMapData implements DatedRecord {

    private String id;

    /**
     * The pattern keeps only year, month and day in the EST zone, so the time of day is not
     * carried in this JSON form; updatedDate uses the same format.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "EST")
    private Date createdDate;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "EST")
    private Date updatedDate;

    private String data;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public Date getcDate() {
        return createdDate;
    }

    @Override
    public void setcDate(Date dt) {
        this.createdDate = dt;
    }

    @Override
    public Date getuDate() {
        return updatedDate;
    }

    @Override
    public void setuDate(Date dt) {
        this.updatedDate = dt;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ArtifactMapData{");
        sb.append("id='").append(id).append('\'');
        // The data value is replaced by the literal <skipped> and neither date is printed, so only
        // the id varies between outputs.
        sb.append(", data='").append("<skipped>").append('\'');
        sb.append('}');
        return sb.toString();
    }
}
