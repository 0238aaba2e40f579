/*
 * Maps coaching advice codes, held as short constants, to their constant names and back, using one
 * static table filled when the class loads. getStringFromValue looks a code up directly.
 * getValueFromString scans every entry for a matching name and falls back to INVALID.
 */
package com.garmin.fit;

import java.util.HashMap;
import java.util.Map;

public class CoachingAdvice {

    public static final short NO_WORKOUTS = 1;
    public static final short FITNESS_LEVEL_INCREASED = 2;
    public static final short FITNESS_LEVEL_INCREASED_3PERCENT = 3;
    public static final short COMPLETED_15KM = 4;
    public static final short COMPLETED_10_15KM = 5;
    public static final short COMPLETED_5_10KM = 6;
    public static final short COMPLETED_3_5KM = 7;
    public static final short COMPLETED_0_3KM = 8;
    public static final short TRAINING_LEVEL_INCREASED = 9;
    public static final short TRAINING_LEVEL_DECREASED_OVER_2LEVEL = 10;
    public static final short SOME_FEEDBACK_GIVEN = 11;
    public static final short ONE_FEEDBACK_GIVEN = 12;
    public static final short TRAINING_LOAD_TOO_HIGH = 13;
    public static final short TRAINING_LOAD_TOO_LOW = 14;
    public static final short TRAINING_LOAD_IS_SUITABLE = 15;


    /**
     * Returned by getValueFromString when no name matches. It has no entry in stringMap, so
     * getStringFromValue(INVALID) yields "".
     */
    public static final short INVALID = Fit.UINT8_INVALID;

    /**
     * Keyed by every code constant above except INVALID, each mapped to its own name; nothing
     * changes it after the static block.
     */
    private static final Map<Short, String> stringMap;
       static {
           stringMap = new HashMap<Short, String>();
           stringMap.put(NO_WORKOUTS, "NO_WORKOUTS");
           stringMap.put(FITNESS_LEVEL_INCREASED, "FITNESS_LEVEL_INCREASED");
           stringMap.put(FITNESS_LEVEL_INCREASED_3PERCENT, "FITNESS_LEVEL_INCREASED_3PERCENT");
           stringMap.put(COMPLETED_15KM, "COMPLETED_15KM");
           stringMap.put(COMPLETED_10_15KM, "COMPLETED_10_15KM");
           stringMap.put(COMPLETED_5_10KM, "COMPLETED_5_10KM");
           stringMap.put(COMPLETED_3_5KM, "COMPLETED_3_5KM");
           stringMap.put(COMPLETED_0_3KM, "COMPLETED_0_3KM");
           stringMap.put(TRAINING_LEVEL_INCREASED, "TRAINING_LEVEL_INCREASED");
           stringMap.put(TRAINING_LEVEL_DECREASED_OVER_2LEVEL, "TRAINING_LEVEL_DECREASED_OVER_2LEVEL");
           stringMap.put(SOME_FEEDBACK_GIVEN, "SOME_FEEDBACK_GIVEN");
           stringMap.put(ONE_FEEDBACK_GIVEN, "ONE_FEEDBACK_GIVEN");
           stringMap.put(TRAINING_LOAD_TOO_HIGH, "TRAINING_LOAD_TOO_HIGH");
           stringMap.put(TRAINING_LOAD_TOO_LOW, "TRAINING_LOAD_TOO_LOW");
           stringMap.put(TRAINING_LOAD_IS_SUITABLE, "TRAINING_LOAD_IS_SUITABLE");
       }

    /**
     * Direct lookup, so (short) 4 gives "COMPLETED_15KM", while an unmapped code such as 16, or
     * null, gives "" rather than null.
     */
    public static String getStringFromValue( Short value ) {
        String stringValue = stringMap.get( value );
        return stringValue != null ? stringValue : "";
    }

    /**
     * Linear scan with exact, case-sensitive matching. Each name appears once, so the HashMap's
     * iteration order never changes the result. A null or unknown name matches nothing and returns
     * INVALID.
     */
    public static Short getValueFromString( String name ) {
        for (Map.Entry<Short, String> entry : stringMap.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return INVALID;
    }

}
