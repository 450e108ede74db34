package com.garmerel.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Durations of the steps of a flash, in milliseconds, in the order the steps ran.
 */
public class ExecutionTimes {
    private Map<String, Long> times = new LinkedHashMap<>();

    public Map<String, Long> getTimes() {
        return times;
    }

    public void setTimes(Map<String, Long> times) {
        this.times = times;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Long> e : times.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append(" ms\n");
        }
        return sb.toString();
    }
}
