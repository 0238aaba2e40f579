/*
 * Maps the FIT activity type codes MANUAL and AUTO_MULTI_SPORT to local constants by comparing
 * codes, with INVALID as the fallback for unknown or null library input.
 */
package com.quanotra.miofit.activity;

public enum ActType {

	MANUAL(com.garmin.fit.Activity.MANUAL.getValue()),
	AUTO_MULTI_SPORT(com.garmin.fit.Activity.AUTO_MULTI_SPORT.getValue()),

	INVALID(com.garmin.fit.Activity.INVALID.getValue());

	protected short value;

	ActType(short value) {
		this.value = value;
	}

	public static ActType getByValue(Short value) {
		for (ActType v : values()) {
			if (value == v.value)
				return v;
		}
		return INVALID;
	}

	public static ActType getByFitActivity(com.garmin.fit.Activity actType) {
		if (actType != null) {
			for (ActType v : values()) {
				if (actType.getValue() == v.value)
					return v;
			}
		}
		return INVALID;
	}

	/**
	 * The reverse conversion is left to the library's getByValue on the stored code.
	 */
	public com.garmin.fit.Activity toFitActivity() {
		return com.garmin.fit.Activity.getByValue(value);
	}

	public short getValue() {
		return value;
	}

}
