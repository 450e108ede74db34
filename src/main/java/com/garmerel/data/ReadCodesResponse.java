package com.garmerel.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fault codes read from the vehicle, grouped by ECU name.
 */
public class ReadCodesResponse {
    private ReadCodesStatus status;
    private Map<String, List<Dtc>> codes = new HashMap<>();

    public ReadCodesStatus getStatus() {
        return status;
    }

    public void setStatus(ReadCodesStatus status) {
        this.status = status;
    }

    public Map<String, List<Dtc>> getCodes() {
        return codes;
    }

    public void setCodes(Map<String, List<Dtc>> codes) {
        this.codes = codes;
    }

    /**
     * One fault code with its description; history marks a code no longer present.
     */
    public static class Dtc {
        private String code;
        private String message;
        private boolean history;

        public Dtc(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public boolean isHistory() {
            return history;
        }

        public void setHistory(boolean history) {
            this.history = history;
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ReadCodesResponse{");
        sb.append("status=").append(status);
        sb.append(", codes=").append(codes);
        sb.append('}');
        return sb.toString();
    }
}
