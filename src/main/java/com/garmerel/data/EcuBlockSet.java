/*
 * Groups six flash blocks, one per named slot: cal, btld, soft, tload, pload and pflash. Each slot
 * is set and read on its own, and any slot never set stays null. Because FlashBlock extends
 * SegmentedBlock, every filled slot carries its own segment array and erase address.
 */
package com.garmerel.data;

public class EcuBlockSet {
    private FlashBlock cal;
    private FlashBlock btld;
    private FlashBlock soft;
    private FlashBlock tload;
    private FlashBlock pload;
    private FlashBlock pflash;

    public FlashBlock getPflash() {
        return pflash;
    }

    public void setPflash(FlashBlock pflash) {
        this.pflash = pflash;
    }

    public FlashBlock getCal() {
        return cal;
    }

    public void setCal(FlashBlock cal) {
        this.cal = cal;
    }

    public FlashBlock getBtld() {
        return btld;
    }

    public void setBtld(FlashBlock btld) {
        this.btld = btld;
    }

    public FlashBlock getSoft() {
        return soft;
    }

    public void setSoft(FlashBlock soft) {
        this.soft = soft;
    }

    public FlashBlock getTload() {
        return tload;
    }

    public void setTload(FlashBlock tload) {
        this.tload = tload;
    }

    public FlashBlock getPload() {
        return pload;
    }

    public void setPload(FlashBlock pload) {
        this.pload = pload;
    }


}
