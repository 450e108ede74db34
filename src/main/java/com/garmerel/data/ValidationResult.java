/*
 * Carries one validity flag, which is false until setValid(true) is called.
 */
package com.garmerel.data;

public class ValidationResult {
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
