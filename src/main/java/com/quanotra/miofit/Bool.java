/*
 * Wraps the FIT SDK's boolean codes in a local enum whose constants hold the SDK's numeric values.
 * Conversions in both directions are keyed on that number, with INVALID as the fallback.
 */
package com.quanotra.miofit;

public enum Bool {

	FALSE(com.garmin.fit.Bool.FALSE.getValue()),
	TRUE(com.garmin.fit.Bool.TRUE.getValue()),
	INVALID(com.garmin.fit.Bool.INVALID.getValue());

    protected short value;

	Bool(short value) {
        this.value = value;
    }

    public static Bool getByValue(final Short value) {
        for (final Bool type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    public static Bool getByFitBool(com.garmin.fit.Bool atype) {
        if (atype != null) {
            for (Bool value : Bool.values()) {
                if (atype.getValue() == value.value) {
                    return value;
                }
            }
        }
        return INVALID;

    }

    public short getValue() {
        return value;
    }

    /**
     * Scans the SDK's constants itself instead of calling the SDK's lookup, and returns the SDK's
     * INVALID when no code matches.
     */
    public com.garmin.fit.Bool toFitBool() {
        for (com.garmin.fit.Bool atype : com.garmin.fit.Bool.values()) {
            if (this.value == atype.getValue()) {
                return atype;
            }
        }
        return com.garmin.fit.Bool.INVALID;
    }
}
