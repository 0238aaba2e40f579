/*
 * Maps this app's three manufacturer constants to FIT SDK integer codes, and maps codes back again
 * through getByValue.
 */
package com.quanotra.miofit;

/**
 * FIT manufacturer codes this app writes and reads, each holding the matching FIT SDK code.
 */
public enum Manufacturer {
	MIO_TECHNOLOGY_EUROPE(com.garmin.fit.Manufacturer.MIO_TECHNOLOGY_EUROPE),
	MIO_MAGELLAN(com.garmin.fit.Manufacturer.MIO_MAGELLAN),
	INVALID(com.garmin.fit.Manufacturer.INVALID);

    /**
     * Holds the com.garmin.fit.Manufacturer code given to the constant.
     */
    protected int value;

	Manufacturer(int value) {
        this.value = value;
    }

    /**
     * Codes not listed map to INVALID.
     */
    public static Manufacturer getByValue(final Integer value) {
        for (final Manufacturer type : values()) {
            // The Integer argument unboxes for the comparison, so a null value throws
            // NullPointerException.
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    public int getValue() {
        return value;
    }
}
