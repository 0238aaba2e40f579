/*
 * Local copy of the FIT SDK's unit-system setting, metric or statute. Each constant holds the
 * SDK's numeric code so it can be matched by number in either direction.
 */
package com.quanotra.miofit;

public enum DisplayMeasure {

	METRIC(com.garmin.fit.DisplayMeasure.METRIC.getValue()),
	STATUTE(com.garmin.fit.DisplayMeasure.STATUTE.getValue()),
	INVALID(com.garmin.fit.DisplayMeasure.INVALID.getValue());

	protected short value;

	DisplayMeasure(short value) {
        this.value = value;
    }

    /**
     * Scans the constants in order and gives INVALID for an unknown code, while a null Short fails
     * on unboxing before any comparison.
     */
    public static DisplayMeasure getByValue(final Short value) {
        for (final DisplayMeasure type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

	public static DisplayMeasure getByFitDisplayMeasure(com.garmin.fit.DisplayMeasure displaymeasure) {
		if (displaymeasure != null) {
			for (DisplayMeasure value : DisplayMeasure.values()) {
				if (displaymeasure.getValue() == value.value) {
					return value;
				}
			}
		}
		return INVALID;
	}

    public short getValue() {
        return value;
    }

    public com.garmin.fit.DisplayMeasure toFitDisplayMeasure() {
    	return com.garmin.fit.DisplayMeasure.getByValue(this.value);
	}

}
