/*
 * Maps the FIT activity-level codes LOW, MEDIUM and HIGH to local constants by code, falling back
 * to INVALID for unmatched or null library values. A null Short passed to getByValue is not
 * accepted, because it is unboxed.
 */
package com.quanotra.miofit.activity;

public enum ActivityLevel {
	LOW(com.garmin.fit.ActivityLevel.LOW.getValue()),
	MEDIUM(com.garmin.fit.ActivityLevel.MEDIUM.getValue()),
	HIGH(com.garmin.fit.ActivityLevel.HIGH.getValue()),
	INVALID(com.garmin.fit.ActivityLevel.INVALID.getValue());

	protected short value;

	ActivityLevel(short value) {
		this.value = value;
	}

	public static ActivityLevel getByValue(Short value) {
		for (ActivityLevel v : values()) {
			if (value == v.value)
				return v;
		}
		return INVALID;
	}

	public static ActivityLevel getByFitActivityLevel(com.garmin.fit.ActivityLevel actType) {
		if (actType != null) {
			for (ActivityLevel v : values()) {
				if (actType.getValue() == v.value)
					return v;
			}
		}
		return INVALID;
	}

	public short getValue() {
		return value;
	}
}
