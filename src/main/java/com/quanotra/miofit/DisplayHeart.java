/*
 * Local copy of the FIT SDK's heart-rate display setting, storing each SDK constant's numeric
 * code. getByValue and getByFitDisplayHeart map inward and fall back to INVALID, while
 * toFitDisplayHeart maps outward.
 */
package com.quanotra.miofit;

public enum DisplayHeart {

	BPM(com.garmin.fit.DisplayHeart.BPM.getValue()),
	MAX(com.garmin.fit.DisplayHeart.MAX.getValue()),
	RESERVE(com.garmin.fit.DisplayHeart.RESERVE.getValue()),
	INVALID(com.garmin.fit.DisplayHeart.INVALID.getValue());

	protected short value;

	DisplayHeart(short value) {
        this.value = value;
    }

    public static DisplayHeart getByValue(final Short value) {
        for (final DisplayHeart type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    /**
     * A null SDK value returns INVALID without scanning; otherwise the first constant whose code
     * equals the SDK value's code is returned.
     */
    public static DisplayHeart getByFitDisplayHeart(com.garmin.fit.DisplayHeart displayheart) {
		if (displayheart != null) {
			for (DisplayHeart value : DisplayHeart.values()) {
				if (displayheart.getValue() == value.value) {
					return value;
				}
			}
		}
		return INVALID;
	}

    public short getValue() {
        return value;
    }

    public com.garmin.fit.DisplayHeart toFitDisplayHeart() {
    	return com.garmin.fit.DisplayHeart.getByValue(this.value);
	}

}
