/*
 * Pairs a Units choice with a PressurePreference; both start null and are set independently, with
 * nothing checking that they agree.
 */
package com.garmerel.data;

public class UnitPreferences {

    private Units units;

    private PressurePreference pressurePreference;


    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public PressurePreference getPressurePreference() {
        return pressurePreference;
    }

    public void setPressurePreference(PressurePreference pressurePreference) {
        this.pressurePreference = pressurePreference;
    }
}
