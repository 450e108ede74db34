package com.garmerel.data;

/**
 * A map as stored in the maps directory and sent to the agent for flashing. The file name carries
 * id, updateTs, name, version, btldId and romVersion; the flash payload travels encrypted in efp
 * and, once decrypted, is held as fp (DME) or gfp (gearbox).
 */
public class MapRecord extends BaseArtifactMap {
    private long updateTs;
    private String btldId;
    private String dmeType;
    private byte[] efp;
    private EcuBlockSet fp;
    private EcuInfo gfp;

    public long getUpdateTs() {
        return updateTs;
    }

    public void setUpdateTs(long updateTs) {
        this.updateTs = updateTs;
    }

    public String getBtldId() {
        return btldId;
    }

    public void setBtldId(String btldId) {
        this.btldId = btldId;
    }

    public String getDmeType() {
        return dmeType;
    }

    public void setDmeType(String dmeType) {
        this.dmeType = dmeType;
    }

    public byte[] getEfp() {
        return efp;
    }

    public void setEfp(byte[] efp) {
        this.efp = efp;
    }

    public EcuBlockSet getFp() {
        return fp;
    }

    public void setFp(EcuBlockSet fp) {
        this.fp = fp;
    }

    public EcuInfo getGfp() {
        return gfp;
    }

    public void setGfp(EcuInfo gfp) {
        this.gfp = gfp;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MapRecord{");
        sb.append(super.toString());
        sb.append(", updateTs=").append(updateTs);
        sb.append(", btldId='").append(btldId).append('\'');
        sb.append(", dmeType='").append(dmeType).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
