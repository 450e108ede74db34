/*
 * Describes a ROM and its vehicle as plain strings: rom and currentRom names and versions, model,
 * engine, DME type, project, transmission, country and several version strings. Two Boolean fields
 * can also be null. Four checks marked @JsonIgnore hand dmeType to DMEType.toDMEType on every call
 * and report family and byte-order flags from the result. isCompPackage derives its flag from
 * fullVehicleString. None of these derived answers is stored, so changing dmeType or
 * fullVehicleString changes them at once.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang.StringUtils;

public class RomDetails {
    private String rom;
    private String romVersion;
    /**
     * A Boolean wrapper, so this flag can be null as well as true or false. Callers that unbox it
     * must handle null first.
     */
    private Boolean specialZeroROM;
    private String vehicleModel;
    private String vehicleModelLabel;
    private String engineType;
    private String engineTypeFull;
    /**
     * The only input to the four DMEType checks below; it is passed straight to DMEType.toDMEType.
     */
    private String dmeType;
    private String vehicleInfo;
    private String project;
    /**
     * The only field read by isCompPackage.
     */
    private String fullVehicleString;
    private String transmission;
    private String country;
    private String softwareVersion;
    private String calibrationVersion;
    private String codingVersion;
    private String bootmodeVersion;
    private String fullVersion;
    private String fullCurrentVersion;
    private String currentRom;
    private String currentRomVersion;
    /**
     * Like specialZeroROM, this wrapper can hold null.
     */
    private Boolean dualDME;

    @JsonIgnore
    public boolean isMG1() {
        return DMEType.toDMEType(dmeType).isMG1();
    }

    /**
     * Uses the same conversion as isMG1 but asks for the Aurix variant. Each check makes its own
     * conversion call.
     */
    @JsonIgnore
    public boolean isMG1Aurix() {
        return DMEType.toDMEType(dmeType).isMG1Aurix();
    }

    /**
     * Reports byte order from the converted type and keeps no state of its own.
     */
    @JsonIgnore
    public boolean isBigEndian() {
        return DMEType.toDMEType(dmeType).isBigEndian();
    }

    /**
     * The last of the four DMEType checks, and also hidden from JSON.
     */
    @JsonIgnore
    public boolean isMEVD172() {
        return DMEType.toDMEType(dmeType).isMEVD172();
    }

    public boolean isCompPackage() {
        if (StringUtils.containsIgnoreCase(fullVehicleString, "Comp")) {
            return true;
        } else {
            return false;
        }
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public Boolean getSpecialZeroROM() {
        return specialZeroROM;
    }

    public void setSpecialZeroROM(Boolean specialZeroROM) {
        this.specialZeroROM = specialZeroROM;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleModelLabel() {
        return vehicleModelLabel;
    }

    public void setVehicleModelLabel(String vehicleModelLabel) {
        this.vehicleModelLabel = vehicleModelLabel;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getEngineTypeFull() {
        return engineTypeFull;
    }

    public void setEngineTypeFull(String engineTypeFull) {
        this.engineTypeFull = engineTypeFull;
    }

    public String getDmeType() {
        return dmeType;
    }

    public void setDmeType(String dmeType) {
        this.dmeType = dmeType;
    }

    public String getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getFullVehicleString() {
        return fullVehicleString;
    }

    public void setFullVehicleString(String fullVehicleString) {
        this.fullVehicleString = fullVehicleString;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getCodingVersion() {
        return codingVersion;
    }

    public void setCodingVersion(String codingVersion) {
        this.codingVersion = codingVersion;
    }

    public String getBootmodeVersion() {
        return bootmodeVersion;
    }

    public void setBootmodeVersion(String bootmodeVersion) {
        this.bootmodeVersion = bootmodeVersion;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    public String getFullCurrentVersion() {
        return fullCurrentVersion;
    }

    public void setFullCurrentVersion(String fullCurrentVersion) {
        this.fullCurrentVersion = fullCurrentVersion;
    }

    public String getCurrentRom() {
        return currentRom;
    }

    public void setCurrentRom(String currentRom) {
        this.currentRom = currentRom;
    }

    public String getCurrentRomVersion() {
        return currentRomVersion;
    }

    public void setCurrentRomVersion(String currentRomVersion) {
        this.currentRomVersion = currentRomVersion;
    }

    public Boolean getDualDME() {
        return dualDME;
    }

    public void setDualDME(Boolean dualDME) {
        this.dualDME = dualDME;
    }

}
