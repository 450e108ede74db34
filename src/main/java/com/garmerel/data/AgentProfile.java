/*
 * Holds the hardware, operating system, network and runtime details of one agent as a mutable bean
 * whose fields are set one at a time through setters. Nearly every field is a String, so figures
 * such as memory sizes are kept as text and never parsed here. The only list is ips, and the two
 * state fields are enums nested in ExhaustFlapRequest and ActiveSoundRequest. Nothing is checked
 * or defaulted, so each field stays null until its setter runs. VehicleConnect and
 * VehicleDisconnect each carry one instance, and toString renders the whole profile as a single
 * line of text.
 */
package com.garmerel.data;

import java.util.List;

/**
 * Agent profile details
 */
public class AgentProfile {

    /**
     * Vehicle Identifier number (VIN)
     */
    private String vin;

    /**
     * Agent type
     */
    private String type;

    /**
     * Device Identifier
     */
    private String deviceId;

    /**
     * CPU Info - Revision
     */
    private String cpuRevision;

    /**
     * CPU Info - Arch
     */
    private String cpuArch;

    /**
     * CPU Info - Part
     */
    private String cpuPart;

    /**
     * CPU Info - Model
     */
    private String cpuModel;

    /**
     * CPU Info - Processor
     */
    private String proc;

    /**
     * Hardware Revision
     */
    private String hardwareRev;

    /**
     * Board Type
     */
    private String boardType;

    /**
     * Total Memory
     */
    private String totalMemory;

    /**
     * Used Memory
     */
    private String usedMemory;

    /**
     * Free Memory
     */
    private String freeMemory;

    /**
     * Shared Memory
     */
    private String sharedMemory;

    /**
     * Mem Buffers
     */
    private String memBuffers;

    /**
     * Cached buffers
     */
    private String cachedBuf;

    /**
     * OS Name
     */
    private String osName;

    /**
     * OS Version
     */
    private String osVer;

    /**
     * OS Architecture
     */
    private String osArch;

    /**
     * OS Firmware Build
     */
    private String osFirmwareBuild;

    /**
     * OS Firmware build date
     */
    private String osFirmwareBuildDt;

    /**
     * Network data - hostname
     */
    private String hostname;

    /**
     * Network data - IP addresses
     */
    private String ipAddresses;

    /**
     * Network data - agent IP address
     */
    private String ipAddress;

    /**
     * Network data - Domain Name Server (DNS)
     */
    private String dnsServer;

    /**
     * List of IP addresses.
     */
    private List<String> ips;

    /**
     * State of the exhaust flap.
     */
    private ExhaustFlapRequest.ExhaustFlapState exhaustFlapState;

    /**
     * State of the activesound.
     */
    private ActiveSoundRequest.ActiveSoundState activeSoundState;

    /**
     * Channels selected for logging.
     */
    private String logChannels;

    /**
     * Channels selected for the dashboard.
     */
    private String dashChannels;

    /**
     * Agent version.
     */
    private String agentVersion;

    /**
     * Agent version.
     *
     * @return agent version
     */
    public String getAgentVersion() {
        // Returns null until setAgentVersion is called, and toString leaves this field out, so the
        // version is visible only through this getter.
        return agentVersion;
    }

    /**
     * Agent version.
     *
     * @param agentVersion agent version
     */
    public void setAgentVersion(final String agentVersion) {
        this.agentVersion = agentVersion;
    }

    /**
     * Null when never set, so callers comparing it with an ExhaustFlapState constant should put
     * the constant first or check for null.
     */
    public ExhaustFlapRequest.ExhaustFlapState getExhaustFlapState() {
        return exhaustFlapState;
    }

    /**
     * Accepts any value of the nested enum, including null, and nothing here checks it against
     * activeSoundState or any other field.
     */
    public void setExhaustFlapState(ExhaustFlapRequest.ExhaustFlapState exhaustFlapState) {
        this.exhaustFlapState = exhaustFlapState;
    }

    /**
     * Follows the same null rule as the exhaust flap state: a profile built without calling the
     * setter reports null here.
     */
    public ActiveSoundRequest.ActiveSoundState getActiveSoundState() {
        return activeSoundState;
    }

    public void setActiveSoundState(ActiveSoundRequest.ActiveSoundState activeSoundState) {
        this.activeSoundState = activeSoundState;
    }

    /**
     * Kept as one opaque String that this class neither splits nor validates, so its format is
     * whatever the setter was given.
     */
    public String getLogChannels() {
        return logChannels;
    }

    public void setLogChannels(String logChannels) {
        this.logChannels = logChannels;
    }

    /**
     * Independent of logChannels, so setting one never changes the other, and a channel may appear
     * in either, both or neither.
     */
    public String getDashChannels() {
        return dashChannels;
    }

    public void setDashChannels(String dashChannels) {
        this.dashChannels = dashChannels;
    }

    /**
     * This vin is separate from the vin carried by VehicleConnect, and nothing in this class keeps
     * the two in step.
     */
    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * ipAddress holds one address as text, while ipAddresses (also text) and ips (a list) are two
     * further, separately set fields; no code here derives any of the three from another.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCpuRevision() {
        return cpuRevision;
    }

    public void setCpuRevision(String cpuRevision) {
        this.cpuRevision = cpuRevision;
    }

    public String getCpuArch() {
        return cpuArch;
    }

    public void setCpuArch(String cpuArch) {
        this.cpuArch = cpuArch;
    }

    public String getCpuPart() {
        return cpuPart;
    }

    public void setCpuPart(String cpuPart) {
        this.cpuPart = cpuPart;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getProc() {
        return proc;
    }

    public void setProc(String proc) {
        this.proc = proc;
    }

    public String getHardwareRev() {
        return hardwareRev;
    }

    public void setHardwareRev(String hardwareRev) {
        this.hardwareRev = hardwareRev;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    /**
     * Memory figures are stored exactly as given, with no unit attached, so totalMemory is never
     * checked against usedMemory plus freeMemory.
     */
    public String getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public String getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(String usedMemory) {
        this.usedMemory = usedMemory;
    }

    public String getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public String getSharedMemory() {
        return sharedMemory;
    }

    public void setSharedMemory(String sharedMemory) {
        this.sharedMemory = sharedMemory;
    }

    public String getMemBuffers() {
        return memBuffers;
    }

    public void setMemBuffers(String memBuffers) {
        this.memBuffers = memBuffers;
    }

    public String getCachedBuf() {
        return cachedBuf;
    }

    public void setCachedBuf(String cachedBuf) {
        this.cachedBuf = cachedBuf;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    public String getOsFirmwareBuild() {
        return osFirmwareBuild;
    }

    public void setOsFirmwareBuild(String osFirmwareBuild) {
        this.osFirmwareBuild = osFirmwareBuild;
    }

    /**
     * The firmware build date is a String rather than a Date, so it is neither parsed nor
     * reformatted, and toString prints it verbatim inside quotes.
     */
    public String getOsFirmwareBuildDt() {
        return osFirmwareBuildDt;
    }

    public void setOsFirmwareBuildDt(String osFirmwareBuildDt) {
        this.osFirmwareBuildDt = osFirmwareBuildDt;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIpAddresses() {
        return ipAddresses;
    }

    public void setIpAddresses(String ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    /**
     * Returns the stored list itself, so adding to or clearing the returned list changes this
     * profile's ips.
     */
    public List<String> getIps() {
        return ips;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and accepts null, in which case
     * toString prints ips=null.
     */
    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    @Override
    public String toString() {
        // Builds name='value' pairs in field order, and a null field comes out as the word null
        // inside the quotes, for example vin='null'.
        final StringBuffer sb = new StringBuffer("AgentProfile{");
        sb.append("vin='").append(vin).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", cpuRevision='").append(cpuRevision).append('\'');
        sb.append(", cpuArch='").append(cpuArch).append('\'');
        sb.append(", cpuPart='").append(cpuPart).append('\'');
        sb.append(", cpuModel='").append(cpuModel).append('\'');
        sb.append(", proc='").append(proc).append('\'');
        sb.append(", hardwareRev='").append(hardwareRev).append('\'');
        sb.append(", boardType='").append(boardType).append('\'');
        sb.append(", totalMemory='").append(totalMemory).append('\'');
        sb.append(", usedMemory='").append(usedMemory).append('\'');
        sb.append(", freeMemory='").append(freeMemory).append('\'');
        sb.append(", sharedMemory='").append(sharedMemory).append('\'');
        sb.append(", memBuffers='").append(memBuffers).append('\'');
        sb.append(", cachedBuf='").append(cachedBuf).append('\'');
        sb.append(", osName='").append(osName).append('\'');
        sb.append(", osVer='").append(osVer).append('\'');
        sb.append(", osArch='").append(osArch).append('\'');
        sb.append(", osFirmwareBuild='").append(osFirmwareBuild).append('\'');
        sb.append(", osFirmwareBuildDt='").append(osFirmwareBuildDt).append('\'');
        sb.append(", hostname='").append(hostname).append('\'');
        sb.append(", ipAddresses='").append(ipAddresses).append('\'');
        sb.append(", ipAddress='").append(ipAddress).append('\'');
        sb.append(", dnsServer='").append(dnsServer).append('\'');
        // The list is appended without quotes, so its own toString shows, for example, [a, b] for
        // two entries; the two enum states below are likewise unquoted.
        sb.append(", ips=").append(ips);
        sb.append(", exhaustFlapState=").append(exhaustFlapState);
        sb.append(", activeSoundState=").append(activeSoundState);
        sb.append(", logChannels='").append(logChannels).append('\'');
        sb.append(", dashChannels='").append(dashChannels).append('\'');
        // agentVersion has no entry, so two profiles that differ only in version produce the same
        // string.
        sb.append('}');
        return sb.toString();
    }
}
