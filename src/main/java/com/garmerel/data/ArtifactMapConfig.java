/*
 * Holds a mutable set of settings: on/off switches, enum choices for idle, burble, four rev-match
 * fields, TMAP sensors, HPFP, coil and startup roar, plus burble limits and per-gear torque and
 * boost numbers. Every field uses a boxed type, so any value can be null. Fields without an
 * initializer start null, while the burble and boost numbers start at fixed defaults. Setters
 * store values as given with no range checks, and toString reports only part of the state.
 */
package com.garmerel.data;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ArtifactMapConfig{

    /**
     * Boolean switches like this one have no initializer and stay null, not false, until set.
     * Unboxing an unset value throws NullPointerException.
     */
    private Boolean coldStartOff;
    private Boolean opfOff;
    private Double idleRpm;
    private IdleType idleType;
    private BurbleType burbleType;
    /**
     * These defaults apply only to a new object. A setter called with null replaces them with
     * null.
     */
    private Double burbleDur = 1.0;
    private Double burbleDurSport = 1.5;
    private Double burbleAgg = 5.0;
    private Double burbleAggNorm = 5.0;
    /**
     * Speed and RPM form min/max pairs with defaults 0–100 and 1200–5600. Nothing here checks that
     * min stays below max.
     */
    private Integer burbleMinSpeed = 0;
    private Integer burbleMaxSpeed = 100;
    private Integer burbleMinRpm = 1200;
    private Integer burbleMaxRpm = 5600;
    private Boolean dpCelOff;
    private Boolean vmaxOff;
    /**
     * Kept as free text rather than a Boolean or enum, so any string, including null or empty, is
     * accepted.
     */
    private String flapsOpenSport;
    private StartupRoar startupRoar;
    private TMAPType preThrottleTmap;
    private TMAPType manifoldTmap;
    private RevMatch ecoRevMatch;
    private RevMatch sportRevMatch;
    private RevMatch sportPlusRevMatch;
    private RevMatch dscOffRevMatch;
    /**
     * The enable flag and the per-gear values are separate fields. Nothing here ties them
     * together, so per-gear values keep their contents while the flag is false or null.
     */
    private Boolean boostReduxEnabled;
    /**
     * The six original torque values have no default and stay null until set.
     */
    private Double original1stTqValue;
    private Double original2ndTqValue;
    private Double original3rdTqValue;
    private Double original4thTqValue;
    private Double original5thTqValue;
    private Double original6thTqValue;
    /**
     * Per-gear boost values start at 0 rather than null, so they can be unboxed before any setter
     * runs.
     */
    private Integer boostRedux1st = 0;
    private Integer boostRedux2nd = 0;
    private Integer boostRedux3rd = 0;
    private Integer boostRedux4th = 0;
    private Integer boostRedux5th = 0;
    private Integer boostRedux6th = 0;
    private HPFPType hpfpType;
    private IgnCoilType ignCoilType;

    public enum TMAPType{
        STOCK,N2035
    }

    public enum IdleType
    {
        STOCK,CUSTOM
    }

    public enum BurbleType
    {
        STOCK,OFF,CUSTOM,OTS,ORIGINAL
    }

    public enum IgnCoilType{
        OEM,PR
    }

    public enum RevMatch
    {
        ON,OFF,OEM,ORIGINAL
    }

    public enum HPFPType{
        OEM,XDI_SINGLE,XDI_SINGLE_60,ORIGINAL
    }

    public enum StartupRoar
    {
        OEM,OFF,ON
    }

    /**
     * Getters return the field as held, so an unset enum reads null rather than a constant such as
     * OEM.
     */
    public StartupRoar getStartupRoar() {
        return startupRoar;
    }

    public void setStartupRoar(StartupRoar startupRoar) {
        this.startupRoar = startupRoar;
    }

    public RevMatch getDscOffRevMatch() {
        return dscOffRevMatch;
    }

    public void setDscOffRevMatch(RevMatch dscOffRevMatch) {
        this.dscOffRevMatch = dscOffRevMatch;
    }

    public IgnCoilType getIgnCoilType() {
        return ignCoilType;
    }

    public void setIgnCoilType(IgnCoilType ignCoilType) {
        this.ignCoilType = ignCoilType;
    }

    /**
     * Boolean properties use a get prefix rather than is, which JavaBeans introspection requires
     * for the wrapper type Boolean.
     */
    public Boolean getOpfOff() {
        return opfOff;
    }

    public void setOpfOff(Boolean opfOff) {
        this.opfOff = opfOff;
    }

    public HPFPType getHpfpType() {
        return hpfpType;
    }

    public void setHpfpType(HPFPType hpfpType) {
        this.hpfpType = hpfpType;
    }

    /**
     * burbleAggNorm shares burbleAgg's default of 5.0 but is a separate field. Setting one leaves
     * the other unchanged.
     */
    public Double getBurbleAggNorm() {
        return burbleAggNorm;
    }

    public void setBurbleAggNorm(Double burbleAggNorm) {
        this.burbleAggNorm = burbleAggNorm;
    }

    public Double getOriginal1stTqValue() {
        return original1stTqValue;
    }

    public void setOriginal1stTqValue(Double original1stTqValue) {
        this.original1stTqValue = original1stTqValue;
    }

    public Double getOriginal2ndTqValue() {
        return original2ndTqValue;
    }

    public void setOriginal2ndTqValue(Double original2ndTqValue) {
        this.original2ndTqValue = original2ndTqValue;
    }

    public Double getOriginal3rdTqValue() {
        return original3rdTqValue;
    }

    public void setOriginal3rdTqValue(Double original3rdTqValue) {
        this.original3rdTqValue = original3rdTqValue;
    }

    public Double getOriginal4thTqValue() {
        return original4thTqValue;
    }

    public void setOriginal4thTqValue(Double original4thTqValue) {
        this.original4thTqValue = original4thTqValue;
    }

    public Double getOriginal5thTqValue() {
        return original5thTqValue;
    }

    public void setOriginal5thTqValue(Double original5thTqValue) {
        this.original5thTqValue = original5thTqValue;
    }

    public Double getOriginal6thTqValue() {
        return original6thTqValue;
    }

    public void setOriginal6thTqValue(Double original6thTqValue) {
        this.original6thTqValue = original6thTqValue;
    }

    public Boolean getBoostReduxEnabled() {
        return boostReduxEnabled;
    }

    public void setBoostReduxEnabled(Boolean boostReduxEnabled) {
        this.boostReduxEnabled = boostReduxEnabled;
    }

    public Integer getBoostRedux1st() {
        return boostRedux1st;
    }

    public void setBoostRedux1st(Integer boostRedux1st) {
        this.boostRedux1st = boostRedux1st;
    }

    public Integer getBoostRedux2nd() {
        return boostRedux2nd;
    }

    public void setBoostRedux2nd(Integer boostRedux2nd) {
        this.boostRedux2nd = boostRedux2nd;
    }

    public Integer getBoostRedux3rd() {
        return boostRedux3rd;
    }

    public void setBoostRedux3rd(Integer boostRedux3rd) {
        this.boostRedux3rd = boostRedux3rd;
    }

    public Integer getBoostRedux4th() {
        return boostRedux4th;
    }

    public void setBoostRedux4th(Integer boostRedux4th) {
        this.boostRedux4th = boostRedux4th;
    }

    public Integer getBoostRedux5th() {
        return boostRedux5th;
    }

    public void setBoostRedux5th(Integer boostRedux5th) {
        this.boostRedux5th = boostRedux5th;
    }

    public Integer getBoostRedux6th() {
        return boostRedux6th;
    }

    public void setBoostRedux6th(Integer boostRedux6th) {
        this.boostRedux6th = boostRedux6th;
    }

    public RevMatch getEcoRevMatch() {
        return ecoRevMatch;
    }

    public void setEcoRevMatch(RevMatch ecoRevMatch) {
        this.ecoRevMatch = ecoRevMatch;
    }

    public RevMatch getSportRevMatch() {
        return sportRevMatch;
    }

    public void setSportRevMatch(RevMatch sportRevMatch) {
        this.sportRevMatch = sportRevMatch;
    }

    public RevMatch getSportPlusRevMatch() {
        return sportPlusRevMatch;
    }

    public void setSportPlusRevMatch(RevMatch sportPlusRevMatch) {
        this.sportPlusRevMatch = sportPlusRevMatch;
    }

    public IdleType getIdleType() {
        return idleType;
    }

    public void setIdleType(IdleType idleType) {
        this.idleType = idleType;
    }

    public BurbleType getBurbleType() {
        return burbleType;
    }

    public void setBurbleType(BurbleType burbleType) {
        this.burbleType = burbleType;
    }

    public String getFlapsOpenSport() {
        return flapsOpenSport;
    }

    public void setFlapsOpenSport(String flapsOpenSport) {
        this.flapsOpenSport = flapsOpenSport;
    }

    public Boolean getVmaxOff() {
        return vmaxOff;
    }

    public void setVmaxOff(Boolean vmaxOff) {
        this.vmaxOff = vmaxOff;
    }

    public Boolean getDpCelOff() {
        return dpCelOff;
    }

    public void setDpCelOff(Boolean dpCelOff) {
        this.dpCelOff = dpCelOff;
    }

    public Boolean getColdStartOff() {
        return coldStartOff;
    }

    public void setColdStartOff(Boolean coldStartOff) {
        this.coldStartOff = coldStartOff;
    }

    public Double getIdleRpm() {
        return idleRpm;
    }

    /**
     * idleRpm has no default, unlike the burble numbers, so it reads null until set.
     */
    public void setIdleRpm(Double idleRpm) {
        this.idleRpm = idleRpm;
    }

    public Double getBurbleDur() {
        return burbleDur;
    }

    public void setBurbleDur(Double burbleDur) {
        this.burbleDur = burbleDur;
    }

    public Double getBurbleDurSport() {
        return burbleDurSport;
    }

    public void setBurbleDurSport(Double burbleDurSport) {
        this.burbleDurSport = burbleDurSport;
    }

    public Double getBurbleAgg() {
        return burbleAgg;
    }

    public void setBurbleAgg(Double burbleAgg) {
        this.burbleAgg = burbleAgg;
    }

    public Integer getBurbleMinSpeed() {
        return burbleMinSpeed;
    }

    public void setBurbleMinSpeed(Integer burbleMinSpeed) {
        this.burbleMinSpeed = burbleMinSpeed;
    }

    public Integer getBurbleMaxSpeed() {
        return burbleMaxSpeed;
    }

    public void setBurbleMaxSpeed(Integer burbleMaxSpeed) {
        this.burbleMaxSpeed = burbleMaxSpeed;
    }

    /**
     * The accessor spells RPM in capitals while the field is burbleMinRpm, so JavaBeans
     * introspection names this property burbleMinRPM. The max accessor below does the same.
     */
    public Integer getBurbleMinRPM() {
        return burbleMinRpm;
    }

    public void setBurbleMinRPM(Integer burbleMinRpm) {
        this.burbleMinRpm = burbleMinRpm;
    }

    public Integer getBurbleMaxRPM() {
        return burbleMaxRpm;
    }

    public void setBurbleMaxRPM(Integer burbleMaxRpm) {
        this.burbleMaxRpm = burbleMaxRpm;
    }

    /**
     * Likewise the property is preThrottleTMAP, not the field name preThrottleTmap, and the same
     * holds for manifoldTMAP below.
     */
    public TMAPType getPreThrottleTMAP() {
        return preThrottleTmap;
    }

    public void setPreThrottleTMAP(TMAPType preThrottleTmap) {
        this.preThrottleTmap = preThrottleTmap;
    }

    public TMAPType getManifoldTMAP() {
        return manifoldTmap;
    }

    public void setManifoldTMAP(TMAPType manifoldTmap) {
        this.manifoldTmap = manifoldTmap;
    }

    @Override
    public String toString() {
        // Built with Commons Lang ToStringBuilder. Labels follow the accessor spelling, such as
        // burbleMinRPM, and vmaxOff is printed as vmax. The output leaves out burbleDurSport,
        // burbleAggNorm, opfOff, idleType, burbleType, startupRoar, and the rev-match, boost,
        // torque, HPFP and coil fields.
        return new ToStringBuilder(this)
                .append("coldStartOff", coldStartOff)
                .append("idleRpm", idleRpm)
                .append("burbleDur", burbleDur)
                .append("burbleAgg", burbleAgg)
                .append("burbleMinSpeed", burbleMinSpeed)
                .append("burbleMaxSpeed", burbleMaxSpeed)
                .append("burbleMinRPM", burbleMinRpm)
                .append("burbleMaxRPM", burbleMaxRpm)
                .append("dpCelOff", dpCelOff)
                .append("vmax", vmaxOff)
                .append("flapsOpenSport", flapsOpenSport)
                .append("preThrottleTMAP", preThrottleTmap)
                .append("manifoldTMAP", manifoldTmap)
                .append("flapsOpenSport", flapsOpenSport)
                .toString();
    }

}
