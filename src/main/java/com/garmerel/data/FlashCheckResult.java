/*
 * Reports the outcome of a flash check as a success flag, three file names labelled btld, swfl and
 * swflk, and a list of matching swfk File objects.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.List;

public class FlashCheckResult {

    private boolean success;

    private String btldFileName;

    private String swflFileName;

    private String swflkFileName;

    /**
     * JsonIgnore keeps this File list out of JSON in both directions, so it lives only on the
     * in-memory object and reads back as null after a JSON round trip.
     */
    @JsonIgnore
    private List<File> matchingSwfks;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getBtldFileName() {
        return btldFileName;
    }

    public void setBtldFileName(String btldFileName) {
        this.btldFileName = btldFileName;
    }

    public String getSwflFileName() {
        return swflFileName;
    }

    public void setSwflFileName(String swflFileName) {
        this.swflFileName = swflFileName;
    }

    public String getSwflkFileName() {
        return swflkFileName;
    }

    public void setSwflkFileName(String swflkFileName) {
        this.swflkFileName = swflkFileName;
    }

    public List<File> getMatchingSwfks() {
        return matchingSwfks;
    }

    public void setMatchingSwfks(List<File> matchingSwfks) {
        this.matchingSwfks = matchingSwfks;
    }
}
