/*
 * Wraps only an AgentProfile as a disconnect message, and toString delegates to that profile,
 * printing agentProfile=null when none was set.
 */
package com.garmerel.data;

public class VehicleDisconnect {

    private AgentProfile agentProfile;

    public AgentProfile getAgentProfile() {
        return agentProfile;
    }

    public void setAgentProfile(AgentProfile agentProfile) {
        this.agentProfile = agentProfile;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("VehicleDisconnect{");
        sb.append("agentProfile=").append(agentProfile);
        sb.append('}');
        return sb.toString();
    }
}
