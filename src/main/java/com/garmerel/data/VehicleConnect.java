/*
 * Groups a vin, a proxy port and an AgentProfile into one connect message; proxyPort is an int, so
 * an unset port reads as 0 rather than null.
 */
package com.garmerel.data;

public class VehicleConnect {

    private String vin;

    private int proxyPort;

    private AgentProfile agentProfile;

    public AgentProfile getAgentProfile() {
        return agentProfile;
    }

    public void setAgentProfile(AgentProfile agentProfile) {
        this.agentProfile = agentProfile;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("VehicleConnect{");
        sb.append("vin='").append(vin).append('\'');
        sb.append(", proxyPort=").append(proxyPort);
        // Delegates to AgentProfile.toString, so the output includes every field that profile
        // prints, and a missing profile shows as agentProfile=null.
        sb.append(", agentProfile=").append(agentProfile);
        sb.append('}');
        return sb.toString();
    }
}
