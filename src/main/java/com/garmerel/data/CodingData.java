package com.garmerel.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Coding backup of an ECU: the VIN it was read from and the coding data records, keyed by data
 * identifier (hex), each holding the record's bytes as hex.
 */
public class CodingData {
    private String vin;
    private Map<String, String> records = new LinkedHashMap<>();

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Map<String, String> getRecords() {
        return records;
    }

    public void setRecords(Map<String, String> records) {
        this.records = records;
    }

    /**
     * True when the backup was read from the vehicle with this VIN and holds at least one record.
     */
    public boolean isValidFor(String vin) {
        return StringUtils.isNotEmpty(vin) && StringUtils.equalsIgnoreCase(vin, this.vin) && records != null
                && !records.isEmpty();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CodingData{");
        sb.append("vin='").append(vin).append('\'');
        sb.append(", records=").append(records == null ? 0 : records.size());
        sb.append('}');
        return sb.toString();
    }
}
