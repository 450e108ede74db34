package com.garmerel.data;

import java.util.List;

/**
 * Diagnostic request sent by the client or built by the poller: what to do (type), which channels
 * to stream or log, the units, and the map the session belongs to.
 */
public class DiagRequest extends UnitPreferences {
    private DiagRequestType diagRequestType;
    private List<ChannelDefinition> channelList;
    private String requestId;
    private String userId;
    private String mapId;
    private String mapName;
    private boolean autolog;
    private boolean autostart;
    private int autologThres;

    public DiagRequestType getDiagRequestType() {
        return diagRequestType;
    }

    public void setDiagRequestType(DiagRequestType diagRequestType) {
        this.diagRequestType = diagRequestType;
    }

    public List<ChannelDefinition> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelDefinition> channelList) {
        this.channelList = channelList;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public boolean isAutolog() {
        return autolog;
    }

    public void setAutolog(boolean autolog) {
        this.autolog = autolog;
    }

    public boolean isAutostart() {
        return autostart;
    }

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    public int getAutologThres() {
        return autologThres;
    }

    public void setAutologThres(int autologThres) {
        this.autologThres = autologThres;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DiagRequest{");
        sb.append("diagRequestType=").append(diagRequestType);
        sb.append(", requestId='").append(requestId).append('\'');
        sb.append(", mapId='").append(mapId).append('\'');
        sb.append(", mapName='").append(mapName).append('\'');
        sb.append(", units=").append(getUnits());
        sb.append(", pressurePreference=").append(getPressurePreference());
        sb.append(", autolog=").append(autolog);
        sb.append(", autostart=").append(autostart);
        sb.append(", autologThres=").append(autologThres);
        sb.append(", channels=").append(channelList == null ? 0 : channelList.size());
        sb.append('}');
        return sb.toString();
    }
}
