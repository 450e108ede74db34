/*
 * Holds one map artifact as a mutable bean: several id strings, user and tuner details, vehicle
 * and ROM version strings, status flags, dates, and attached config, data and package objects.
 * Fields are read and written through plain accessors with no validation, so callers may set them
 * in any order and must expect nulls. Identity rests on id alone, compared without regard to case
 * in both equals and hashCode. Six date fields carry Jackson formatting to a day-only string, and
 * toString gives a partial, readable dump.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class BaseArtifactMap implements Marker {
    /**
     * Package-private, like the seven fields after it, so classes in com.garmerel.data can read or
     * write it directly without the accessors; equals and hashCode depend on this field alone.
     */
    String id;
    String name;
    String desc;
    /**
     * When Jackson writes this field it becomes a yyyy-MM-dd string in the fixed EST zone, so the
     * time of day is dropped and an instant at 02:00 UTC shows as the previous day; the five other
     * annotated date fields behave the same way.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone="EST")
    Date createDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone="EST")
    Date updateDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone="EST")
    private Date cuDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone="EST")
    private Date csDate;
    String userId;
    boolean stock;
    boolean locked;
    private String version;
    private String tunerName;
    private String tunerId;
    /**
     * A Boolean rather than boolean, so it has a third, null state until set, while every
     * primitive flag here starts as false.
     */
    private Boolean opf;
    private String vin;
    private boolean fromDmeRead;
    private String softwareVersion;
    private String calibrationVersion;
    private String codingVersion;
    private String rom;
    private String romVersion;
    private boolean current;
    private String saveId;

    public enum ChecksumStatus {
        P,
        I,
        F,
        S,
        N,
        PI
    };

    /**
     * Null until setChecksumStatus is called; toString prints the constant's name, or null.
     */
    private ChecksumStatus checksumStatus;

    private String engineType;
    private String engineTypeExpanded;
    private String transmission;
    private boolean compPkg;
    private String mapRequestId;
    private boolean exportBlocked;
    private boolean allowImport;
    private boolean flashBlocked;
    private boolean rejected;
    private boolean published;
    private String otsMapId;
    private String refMapId;
    /**
     * Starts at 1 for every new instance, through either constructor, while every boolean field
     * starts false.
     */
    private int numCreditsRequired = 1;
    private boolean tamperRemoved;
    private boolean uifrm;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone="EST")
    private Date uifrmDt;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone="EST")
    private Date rmDate;
    private boolean patchLockDone;
    private String hash;
    /**
     * Has no JsonFormat annotation, unlike the six other date fields, so it follows the
     * serializer's default date handling rather than the yyyy-MM-dd pattern.
     */
    private Date lastFlashDt;
    private boolean obdUnlock;
    private String fullVehicleString;
    private ArtifactMapConfig mapConfig;
    private String mapConfigSaveId;
    private VehicleIdentification storedVid;
    private RomDetails mapPackage;
    private String originalMapId;

    public Boolean getOpf() {
        return opf;
    }

    public void setOpf(Boolean opf) {
        this.opf = opf;
    }

    public String getMapConfigSaveId() {
        return mapConfigSaveId;
    }

    public void setMapConfigSaveId(String mapConfigSaveId) {
        this.mapConfigSaveId = mapConfigSaveId;
    }

    public String getSaveId() {
        return saveId;
    }

    public void setSaveId(String saveId) {
        this.saveId = saveId;
    }

    public boolean isUifrm() {
        return uifrm;
    }

    public void setUifrm(boolean uifrm) {
        this.uifrm = uifrm;
    }

    public Date getUifrmDt() {
        return uifrmDt;
    }

    public void setUifrmDt(Date uifrmDt) {
        this.uifrmDt = uifrmDt;
    }

    /**
     * The accessor names differ from the field name, so bean tools that derive names from
     * accessors see this property as mp rather than mapPackage.
     */
    public RomDetails getMp() {
        return mapPackage;
    }

    public void setMp(RomDetails mapPackage) {
        this.mapPackage = mapPackage;
    }

    /**
     * Exposed as the bean property tRmDate, not rmDate, for tools that derive names from
     * accessors.
     */
    public Date gettRmDate() {
        return rmDate;
    }

    public void settRmDate(Date rmDate) {
        this.rmDate = rmDate;
    }

    public boolean isPatchLockDone() {
        return patchLockDone;
    }

    public void setPatchLockDone(boolean patchLockDone) {
        this.patchLockDone = patchLockDone;
    }

    private ArtifactMapData data;

    public Date getCsDate() {
        return csDate;
    }

    public void setCsDate(Date csDate) {
        this.csDate = csDate;
    }

    public String getOriginalMapId() {
        return originalMapId;
    }

    public void setOriginalMapId(String originalMapId) {
        this.originalMapId = originalMapId;
    }

    public VehicleIdentification getStoredVid() {
        return storedVid;
    }

    public void setStoredVid(VehicleIdentification storedVid) {
        this.storedVid = storedVid;
    }

    public ArtifactMapConfig getMapConfig() {
        return mapConfig;
    }

    public void setMapConfig(ArtifactMapConfig mapConfig) {
        this.mapConfig = mapConfig;
    }

    public String getFullVehicleString() {
        return fullVehicleString;
    }

    public void setFullVehicleString(String fullVehicleString) {
        this.fullVehicleString = fullVehicleString;
    }

    public boolean isObdUnlock() {
        return obdUnlock;
    }

    public void setObdUnlock(boolean obdUnlock) {
        this.obdUnlock = obdUnlock;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getEngineTypeExpanded() {
        return engineTypeExpanded;
    }

    public void setEngineTypeExpanded(String engineTypeExpanded) {
        this.engineTypeExpanded = engineTypeExpanded;
    }

    public boolean isTamperRemoved() {
        return tamperRemoved;
    }

    public void setTamperRemoved(boolean tamperRemoved) {
        this.tamperRemoved = tamperRemoved;
    }

    public boolean isAllowImport() {
        return allowImport;
    }

    public void setAllowImport(boolean allowImport) {
        this.allowImport = allowImport;
    }

    public int getNumCreditsRequired() {
        return numCreditsRequired;
    }

    public void setNumCreditsRequired(int numCreditsRequired) {
        this.numCreditsRequired = numCreditsRequired;
    }

    public String getRefMapId() {
        return refMapId;
    }

    public void setRefMapId(String refMapId) {
        this.refMapId = refMapId;
    }

    /**
     * Bean tools that read accessors see this property as fromDMERead, while the field is spelled
     * fromDmeRead.
     */
    public boolean isFromDMERead() {
        return fromDmeRead;
    }

    public void setFromDMERead(boolean fromDmeRead) {
        this.fromDmeRead = fromDmeRead;
    }

    public String getOtsMapId() {
        return otsMapId;
    }

    public void setOtsMapId(String otsMapId) {
        this.otsMapId = otsMapId;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public boolean isFlashBlocked() {
        return flashBlocked;
    }

    public void setFlashBlocked(boolean flashBlocked) {
        this.flashBlocked = flashBlocked;
    }

    public boolean isExportBlocked() {
        return exportBlocked;
    }

    public void setExportBlocked(boolean exportBlocked) {
        this.exportBlocked = exportBlocked;
    }

    public String getMapRequestId() {
        return mapRequestId;
    }

    public void setMapRequestId(String mapRequestId) {
        this.mapRequestId = mapRequestId;
    }

    public Date getLastFlashDt() {
        return lastFlashDt;
    }

    public void setLastFlashDt(Date lastFlashDt) {
        this.lastFlashDt = lastFlashDt;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Reads and writes updateDate under the accessor name uDate; toString also labels it uDate.
     */
    public Date getuDate() {
        return updateDate;
    }

    public void setuDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getCuDate() {
        return cuDate;
    }

    public void setCuDate(Date cuDate) {
        this.cuDate = cuDate;
    }

    /**
     * Leaves every field at its default except numCreditsRequired, which its initializer sets to
     * 1.
     */
    public BaseArtifactMap() {
    }

    /**
     * Private, so only code inside this class can call it; it sets name and desc and leaves every
     * other field at its default.
     */
    private BaseArtifactMap(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public ChecksumStatus getChecksumStatus() {
        return checksumStatus;
    }

    public void setChecksumStatus(ChecksumStatus checksumStatus) {
        this.checksumStatus = checksumStatus;
    }

    public String getCodingVersion() {
        return codingVersion;
    }

    public void setCodingVersion(String codingVersion) {
        this.codingVersion = codingVersion;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getCalibrationVersion() {
        return calibrationVersion;
    }

    public void setCalibrationVersion(String calibrationVersion) {
        this.calibrationVersion = calibrationVersion;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getTunerId() {
        return tunerId;
    }

    public void setTunerId(String tunerId) {
        this.tunerId = tunerId;
    }

    public String getTunerName() {
        return tunerName;
    }

    public void setTunerName(String tunerName) {
        this.tunerName = tunerName;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public boolean isStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Reads and writes createDate under the accessor name cDate, the same label toString uses.
     */
    public Date getcDate() {
        return createDate;
    }

    public void setcDate(Date createDate) {
        this.createDate = createDate;
    }

    public ArtifactMapData getData() {
        return data;
    }

    public void setData(ArtifactMapData data) {
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public boolean isCompPkg() {
        return compPkg;
    }

    public void setCompPkg(boolean compPkg) {
        this.compPkg = compPkg;
    }

    @Override
    public String toString() {
        // Starts with ArtifactMap{ rather than the class name and prints only part of the state;
        // for example hash, opf, mapConfig, storedVid and originalMapId are left out. String
        // values are wrapped in single quotes, so a null name prints as 'null'.
        final StringBuffer buffer = new StringBuffer("ArtifactMap{");
        buffer.append("id='").append(id).append('\'');
        buffer.append(", name='").append(name).append('\'');
        buffer.append(", desc='").append(desc).append('\'');
        buffer.append(", cDate=").append(createDate);
        buffer.append(", uDate=").append(updateDate);
        buffer.append(", userId='").append(userId).append('\'');
        buffer.append(", stock=").append(stock);
        buffer.append(", locked=").append(locked);
        buffer.append(", version='").append(version).append('\'');
        buffer.append(", tunerName='").append(tunerName).append('\'');
        buffer.append(", tunerId='").append(tunerId).append('\'');
        buffer.append(", vin='").append(vin).append('\'');
        buffer.append(", fromDMERead=").append(fromDmeRead);
        buffer.append(", softwareVersion='").append(softwareVersion).append('\'');
        buffer.append(", calibrationVersion='").append(calibrationVersion).append('\'');
        buffer.append(", codingVersion='").append(codingVersion).append('\'');
        buffer.append(", rom='").append(rom).append('\'');
        buffer.append(", romVersion='").append(romVersion).append('\'');
        buffer.append(", current=").append(current);
        buffer.append(", checksumStatus=").append(checksumStatus);
        buffer.append(", engineType='").append(engineType).append('\'');
        buffer.append(", transmission='").append(transmission).append('\'');
        buffer.append(", compPkg=").append(compPkg);
        buffer.append(", mapRequestId='").append(mapRequestId).append('\'');
        buffer.append(", exportBlocked=").append(exportBlocked);
        buffer.append(", flashBlocked=").append(flashBlocked);
        buffer.append(", rejected=").append(rejected);
        buffer.append(", published=").append(published);
        buffer.append(", otsMapId='").append(otsMapId).append('\'');
        buffer.append(", refMapId='").append(refMapId).append('\'');
        buffer.append(", numCreditsRequired=").append(numCreditsRequired);
        // A fixed placeholder: the contents of data are never appended, whatever it holds.
        buffer.append(", data=[]");
        buffer.append(", lastFlashDt=").append(lastFlashDt);
        buffer.append('}');
        return buffer.toString();
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof accepts subclass instances and rejects null. StringUtils.equalsIgnoreCase
        // makes ids abc and ABC match and treats two null ids as equal, while a null id never
        // matches a non-null one.
        if ((o instanceof BaseArtifactMap)) {
            return StringUtils.equalsIgnoreCase(((BaseArtifactMap)o).getId(), this.getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT gives ids that differ only in case, such as ABC and abc,
        // the same hash, in step with equals; a null id yields Objects.hashCode(null), which is 0.
        return Objects.hashCode(StringUtils.lowerCase(getId(), Locale.ROOT));
    }
}
