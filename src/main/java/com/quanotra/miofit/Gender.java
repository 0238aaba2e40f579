/*
 * Local copy of the FIT SDK's gender codes. Each constant keeps the SDK's numeric value so it can
 * be matched from a raw Short or from an SDK constant, or turned back into one.
 */
package com.quanotra.miofit;

public enum Gender {
	FEMALE(com.garmin.fit.Gender.FEMALE.getValue()),
	MALE(com.garmin.fit.Gender.MALE.getValue()),
	INVALID(com.garmin.fit.Gender.INVALID.getValue());

    protected short value;

	Gender(short value) {
        this.value = value;
    }

    public static Gender getByValue(final Short value) {
        for (final Gender type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    /**
     * A null SDK gender, or one whose code no constant holds, yields INVALID.
     */
    public static Gender getByFitGender(com.garmin.fit.Gender gender) {
        if (gender != null) {
            for (Gender value : Gender.values()) {
                if (gender.getValue() == value.value) {
                    return value;
                }
            }
        }
        return INVALID;
    }

    public short getValue() {
        return value;
    }

    public com.garmin.fit.Gender toFitGender() {
        return com.garmin.fit.Gender.getByValue(this.value);
    }
}
