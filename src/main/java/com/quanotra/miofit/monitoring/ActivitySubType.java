/*
 * Mirrors the FIT SDK ActivitySubtype constants as a local enum, with each constant holding the
 * SDK's numeric code. Lookups by number or by SDK constant can then map back. Both lookups scan
 * the constants in declaration order, return the first match, and fall back to INVALID when
 * nothing matches. MonitorRawData uses the SDK-constant lookup when decoding and getValue when
 * encoding.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.ActivitySubtype;

/*
 * Monitoring message - activitiy sub type.
 * @see com.quanotra.miofit.monitoring.MonitorRawData
 */
public enum ActivitySubType {
    GENERIC(ActivitySubtype.GENERIC.getValue()),
    TREADMILL(ActivitySubtype.TREADMILL.getValue()),   // Run
    STREET(ActivitySubtype.STREET.getValue()),         // Run
    TRAIL(ActivitySubtype.TRAIL.getValue()),           // Run
    TRACK(ActivitySubtype.TRACK.getValue()),           // Run
    SPIN(ActivitySubtype.SPIN.getValue()),             // Cycling
    INDOOR_CYCLING(ActivitySubtype.INDOOR_CYCLING.getValue()),  // Cycling
    ROAD(ActivitySubtype.ROAD.getValue()),             // Cycling
    MOUNTAIN(ActivitySubtype.MOUNTAIN.getValue()),     // Cycling
    DOWNHILL(ActivitySubtype.DOWNHILL.getValue()),     // Cycling
    RECUMBENT(ActivitySubtype.RECUMBENT.getValue()),   // Cycling
    CYCLOCROSS(ActivitySubtype.CYCLOCROSS.getValue()), // Cycling
    HAND_CYCLING(ActivitySubtype.HAND_CYCLING.getValue()),        // Cycling
    TRACK_CYCLING(ActivitySubtype.TRACK_CYCLING.getValue()),      // Cycling
    INDOOR_ROWING(ActivitySubtype.INDOOR_ROWING.getValue()),      // Fitness Equipment
    ELLIPTICAL(ActivitySubtype.ELLIPTICAL.getValue()),            // Fitness Equipment
    STAIR_CLIMBING(ActivitySubtype.STAIR_CLIMBING.getValue()),    // Fitness Equipment
    LAP_SWIMMING(ActivitySubtype.LAP_SWIMMING.getValue()),        // Swimming
    OPEN_WATER(ActivitySubtype.OPEN_WATER.getValue()),            // Swimming
    ALL(ActivitySubtype.ALL.getValue()),
    INVALID(ActivitySubtype.INVALID.getValue());

    /**
     * The SDK's short code, used both as the match key in the lookups and as the value handed back
     * by getValue.
     */
    protected short value;

    ActivitySubType(short value) {
        this.value = value;
    }

    /**
     * value is unboxed for the comparison, so a null argument throws NullPointerException rather
     * than returning INVALID. A code that no constant carries, such as one added to the SDK later,
     * also gives INVALID.
     */
    public static ActivitySubType getByValue(Short value) {
        ActivitySubType returnValue = INVALID;

        for (ActivitySubType type : ActivitySubType.values()) {
            if (value == type.value) {
                returnValue = type;
                break;
            }
        }

        return returnValue;
    }

    /**
     * A null argument gives INVALID. Matching uses the numeric code, not the name, so SPIN is
     * found because its code equals ActivitySubtype.SPIN's.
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

    /**
     * Encoding passes this code to ActivitySubtype.getByValue to get the SDK constant back.
     */
    public short getValue() {
        return value;
    }
}
