/*
 * Local copy of the FIT SDK's intensity codes, extended with WARMUP_TEMP and COOLDOWN_TEMP, whose
 * codes come from MioIntensity instead of the SDK's Intensity enum. INVALID is the fallback for
 * lookups.
 */
package com.quanotra.miofit;

public enum Intensity {

	ACTIVE(com.garmin.fit.Intensity.ACTIVE.getValue()),
	REST(com.garmin.fit.Intensity.REST.getValue()),
	WARMUP(com.garmin.fit.Intensity.WARMUP.getValue()),
	COOLDOWN(com.garmin.fit.Intensity.COOLDOWN.getValue()),
	/**
	 * These two pass MioIntensity's values in directly as shorts rather than through getValue().
	 * getByValue can return them for those raw codes, but getByFitIntensity only ever receives SDK
	 * Intensity objects.
	 */
	WARMUP_TEMP(com.garmin.fit.MioIntensity.WARMUP_TEMP),
	COOLDOWN_TEMP(com.garmin.fit.MioIntensity.COOLDOWN_TEMP),
	INVALID(com.garmin.fit.Intensity.INVALID.getValue());;

    protected short value;

	Intensity(short value) {
        this.value = value;
    }

    public static Intensity getByValue(final Short value) {
        for (final Intensity type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    public static Intensity getByFitIntensity(com.garmin.fit.Intensity intensity) {
		if (intensity != null) {
			for (Intensity value : Intensity.values()) {
				if (intensity.getValue() == value.value) {
					return value;
				}
			}
		}
		return INVALID;
	}

    public com.garmin.fit.Intensity toFitIntensity() {
    	return com.garmin.fit.Intensity.getByValue(this.value);
	}

	public short getValue() {
		return value;
	}

}
