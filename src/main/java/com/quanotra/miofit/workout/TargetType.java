/*
 * Mirrors the FIT SDK's workout step target types, each constant holding the same short code as
 * its WktStepTarget counterpart. Both lookups scan every constant for a matching code and fall
 * back to INVALID, and toFitTarget converts back through that code, so a round trip keeps the
 * constant.
 */
package com.quanotra.miofit.workout;

import com.garmin.fit.WktStepTarget;

public enum TargetType {
    SPEED(WktStepTarget.SPEED.getValue()),  // Must match SPEED
    HEART_RATE(WktStepTarget.HEART_RATE.getValue()),  // Must match HEART_RATE
    OPEN(WktStepTarget.OPEN.getValue()),  // Must match OPEN
    CADENCE(WktStepTarget.CADENCE.getValue()),  // Must match CADENCE
    POWER(WktStepTarget.POWER.getValue()),  // Must match POWER
    GRADE(WktStepTarget.GRADE.getValue()),  // Must match GRADE
    RESISTANCE(WktStepTarget.RESISTANCE.getValue()),  // Must match RESISTANCE
    INVALID(WktStepTarget.INVALID.getValue()),  // Must match INVALID

    ;

    protected short value;

    TargetType(short value) {
        this.value = value;
    }

    public static TargetType getByValue(Short v) {
        for (TargetType i : values()) {
            // The Short argument is unboxed for the comparison, so the code of POWER returns POWER
            // and a code no constant holds falls through to INVALID.
            if (v == i.value)
                return i;
        }

        return TargetType.INVALID;
    }

    public static TargetType getByValueFitWktStepTarget(WktStepTarget wktStepTarget) {
        if (wktStepTarget != null) {
            for (TargetType i : values()) {
                if (wktStepTarget.getValue() == i.value)
                    return i;
            }
        }

        return TargetType.INVALID;
    }

    public WktStepTarget toFitTarget() {
        return WktStepTarget.getByValue(this.value);
    }

    public short getValue() {
        return this.value;
    }
}
