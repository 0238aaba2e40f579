/*
 * Local copy of the FIT SDK's power display setting, watts or percent of FTP, keyed by the SDK's
 * numeric codes with INVALID as the fallback.
 */
package com.quanotra.miofit;

public enum DisplayPower {

	WATTS(com.garmin.fit.DisplayPower.WATTS.getValue()),
	PERCENT_FTP(com.garmin.fit.DisplayPower.PERCENT_FTP.getValue()),
	INVALID(com.garmin.fit.DisplayPower.INVALID.getValue());

	protected short value;

	DisplayPower(short value) {
        this.value = value;
    }

    public static DisplayPower getByValue(final Short value) {
        for (final DisplayPower type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

	public static DisplayPower getByFitDisplayPower(com.garmin.fit.DisplayPower displaypower) {
		if (displaypower != null) {
			for (DisplayPower value : DisplayPower.values()) {
				if (displaypower.getValue() == value.value) {
					return value;
				}
			}
		}
		return INVALID;
	}

    public short getValue() {
        return value;
    }

   	/**
   	 * Hands the stored code to the SDK's own getByValue, so what an unmatched code becomes is
   	 * decided there rather than here.
   	 */
   	public com.garmin.fit.DisplayPower toFitDisplayPower() {
    	return com.garmin.fit.DisplayPower.getByValue(this.value);
	}

}
