package com.garmerel.data;

/**
 * Asks the agent to download or flash a map. data holds the deflated map JSON as Base64; when it
 * is empty the map is looked up locally by id.
 */
public class UpdateRequest {
    private DownloadRequest.Type type;
    private String data;
    private String id;
    private boolean forceUpdate;

    public DownloadRequest.Type getType() {
        return type;
    }

    public void setType(DownloadRequest.Type type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UpdateRequest{");
        sb.append("type=").append(type);
        sb.append(", id='").append(id).append('\'');
        sb.append(", forceUpdate=").append(forceUpdate);
        sb.append('}');
        return sb.toString();
    }
}
