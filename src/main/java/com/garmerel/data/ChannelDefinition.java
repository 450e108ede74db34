/*
 * Describes one readable channel: its pid, name, unit and conversion strings, byte size and type,
 * value and alarm limits, dashboard flags and gauge styling. Identity rests on the pid alone,
 * because equals, hashCode and compareTo all read only that field. Two definitions with the same
 * pid but different settings therefore count as the same entry in sets and maps. Style and refresh
 * fields start from private static defaults, and order starts at -1 until a position is assigned.
 * Jackson and commons-lang helpers control which derived values are serialized and how the object
 * prints.
 */
package com.garmerel.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ChannelDefinition implements Comparable {

    /**
     * The unit and pressure overrides stay null until set, and null means this channel holds no
     * override.
     */
    public PressurePreference getPressurePreferenceOverride() {
        return pressurePreferenceOverride;
    }

    public void setPressurePreferenceOverride(PressurePreference pressurePreferenceOverride) {
        this.pressurePreferenceOverride = pressurePreferenceOverride;
    }

    public Units getUnitsOverride() {
        return unitsOverride;
    }

    public void setUnitsOverride(Units unitsOverride) {
        this.unitsOverride = unitsOverride;
    }

    /**
     * Alarm limits are Double objects, so either one can be null. They are separate fields from
     * minVal and maxVal.
     */
    public Double getAlarmMinVal() {
        return alarmMinVal;
    }

    public void setAlarmMinVal(Double alarmMinVal) {
        this.alarmMinVal = alarmMinVal;
    }

    public Double getAlarmMaxVal() {
        return alarmMaxVal;
    }

    public void setAlarmMaxVal(Double alarmMaxVal) {
        this.alarmMaxVal = alarmMaxVal;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Double getAngle() {
        return angle;
    }

    @JsonIgnore
    public boolean isUnordered() {
        if (order == -1 && this.isShowInDash()) {
            return true;
        }

        return false;
    }

    public Double getPointerStrokeWidth() {
        return pointerStrokeWidth;
    }

    public void setPointerStrokeWidth(Double pointerStrokeWidth) {
        this.pointerStrokeWidth = pointerStrokeWidth;
    }

    public Double getPointerLength() {
        return pointerLength;
    }

    public void setPointerLength(Double pointerLength) {
        this.pointerLength = pointerLength;
    }

    public Double getRadiusScale() {
        return radiusScale;
    }

    public void setRadiusScale(Double radiusScale) {
        this.radiusScale = radiusScale;
    }

    public Double getLineThickness() {
        return lineThickness;
    }

    public void setLineThickness(Double lineThickness) {
        this.lineThickness = lineThickness;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPointerColor() {
        return pointerColor;
    }

    public void setPointerColor(String pointerColor) {
        this.pointerColor = pointerColor;
    }

    public String getColorStart() {
        return colorStart;
    }

    public void setColorStart(String colorStart) {
        this.colorStart = colorStart;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isHigh() {
        return high;
    }

    public void setHigh(boolean high) {
        this.high = high;
    }

    public boolean isShowInDash() {
        return showInDash;
    }

    public void setShowInDash(boolean showInDash) {
        this.showInDash = showInDash;
    }

    /**
     * Derived from the type string. It is true when the string starts with "signed" or equals
     * "int" or "char" exactly. So "signed long" and "int" give true, while "unsigned char" and
     * "uint" give false. A null type gives false, because the StringUtils checks are null-safe.
     */
    public boolean isSigned() {
        if (StringUtils.startsWith(type, "signed") || StringUtils.equals(type, "int") || StringUtils.equals(type, "char")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public Double getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(Double maxVal) {
        this.maxVal = maxVal;
    }

    public Double getMinVal() {
        return minVal;
    }

    public void setMinVal(Double minVal) {
        this.minVal = minVal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefDash() {
        return defDash;
    }

    public void setDefDash(boolean defDash) {
        this.defDash = defDash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * pid is the only field used for identity. It must be non-null before the object is hashed,
     * compared or tested for equality, or those calls throw NullPointerException.
     */
    private String pid;
    private String name;
    private String units;
    /**
     * factor, div and add are stored as strings, not numbers, and start as "1.0", "1.0" and "0.0".
     */
    private String factor = "1.0";
    private String div = "1.0";
    private String add = "0.0";
    private boolean def;
    private boolean defDash;
    private boolean required;
    private boolean selected;
    private boolean showInDash;
    private String type;
    private int bytes;
    private Double minVal;
    private Double maxVal;
    private boolean invalid;
    private boolean high;
    /**
     * precision starts at 0, and refreshRate below starts at the static default of 0.
     */
    private int precision = 0;
    private Double alarmMinVal;
    private Double alarmMaxVal;
    private int refreshRate = defaultRefreshRate;
    /**
     * -1 marks a channel with no assigned position. isUnordered tests for this value, and
     * orderComparator sorts it ahead of every position 0 or above.
     */
    private int order = -1;
    private Units unitsOverride;
    private PressurePreference pressurePreferenceOverride;

    //style options
    private Double radiusScale = defaultRadiusScale;
    private Double lineThickness = defaultLineThickness;
    private Double angle = defaultAngle;
    private String colorStart = defaultColorStart;
    private String strokeColor = defaultStrokeColor;
    private String pointerColor = defaultPointerColor;
    private Double pointerStrokeWidth = defaultPointerStrokeWidth;
    private Double pointerLength = defaultPointerLength;

    /**
     * Static fields are initialized when the class loads, before any instance exists. The instance
     * style fields above therefore read these values even though they appear earlier in the
     * source.
     */
    private static String defaultPointerColor = "#F6532D";
    private static String defaultColorStart = "#e6001b";
    private static String defaultStrokeColor = "#292929";
    private static Double defaultPointerStrokeWidth = 0.0;
    private static Double defaultPointerLength = 0.0;
    private static Double defaultRadiusScale = 1.0;
    private static Double defaultLineThickness = .05;
    private static Double defaultAngle = -.29;
    private static int defaultRefreshRate = 0;

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    /**
     * Hashes the pid only, which keeps it consistent with equals, so equal definitions always land
     * in the same bucket.
     */
    @Override
    public int hashCode() {
        return pid.hashCode();
    }

    /**
     * Reflection lists every instance field with its current value; static defaults are left out
     * by default.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Compares pids only. A null or non-ChannelDefinition argument fails the instanceof test and
     * returns false. A null pid on this object throws instead.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ChannelDefinition))
            return false;

        if (this.getPid().equals(((ChannelDefinition) other).getPid())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The natural order is a case-sensitive pid comparison. The argument is cast, so passing
     * anything other than a ChannelDefinition throws ClassCastException. For example, "a1" against
     * "B2" gives 97 - 66 = 31, so "a1" sorts after "B2".
     */
    @Override
    public int compareTo(Object other) {
        ChannelDefinition otherChannel = (ChannelDefinition) other;
        return pid.compareTo(otherChannel.pid);
    }

    /**
     * Public comparator ordering by name, ignoring case; both names must be non-null.
     */
    public static Comparator<ChannelDefinition> byNameComparator = new Comparator<ChannelDefinition>() {
        @Override
        public int compare(ChannelDefinition channel1, ChannelDefinition channel2) {
            return channel1.getName().compareToIgnoreCase(channel2.getName());
        }
    };

    /**
     * Orders like compareTo but ignores case, so "a1" sorts before "B2" here.
     */
    private static Comparator<ChannelDefinition> pidComparator = new Comparator<ChannelDefinition>() {
        @Override
        public int compare(ChannelDefinition channel1, ChannelDefinition channel2) {
            return channel1.getPid().compareToIgnoreCase(channel2.getPid());
        }
    };

    /**
     * Orders ascending by order through subtraction. For example, -1 against 2 gives -3, so
     * channels without a position come first.
     */
    private static Comparator<ChannelDefinition> orderComparator = new Comparator<ChannelDefinition>() {
        @Override
        public int compare(ChannelDefinition channel1, ChannelDefinition channel2) {
            return channel1.getOrder() - channel2.getOrder();
        }
    };
}
