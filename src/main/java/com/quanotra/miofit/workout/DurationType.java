package com.quanotra.miofit.workout;

import com.garmin.fit.WktStepDuration;

/**
 * Mirrors the FIT SDK workout step duration codes so each constant can be turned into a
 * WktStepDuration and back by its numeric value.
 */
public enum DurationType {
    TIME(WktStepDuration.TIME.getValue()),  // Must match TIME
    DISTANCE(WktStepDuration.DISTANCE.getValue()),  // Must match DISTANCE
    HR_LESS_THAN(WktStepDuration.HR_LESS_THAN.getValue()),  // Must match HR_LESS_THAN
    HR_GREATER_THAN(WktStepDuration.HR_GREATER_THAN.getValue()),  // Must match HR_GREATER_THAN
    CALORIES(WktStepDuration.CALORIES.getValue()),  // Must match CALORIES
    OPEN(WktStepDuration.OPEN.getValue()),  // Must match OPEN
    REPEAT_UNTIL_STEPS_CMPLT(WktStepDuration.REPEAT_UNTIL_STEPS_CMPLT.getValue()),  // Must match REPEAT_UNTIL_STEPS_CMPLT
    REPEAT_UNTIL_TIME(WktStepDuration.REPEAT_UNTIL_TIME.getValue()),  // Must match REPEAT_UNTIL_TIME
    REPEAT_UNTIL_DISTANCE(WktStepDuration.REPEAT_UNTIL_DISTANCE.getValue()),  // Must match REPEAT_UNTIL_DISTANCE
    REPEAT_UNTIL_CALORIES(WktStepDuration.REPEAT_UNTIL_CALORIES.getValue()),  // Must match REPEAT_UNTIL_CALORIES
    REPEAT_UNTIL_HR_LESS_THAN(WktStepDuration.REPEAT_UNTIL_HR_LESS_THAN.getValue()),  // Must match REPEAT_UNTIL_HR_LESS_THAN
    REPEAT_UNTIL_HR_GREATER_THAN(WktStepDuration.REPEAT_UNTIL_HR_GREATER_THAN.getValue()),  // Must match REPEAT_UNTIL_HR_GREATER_THAN
    REPEAT_UNTIL_POWER_LESS_THAN(WktStepDuration.REPEAT_UNTIL_POWER_LESS_THAN.getValue()),  // Must match REPEAT_UNTIL_POWER_LESS_THAN
    REPEAT_UNTIL_POWER_GREATER_THAN(WktStepDuration.REPEAT_UNTIL_POWER_GREATER_THAN.getValue()),  // Must match REPEAT_UNTIL_POWER_GREATER_THAN
    POWER_LESS_THAN(WktStepDuration.POWER_LESS_THAN.getValue()),  // Must match POWER_LESS_THAN
    POWER_GREATER_THAN(WktStepDuration.POWER_GREATER_THAN.getValue()),  // Must match POWER_GREATER_THAN
    REPETITION_TIME(WktStepDuration.REPETITION_TIME.getValue()),  // Must match REPETITION_TIME
    INVALID(WktStepDuration.INVALID.getValue()),  // Must match INVALID

    ;

    /**
     * Raw FIT code. Lookups compare against it, so two constants sharing a code would make the
     * later one unreachable.
     */
    protected short value;

    DurationType(short value) {
        this.value = value;
    }

    /**
     * Linear search over values(). Any code with no matching constant maps to INVALID rather than
     * failing.
     */
    public static DurationType getByValue(Short v) {
        for (DurationType i : values()) {
            if (v == i.value)
                return i;
        }

        return DurationType.INVALID;
    }

    /**
     * A null duration, as a decoder gives for an absent field, maps to INVALID.
     */
    public static DurationType getByFitWktStepDuration(WktStepDuration wktStepDuration) {
        if (wktStepDuration != null) {
            for (DurationType i : values()) {
                if (wktStepDuration.getValue() == i.value)
                    return i;
            }
        }

        return DurationType.INVALID;
    }

    /**
     * Converts through the numeric code, so the result is whatever the SDK defines for that value.
     */
    public WktStepDuration toFitDuration() {
        return WktStepDuration.getByValue(this.value);
    }

    public short getValue() {
        return this.value;
    }
}
