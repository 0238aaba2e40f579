/*
 * Holds two public int coordinates that callers may change after construction; the empty
 * constructor delegates to the two-argument one, so the fields are set in one place.
 */
package com.quanotra.miofit;

import com.quanotra.miofit.messagecommon.FitValues;

/**
 * A FIT position in semicircles. A new one holds the FIT invalid value for both coordinates, so it
 * encodes as "no position".
 */
public class Position {
    public int latitude;
    public int longtitude;

    public Position() {
        this(FitValues.SINT32_INVALID, FitValues.SINT32_INVALID);
    }

    public Position(int latitude, int longtitude) {
        this.latitude = latitude;
        this.longtitude = longtitude;
    }
}
