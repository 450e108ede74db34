/*
 * Carries the report for a finished download: an id, elapsed time, agent version and OS, a
 * message, and separate outcomes for the download and for coding. It reuses DownloadRequest.Type
 * for the kind of download, so the isUnlock, isCoding, isRelock and isEGS checks apply to it too.
 * Accessors are plain, with no validation; object fields stay null and numeric ones zero until
 * set.
 */
package com.garmerel.data;

public class DownloadDone {
    private String id;
    private long timeElapsed;
    private String agentVersion;
    private String agentOS;
    private String agentOSVersion;
    private String msg;
    private Status status;
    /**
     * Uses the same Status enum as status, so the coding result takes the same five values but is
     * recorded independently of the download result.
     */
    private Status codingStatus;
    private DownloadRequest.Type type;
    private boolean recodeNeeded;
    /**
     * A signed Java byte, so values above 127 read back negative; 0xF0 is stored as -16.
     */
    private byte ecu;
    private DownloadStatus downloadProgress;

    public enum Status {
        SUCCESS,
        ERROR,
        ERROR_BEFORE_START,
        VIN_MISMATCH,
        NO_CONN
    }

    public byte getEcu() {
        return ecu;
    }

    public void setEcu(byte ecu) {
        this.ecu = ecu;
    }

    public String getId() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed( long timeElapsed ) {
        this.timeElapsed = timeElapsed;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion( String agentVersion ) {
        this.agentVersion = agentVersion;
    }

    public String getAgentOS() {
        return agentOS;
    }

    public void setAgentOS( String agentOS ) {
        this.agentOS = agentOS;
    }

    public String getAgentOSVersion() {
        return agentOSVersion;
    }

    public void setAgentOSVersion( String agentOSVersion ) {
        this.agentOSVersion = agentOSVersion;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg( String msg ) {
        this.msg = msg;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus( Status status ) {
        this.status = status;
    }

    public Status getCodingStatus() {
        return codingStatus;
    }

    public void setCodingStatus( Status codingStatus ) {
        this.codingStatus = codingStatus;
    }

    public DownloadRequest.Type getType() {
        return type;
    }

    public void setType( DownloadRequest.Type type ) {
        this.type = type;
    }

    public boolean isRecodeNeeded() {
        return recodeNeeded;
    }

    public void setRecodeNeeded( boolean recodeNeeded ) {
        this.recodeNeeded = recodeNeeded;
    }

    public DownloadStatus getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress( DownloadStatus downloadProgress ) {
        this.downloadProgress = downloadProgress;
    }
}
