/*
 * Mirrors the FIT power zone calculation types by their raw FIT values. Both lookups scan every
 * constant and return INVALID when none matches.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.PwrZoneCalc;

public enum PowerZoneCalcType {
    CUSTOM(PwrZoneCalc.CUSTOM.getValue()),
    PERCENT_FTP(PwrZoneCalc.PERCENT_FTP.getValue()),
    INVALID(PwrZoneCalc.INVALID.getValue());

    protected short value;

    PowerZoneCalcType(short value) {
        this.value = value;
    }

    /**
     * Unboxing the Short means a null argument throws NullPointerException. The FIT-enum lookup
     * below returns INVALID for null instead.
     */
    public static PowerZoneCalcType getByValue(Short value) {
        for (PowerZoneCalcType powerZoneCalcType : PowerZoneCalcType.values()) {
            if (value == powerZoneCalcType.value) {
                return powerZoneCalcType;
            }
        }
        return INVALID;
    }

    public static PowerZoneCalcType getByFitPwrZoneCalc(PwrZoneCalc pwrZoneCalc) {
        if (pwrZoneCalc != null) {
            for (PowerZoneCalcType powerZoneCalcType : PowerZoneCalcType.values()) {
                if (pwrZoneCalc.getValue() == powerZoneCalcType.value) {
                    return powerZoneCalcType;
                }
            }
        }
        return INVALID;
    }

    public short getValue() {
        return value;
    }
}
