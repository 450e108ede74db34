/*
 * Identifies a module's firmware through five id strings, of which only the calibration, software
 * and bootloader ids take part in equals, hashCode and isValid. hardwareId and codingId are
 * carried and printed but never compared.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VehicleIdentification {

    private String bootloaderId;

    private String hardwareId;

    private String softwareId;

    private String calibrationId;

    private String codingId;


    public String getBootloaderId() {
        return bootloaderId;
    }

    public void setBootloaderId(String bootloaderId) {
        this.bootloaderId = bootloaderId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public String getCalibrationId() {
        return calibrationId;
    }

    public void setCalibrationId(String calibrationId) {
        this.calibrationId = calibrationId;
    }

    public String getCodingId() {
        return codingId;
    }

    public void setCodingId(String codingId) {
        this.codingId = codingId;
    }

    /**
     * Compares calibration ID, software ID and bootloader ID, ignoring case.
     *
     * @param o other object
     * @return true if this is equal
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof VehicleIdentification)) {
            return false;
        }
        final VehicleIdentification b = (VehicleIdentification) o;
        // Each pair uses a null-safe, case-insensitive comparison, so two nulls match and a1
        // equals A1, while a null argument fails the instanceof check and yields false.
        if (StringUtils.equalsIgnoreCase(calibrationId, b.calibrationId)
                && StringUtils.equalsIgnoreCase(softwareId, b.softwareId)
                && StringUtils.equalsIgnoreCase(bootloaderId, b.bootloaderId)) {
            return true;
        }
        return false;
    }


    /**
     * JsonIgnore keeps isValid from being written as a valid property in JSON output.
     */
    @JsonIgnore
    public boolean isValid() {
        // isNotEmpty treats both null and "" as missing, so an identification with calibration and
        // software ids but an empty bootloaderId is invalid; hardwareId and codingId are not
        // required.
        if (StringUtils.isNotEmpty(calibrationId)
                && StringUtils.isNotEmpty(softwareId)
                && StringUtils.isNotEmpty(bootloaderId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercases each of the three compared ids with Locale.ROOT before hashing, so objects
        // that are equal under the case-insensitive equals, such as calibrationId a1 and A1, get
        // the same hash regardless of the default locale's case rules.
        return new HashCodeBuilder().append(StringUtils.lowerCase(calibrationId, Locale.ROOT))
                .append(StringUtils.lowerCase(softwareId, Locale.ROOT)).append(StringUtils.lowerCase(bootloaderId, Locale.ROOT)).toHashCode();
    }


    @Override
    @JsonIgnore
    public String toString() {
        final StringBuilder sb = new StringBuilder("VehicleIdentification{");
        sb.append("bootloaderId='").append(bootloaderId).append('\'');
        sb.append(", hardwareId='").append(hardwareId).append('\'');
        sb.append(", softwareId='").append(softwareId).append('\'');
        sb.append(", calibrationId='").append(calibrationId).append('\'');
        sb.append(", codingId='").append(codingId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
