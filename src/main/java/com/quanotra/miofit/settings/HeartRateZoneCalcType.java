/*
 * Mirrors the FIT heart-rate zone calculation types by storing each constant's raw FIT value. Both
 * lookups scan every constant and fall back to INVALID when nothing matches. toFitHrZoneCalc
 * converts back through that raw value.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.HrZoneCalc;

public enum HeartRateZoneCalcType {
    CUSTOM (HrZoneCalc.CUSTOM.getValue()),
    PERCENT_MAX_HR (HrZoneCalc.PERCENT_MAX_HR.getValue()),
    PERCENT_HRR (HrZoneCalc.PERCENT_HRR.getValue()),
    INVALID (HrZoneCalc.INVALID.getValue());

    protected short value;
    HeartRateZoneCalcType(short value) {
        this.value = value;
    }

    /**
     * The Short is unboxed for the comparison, so a null argument throws NullPointerException
     * instead of yielding INVALID.
     */
    public static HeartRateZoneCalcType getByValue(Short value) {
        for (HeartRateZoneCalcType heartRateZoneCalcType : HeartRateZoneCalcType.values()) {
            if (value == heartRateZoneCalcType.value) {
                return heartRateZoneCalcType;
            }
        }
        return INVALID;
    }

    public static HeartRateZoneCalcType getByFitHrZoneCalc(HrZoneCalc hrZoneCalc) {
        // A null FIT value yields INVALID.
        if (hrZoneCalc != null) {
            for (HeartRateZoneCalcType heartRateZoneCalcType : HeartRateZoneCalcType.values()) {
                if (hrZoneCalc.getValue() == heartRateZoneCalcType.value) {
                    return heartRateZoneCalcType;
                }
            }
        }
        return INVALID;
    }

    public HrZoneCalc toFitHrZoneCalc() {
        return HrZoneCalc.getByValue(value);
    }

    public short getValue() {
        return value;
    }
}
