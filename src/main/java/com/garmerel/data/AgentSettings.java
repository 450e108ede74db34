package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Agent configuration returned by the server's /ac call for a vehicle: the stored vehicle data,
 * the recode host for the tunnel and the default logging settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentSettings extends UnitPreferences {
    private VehicleFlashState vd;
    private String recoderHost;
    private List<ChannelDefinition> channelList;
    private boolean autolog;
    private int autologThres;
    private boolean autostart;

    public VehicleFlashState getVd() {
        return vd;
    }

    public void setVd(VehicleFlashState vd) {
        this.vd = vd;
    }

    public String getRecoderHost() {
        return recoderHost;
    }

    public void setRecoderHost(String recoderHost) {
        this.recoderHost = recoderHost;
    }

    public List<ChannelDefinition> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelDefinition> channelList) {
        this.channelList = channelList;
    }

    public boolean isAutolog() {
        return autolog;
    }

    public void setAutolog(boolean autolog) {
        this.autolog = autolog;
    }

    public int getAutologThres() {
        return autologThres;
    }

    public void setAutologThres(int autologThres) {
        this.autologThres = autologThres;
    }

    public boolean isAutostart() {
        return autostart;
    }

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AgentSettings{");
        sb.append("vd=").append(vd);
        sb.append(", recoderHost='").append(recoderHost).append('\'');
        sb.append(", autolog=").append(autolog);
        sb.append(", autologThres=").append(autologThres);
        sb.append(", autostart=").append(autostart);
        sb.append(", units=").append(getUnits());
        sb.append(", pressurePreference=").append(getPressurePreference());
        sb.append(", channels=").append(channelList == null ? 0 : channelList.size());
        sb.append('}');
        return sb.toString();
    }
}
