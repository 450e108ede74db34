/*
 * Collects what is known about one control unit: a one-byte identifier, a vehicle identification
 * object and three separate lists of flash blocks. The setters store the lists they are given and
 * the getters return those same references. Changes made through a returned list are therefore
 * seen by this object.
 */
package com.garmerel.data;

import java.util.List;

public class EcuInfo {
    /**
     * A Java byte is signed, so identifiers above 0x7F read back as negative numbers.
     */
    private byte ecu;
    private VehicleIdentification vid;
    private List<FlashBlock> btldBlocks;
    private List<FlashBlock> softwareBlocks;
    private List<FlashBlock> calibrationBlocks;

    public byte getEcu() {
        return ecu;
    }

    public void setEcu(byte ecu) {
        this.ecu = ecu;
    }

    public VehicleIdentification getVid() {
        return vid;
    }

    public void setVid(VehicleIdentification vid) {
        this.vid = vid;
    }

    public List<FlashBlock> getBtldBlocks() {
        return btldBlocks;
    }

    public void setBtldBlocks(List<FlashBlock> btldBlocks) {
        this.btldBlocks = btldBlocks;
    }

    public List<FlashBlock> getSoftwareBlocks() {
        return softwareBlocks;
    }

    public void setSoftwareBlocks(List<FlashBlock> softwareBlocks) {
        this.softwareBlocks = softwareBlocks;
    }

    public List<FlashBlock> getCalibrationBlocks() {
        return calibrationBlocks;
    }

    public void setCalibrationBlocks(List<FlashBlock> calibrationBlocks) {
        this.calibrationBlocks = calibrationBlocks;
    }
}
