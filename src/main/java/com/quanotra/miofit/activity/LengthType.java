/*
 * Mirrors the library's length types by their numeric values and converts in both directions,
 * falling back to INVALID whenever no value matches.
 */
package com.quanotra.miofit.activity;

public enum LengthType {
    IDLE(com.garmin.fit.LengthType.IDLE.getValue()),
    ACTIVE(com.garmin.fit.LengthType.ACTIVE.getValue()),
    INVALID(com.garmin.fit.LengthType.INVALID.getValue()),
    ;

    protected short value;

    LengthType(final short value) {
        this.value = value;
    }

    public short getValue() {
        return this.value;
    }

    /**
     * value must be non-null because it is unboxed. A value that matches none of the three
     * constants gives INVALID.
     */
    public static LengthType getByValue(Short value) {
        for (LengthType type : LengthType.values()) {
            if (value.shortValue() == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    public static LengthType getByFitLength(com.garmin.fit.LengthType fitLength) {
        if (fitLength == null) {
            return INVALID;
        }

        for (LengthType value : LengthType.values()) {
            if (fitLength.getValue() == value.value) {
                return value;
            }
        }
        return INVALID;
    }

    /**
     * Scans all library constants for the first whose value equals this constant's value. If none
     * matches, it returns the library's INVALID.
     */
    public com.garmin.fit.LengthType toFitLengthType() {
        for (com.garmin.fit.LengthType lengthType : com.garmin.fit.LengthType.values()) {
            if (lengthType.getValue() == this.value) {
                return lengthType;
            }
        }
        return com.garmin.fit.LengthType.INVALID;
    }
}
