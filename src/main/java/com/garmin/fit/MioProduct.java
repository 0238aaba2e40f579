/*
 * Translates product codes between int constants and their names through one static HashMap built
 * at class load. Unknown codes map to "" and unknown names map to INVALID.
 */
package com.garmin.fit;

import java.util.HashMap;
import java.util.Map;

public class MioProduct {

    public static final int MIVIA_ESSENTIAL_APP = 1;
    public static final int MIVIA_APP = 2;
    public static final int MIVIA_ESSENTIAL = 100;
    public static final int MIVIA_RUN_300 = 300;
    public static final int MIVIA_RUN_350 = 350;


    public static final int INVALID = Fit.UINT16_INVALID;

    private static final Map<Integer, String> stringMap;
    static {
        stringMap = new HashMap<Integer, String>();
        stringMap.put(MIVIA_ESSENTIAL_APP, "MIVIA_ESSENTIAL_APP");
        stringMap.put(MIVIA_APP, "MIVIA_APP");
        stringMap.put(MIVIA_ESSENTIAL, "MIVIA_ESSENTIAL");
        stringMap.put(MIVIA_RUN_300, "MIVIA_RUN_300");
        stringMap.put(MIVIA_RUN_350, "MIVIA_RUN_350");
    }

    public static String getStringFromValue( Integer value ) {
        String stringValue = stringMap.get( value );
        return stringValue != null ? stringValue : "";
    }

    /**
     * Scans every entry for an exact name match, so "MIVIA_RUN_300" gives 300, while
     * "mivia_run_300" or null gives INVALID.
     */
    public static Integer getValueFromString( String name ) {
        for (Map.Entry<Integer, String> entry : stringMap.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return INVALID;
    }

}
