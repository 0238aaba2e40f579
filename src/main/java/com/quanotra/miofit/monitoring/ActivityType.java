/*
 * Local enum over the FIT SDK ActivityType, with each constant holding the SDK's numeric code.
 * Lookups by number or by SDK constant scan in declaration order, return the first match, and fall
 * back to INVALID. toFitActivityType converts back through the SDK's own lookup by code.
 */
package com.quanotra.miofit.monitoring;

/*
 * Monitoring message - activitiy type.
 * @see com.quanotra.miofit.monitoring.MonitorRawData
 */
public enum ActivityType {
    GENERIC(com.garmin.fit.ActivityType.GENERIC.getValue()),
    RUNNING(com.garmin.fit.ActivityType.RUNNING.getValue()),
    CYCLING(com.garmin.fit.ActivityType.CYCLING.getValue()),
    TRANSITION(com.garmin.fit.ActivityType.TRANSITION.getValue()),              // Mulitsport transition
    FITNESS_EQUIPMENT(com.garmin.fit.ActivityType.FITNESS_EQUIPMENT.getValue()),
    SWIMMING(com.garmin.fit.ActivityType.SWIMMING.getValue()),
    WALKING(com.garmin.fit.ActivityType.WALKING.getValue()),
    ALL(com.garmin.fit.ActivityType.ALL.getValue()),
    INVALID(com.garmin.fit.ActivityType.INVALID.getValue());

    protected short value;

    ActivityType(short value) {
        this.value = value;
    }

    /**
     * value is unboxed for the comparison, so a null argument throws NullPointerException instead
     * of returning INVALID.
     */
    public static ActivityType getByValue(Short value) {
        ActivityType returnValue = INVALID;

        for (ActivityType type : ActivityType.values()) {
            if (value == type.value) {
                returnValue = type;
                break;
            }
        }

        return returnValue;
    }

    /**
     * A null argument gives INVALID. Matching is by numeric code, so RUNNING is returned for the
     * SDK's RUNNING.
     */
    public static ActivityType getByFitActivityType(com.garmin.fit.ActivityType activityType) {
        ActivityType returnValue = INVALID;

        if (activityType != null) {
            for (ActivityType type : ActivityType.values()) {
                if (type.getValue() == activityType.getValue()) {
                    returnValue = type;
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Uses the numeric code, so INVALID maps to the SDK's INVALID constant.
     */
    public com.garmin.fit.ActivityType toFitActivityType() {
        return com.garmin.fit.ActivityType.getByValue(value);
    }

    public short getValue() {
        return value;
    }
}
