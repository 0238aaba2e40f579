package com.quanotra.miofit.monitoring;

import com.garmin.fit.ActivitySubtype;

/*
 * Monitoring message - activitiy sub type.
 * @see com.quanotra.miofit.monitoring.MonitorRawData
 */
public enum ActivitySubType {
    /**
     * Each constant takes its code from the FIT library constant, so both enums use the same
     * numeric values.
     */
    GENERIC((short) ActivitySubtype.GENERIC.getValue()),
    TREADMILL((short) ActivitySubtype.TREADMILL.getValue()),   // Run
    STREET((short) ActivitySubtype.STREET.getValue()),         // Run
    TRAIL((short) ActivitySubtype.TRAIL.getValue()),           // Run
    TRACK((short) ActivitySubtype.TRACK.getValue()),           // Run
    SPIN((short) ActivitySubtype.SPIN.getValue()),             // Cycling
    INDOOR_CYCLING((short) ActivitySubtype.INDOOR_CYCLING.getValue()),  // Cycling
    ROAD((short) ActivitySubtype.ROAD.getValue()),             // Cycling
    MOUNTAIN((short) ActivitySubtype.MOUNTAIN.getValue()),     // Cycling
    DOWNHILL((short) ActivitySubtype.DOWNHILL.getValue()),     // Cycling
    RECUMBENT((short) ActivitySubtype.RECUMBENT.getValue()),   // Cycling
    CYCLOCROSS((short) ActivitySubtype.CYCLOCROSS.getValue()), // Cycling
    HAND_CYCLING((short) ActivitySubtype.HAND_CYCLING.getValue()),        // Cycling
    TRACK_CYCLING((short) ActivitySubtype.TRACK_CYCLING.getValue()),      // Cycling
    INDOOR_ROWING((short) ActivitySubtype.INDOOR_ROWING.getValue()),      // Fitness Equipment
    ELLIPTICAL((short) ActivitySubtype.ELLIPTICAL.getValue()),            // Fitness Equipment
    STAIR_CLIMBING((short) ActivitySubtype.STAIR_CLIMBING.getValue()),    // Fitness Equipment
    LAP_SWIMMING((short) ActivitySubtype.LAP_SWIMMING.getValue()),        // Swimming
    OPEN_WATER((short) ActivitySubtype.OPEN_WATER.getValue()),            // Swimming
    ALL((short) ActivitySubtype.ALL.getValue()),
    INVALID((short) ActivitySubtype.INVALID.getValue());

    protected short value;

    ActivitySubType(short value) {
        this.value = value;
    }

    /**
     * A null argument throws NullPointerException during unboxing. Unknown codes map to INVALID.
     */
    public static ActivitySubType getByValue(Short value) {
        ActivitySubType returnValue = INVALID;

        // Linear search with the first match winning; values are unique, so order does not matter.
        for (ActivitySubType type : ActivitySubType.values()) {
            if (value == type.value) {
                returnValue = type;
                break;
            }
        }

        return returnValue;
    }

    /**
     * A null argument or an unmatched code gives INVALID.
     */
    public static ActivitySubType getByFitActivitySubType(ActivitySubtype activitySubType) {
        ActivitySubType returnValue = INVALID;

        if (activitySubType != null) {
            for (ActivitySubType type : ActivitySubType.values()) {
                if (activitySubType.getValue() == type.value) {
                    returnValue = type;
                    break;
                }
            }
        }

        return returnValue;
    }

    public short getValue() {
        return value;
    }
}
