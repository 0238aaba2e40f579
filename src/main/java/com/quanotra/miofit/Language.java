/*
 * Mirrors the FIT SDK's display language codes as a local enum, from ENGLISH through ROMANIAN plus
 * CUSTOM, with INVALID as the fallback for every failed lookup. Each constant stores the SDK
 * constant's numeric code, and the three conversion methods all work by comparing that number.
 * getByValue takes a raw code, getByFitLanguage takes an SDK constant, and toFitLanguage goes back
 * through the SDK's own lookup.
 */
package com.quanotra.miofit;

public enum Language {

	ENGLISH(com.garmin.fit.Language.ENGLISH.getValue()),
	FRENCH(com.garmin.fit.Language.FRENCH.getValue()),
	ITALIAN(com.garmin.fit.Language.ITALIAN.getValue()),
	GERMAN(com.garmin.fit.Language.GERMAN.getValue()), 
	SPANISH(com.garmin.fit.Language.SPANISH.getValue()),
	CROATIAN(com.garmin.fit.Language.CROATIAN.getValue()),
	CZECH(com.garmin.fit.Language.CZECH.getValue()),
	DANISH(com.garmin.fit.Language.DANISH.getValue()),
	DUTCH(com.garmin.fit.Language.DUTCH.getValue()),
	FINNISH(com.garmin.fit.Language.FINNISH.getValue()),
	GREEK(com.garmin.fit.Language.GREEK.getValue()),
	HUNGARIAN(com.garmin.fit.Language.HUNGARIAN.getValue()),
	NORWEGIAN(com.garmin.fit.Language.NORWEGIAN.getValue()),
	POLISH(com.garmin.fit.Language.POLISH.getValue()), 
	PORTUGUESE(com.garmin.fit.Language.PORTUGUESE.getValue()),
	SLOVAKIAN(com.garmin.fit.Language.SLOVAKIAN.getValue()),
	SLOVENIAN(com.garmin.fit.Language.SLOVENIAN.getValue()),
	SWEDISH(com.garmin.fit.Language.SWEDISH.getValue()),
	RUSSIAN(com.garmin.fit.Language.RUSSIAN.getValue()),
	TURKISH(com.garmin.fit.Language.TURKISH.getValue()),
	LATVIAN(com.garmin.fit.Language.LATVIAN.getValue()),
	UKRAINIAN(com.garmin.fit.Language.UKRAINIAN.getValue()),
	ARABIC(com.garmin.fit.Language.ARABIC.getValue()),
	FARSI(com.garmin.fit.Language.FARSI.getValue()),
	BULGARIAN(com.garmin.fit.Language.BULGARIAN.getValue()),
	ROMANIAN(com.garmin.fit.Language.ROMANIAN.getValue()),
	CUSTOM(com.garmin.fit.Language.CUSTOM.getValue()),
	INVALID(com.garmin.fit.Language.INVALID.getValue());

    protected short value;

	Language(short value) {
        this.value = value;
    }

    /**
     * Walks all constants in declaration order and returns the first whose code equals the
     * argument. A null Short throws on unboxing, and a code that no constant holds returns
     * INVALID.
     */
    public static Language getByValue(final Short value) {
        for (final Language type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    /**
     * For example, passing the SDK's GERMAN yields GERMAN because both carry the same code, while
     * null returns INVALID without scanning.
     */
    public static Language getByFitLanguage(com.garmin.fit.Language language) {
        if (language != null) {
            for (Language value : Language.values()) {
                if (language.getValue() == value.value) {
                    return value;
                }
            }
        }
        return INVALID;
    }

    public short getValue() {
        return value;
    }

    public com.garmin.fit.Language toFitLanguage() {
        return com.garmin.fit.Language.getByValue(this.value);
    }

}
