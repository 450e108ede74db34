/*
 * Records the flash-related state of one vehicle. This covers a flash counter, the last flash date
 * and type, and the last map id and name for both the main and the EGS module. It also holds
 * success, recovery, recode and sync flags, coding data, lock and unlock dates, and four
 * VehicleIdentification snapshots. Jackson reads and writes it under short property names and
 * skips unknown keys, so Java field names and JSON keys differ. equals, hashCode and toString are
 * all reflection-based, so any field added later automatically joins equality, hashing and output.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * ignoreUnknown lets JSON with extra keys load without error, and the values under those keys are
 * simply discarded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleFlashState {

    /**
     * Each JsonProperty key is the name used in JSON, so renaming one means JSON written under the
     * old key no longer fills the field, and ignoreUnknown hides that silently.
     */
    @JsonProperty("v")
    private String vin;

    @JsonProperty("fc")
    private int flashCounter;

    /**
     * Starts true, so a new state, or JSON that lacks the ns key, counts as needing sync until it
     * is set to false.
     */
    @JsonProperty("ns")
    private boolean needsSync = true;

    @JsonProperty("lmdt")
    private Date lastFlashDate;

    @JsonProperty("lmid")
    private String lastMapId;

    @JsonProperty("lmn")
    private String lastMapName;

    @JsonProperty("lmidEgs")
    private String lastMapIdEgs;

    @JsonProperty("lmnEgs")
    private String lastMapNameEgs;

    @JsonProperty("dtbts")
    private String dtBts;

    @JsonProperty("cd")
    private CodingData codingData;

    // Identification of the EGS module:
    @JsonProperty("vidEgs")
    private VehicleIdentification egsIdentification;

    @JsonProperty("vid")
    private VehicleIdentification vehicleIdentification;

    /**
     * vid, vidFact and vidAct are three independent snapshots; nothing here copies one into
     * another, so each must be set through its own setter.
     */
    @JsonProperty("vidFact")
    private VehicleIdentification vehicleIdentificationFactory;

    @JsonProperty("vidAct")
    private VehicleIdentification vehicleIdentificationAtActivation;

    /**
     * Like lastFlashSuccessEgs below, this defaults to true, so a vehicle with no recorded flash
     * reads as successful rather than failed.
     */
    @JsonProperty("fStat")
    private boolean lastFlashSuccess = true;

    @JsonProperty("nr")
    private boolean needsRecovery;

    @JsonProperty("fids")
    private boolean forceIds;

    @JsonProperty("nrc")
    private boolean needsRecode;

    /**
     * An enum nested in DownloadRequest, stored under the lft key, and null until a flash type is
     * recorded.
     */
    @JsonProperty("lft")
    private DownloadRequest.Type lastFlashType;

    @JsonProperty("fStatEgs")
    private boolean lastFlashSuccessEgs = true;

    /**
     * unlockDone and unlockDoneDate are separate fields, so setting the flag leaves the date
     * unchanged; lockDoneDate is likewise independent.
     */
    @JsonProperty("ud")
    private boolean unlockDone;

    @JsonProperty("udd")
    private Date unlockDoneDate;

    @JsonProperty("ldd")
    private Date lockDoneDate;

    /**
     * A Boolean object rather than a primitive, so it has three states: true, false, and null when
     * never set or absent from the JSON.
     */
    @JsonProperty("vl")
    private Boolean vl;

    @JsonProperty("dmet")
    private String dmeType;

    @JsonProperty("uif")
    private String uif;

    @JsonProperty("btldid")
    private String btldid;

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    public boolean isForceIds() {
        return forceIds;
    }

    public void setForceIds(boolean forceIds) {
        this.forceIds = forceIds;
    }

    public boolean isNeedsRecode() {
        return needsRecode;
    }

    public void setNeedsRecode(boolean needsRecode) {
        this.needsRecode = needsRecode;
    }

    public String getLastMapIdEgs() {
        return lastMapIdEgs;
    }

    public void setLastMapIdEgs(String lastMapIdEgs) {
        this.lastMapIdEgs = lastMapIdEgs;
    }

    public String getLastMapNameEgs() {
        return lastMapNameEgs;
    }

    public void setLastMapNameEgs(String lastMapNameEgs) {
        this.lastMapNameEgs = lastMapNameEgs;
    }

    public boolean isLastFlashSuccessEgs() {
        return lastFlashSuccessEgs;
    }

    public void setLastFlashSuccessEgs(boolean lastFlashSuccessEgs) {
        this.lastFlashSuccessEgs = lastFlashSuccessEgs;
    }

    public VehicleIdentification getEgsIdentification() {
        return egsIdentification;
    }

    public void setEgsIdentification(VehicleIdentification egsIdentification) {
        this.egsIdentification = egsIdentification;
    }

    public VehicleIdentification getVehicleIdentificationAtActivation() {
        return vehicleIdentificationAtActivation;
    }

    public void setVehicleIdentificationAtActivation(VehicleIdentification vehicleIdentificationAtActivation) {
        this.vehicleIdentificationAtActivation = vehicleIdentificationAtActivation;
    }

    public String getLastMapName() {
        return lastMapName;
    }

    public void setLastMapName(String lastMapName) {
        this.lastMapName = lastMapName;
    }

    public boolean isNeedsRecovery() {
        return needsRecovery;
    }

    public void setNeedsRecovery(boolean needsRecovery) {
        this.needsRecovery = needsRecovery;
    }

    public String getBtldid() {
        return btldid;
    }

    public void setBtldid(String btldid) {
        this.btldid = btldid;
    }

    public String getUif() {
        return uif;
    }

    public void setUif(String uif) {
        this.uif = uif;
    }

    public Boolean getVl() {
        return vl;
    }

    public String getDmeType() {
        return dmeType;
    }

    public void setDmeType(String dmeType) {
        this.dmeType = dmeType;
    }

    /**
     * Returns the same field as getVl, and as a public getter it is also seen by Jackson as a
     * separate property named vehicleLicenseFlag when writing JSON.
     */
    public final Boolean getVehicleLicenseFlag() {
        return vl;
    }

    public void setVl(Boolean vl) {
        this.vl = vl;
    }

    public Date getLockDoneDate() {
        return lockDoneDate;
    }

    public void setLockDoneDate(Date lockDoneDate) {
        this.lockDoneDate = lockDoneDate;
    }

    public Date getUnlockDoneDate() {
        return unlockDoneDate;
    }

    public void setUnlockDoneDate(Date unlockDoneDate) {
        this.unlockDoneDate = unlockDoneDate;
    }

    public boolean isUnlockDone() {
        return unlockDone;
    }

    public void setUnlockDone(boolean unlockDone) {
        this.unlockDone = unlockDone;
    }

    public DownloadRequest.Type getLastFlashType() {
        return lastFlashType;
    }

    public void setLastFlashType(DownloadRequest.Type lastFlashType) {
        this.lastFlashType = lastFlashType;
    }

    public boolean isLastFlashSuccess() {
        return lastFlashSuccess;
    }

    public void setLastFlashSuccess(boolean lastFlashSuccess) {
        this.lastFlashSuccess = lastFlashSuccess;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getFlashCounter() {
        return flashCounter;
    }

    public void setFlashCounter(int flashCounter) {
        this.flashCounter = flashCounter;
    }

    public Date getLastFlashDate() {
        return lastFlashDate;
    }

    public void setLastFlashDate(Date lastFlashDate) {
        this.lastFlashDate = lastFlashDate;
    }

    public String getLastMapId() {
        return lastMapId;
    }

    public void setLastMapId(String lastMapId) {
        this.lastMapId = lastMapId;
    }

    public String getDtBts() {
        return dtBts;
    }

    public void setDtBts(String dtBts) {
        this.dtBts = dtBts;
    }

    public CodingData getCodingData() {
        return codingData;
    }

    public void setCodingData(CodingData codingData) {
        this.codingData = codingData;
    }

    public VehicleIdentification getVehicleIdentification() {
        return vehicleIdentification;
    }

    public void setVehicleIdentification(VehicleIdentification vehicleIdentification) {
        this.vehicleIdentification = vehicleIdentification;
    }

    public VehicleIdentification getVehicleIdentificationFactory() {
        return vehicleIdentificationFactory;
    }

    public void setVehicleIdentificationFactory(VehicleIdentification vehicleIdentificationFactory) {
        this.vehicleIdentificationFactory = vehicleIdentificationFactory;
    }

    @Override
    public int hashCode() {
        // Hashes every non-static, non-transient field through that field's own hashCode, so
        // VehicleIdentification fields contribute their case-insensitive hash and stay consistent
        // with equals below.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every field by reflection, and nested VehicleIdentification values use their
        // own equals, so two states whose vid differs only in hardwareId or in letter case still
        // compare equal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    @JsonIgnore
    public String toString() {
        // Lists every field under its Java name rather than its short JSON key, for example
        // vin=... instead of v=..., and nested identifications print through their own toString.
        return ReflectionToStringBuilder.toString(this);
    }
}
