/*
 * Mirrors the FIT SDK's activity class codes as a local enum. Each constant stores the numeric
 * code of its SDK counterpart, so a value can be looked up by raw code, converted from an SDK
 * constant, or converted back. Any failed lookup yields INVALID.
 */
package com.quanotra.miofit;

public enum ActivityClass {
	LEVEL(com.garmin.fit.ActivityClass.LEVEL.getValue()),
	LEVEL_MAX(com.garmin.fit.ActivityClass.LEVEL_MAX.getValue()),
	ATHLETE(com.garmin.fit.ActivityClass.ATHLETE.getValue()),
	INVALID(com.garmin.fit.ActivityClass.INVALID.getValue());

    protected short value;

	ActivityClass(short value) {
        this.value = value;
    }

    /**
     * Compares the unboxed argument against each constant in declaration order, so a null argument
     * throws NullPointerException rather than returning INVALID.
     */
    public static ActivityClass getByValue(final Short value) {
        for (final ActivityClass type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    public static ActivityClass getByFitActivityClass(com.garmin.fit.ActivityClass activityClass) {
        if (activityClass != null) {
            for (ActivityClass value : ActivityClass.values()) {
                if (activityClass.getValue() == value.value) {
                    return value;
                }
            }
        }
        return INVALID;
    }

    public short getValue() {
        return value;
    }

    public com.garmin.fit.ActivityClass toFitActivityClass() {
        return com.garmin.fit.ActivityClass.getByValue(this.value);
    }
}
