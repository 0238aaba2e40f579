/*
 * Mirrors the FIT SDK's event kinds, such as timer, lap, session and the alert events, as a local
 * enum storing each SDK constant's numeric code. Lookups by raw code or by SDK constant scan all
 * eighteen constants in declaration order and return INVALID when nothing matches. toFitEvent
 * converts back through the SDK's lookup.
 */
package com.quanotra.miofit;

public enum Event {

	TIMER(com.garmin.fit.Event.TIMER.getValue()),
	WORKOUT(com.garmin.fit.Event.WORKOUT.getValue()),
	WORKOUT_STEP(com.garmin.fit.Event.WORKOUT_STEP.getValue()),
	SESSION(com.garmin.fit.Event.SESSION.getValue()),
	LAP(com.garmin.fit.Event.LAP.getValue()),
	BATTERY(com.garmin.fit.Event.BATTERY.getValue()),
	HR_HIGH_ALERT(com.garmin.fit.Event.HR_HIGH_ALERT.getValue()),
	HR_LOW_ALERT(com.garmin.fit.Event.HR_LOW_ALERT.getValue()),
	RECOVERY_HR(com.garmin.fit.Event.RECOVERY_HR.getValue()),
	BATTERY_LOW(com.garmin.fit.Event.BATTERY_LOW.getValue()),
	TIME_DURATION_ALERT(com.garmin.fit.Event.TIME_DURATION_ALERT.getValue()),
	DISTANCE_DURATION_ALERT(com.garmin.fit.Event.DISTANCE_DURATION_ALERT.getValue()),
	ACTIVITY(com.garmin.fit.Event.ACTIVITY.getValue()),
	LENGTH(com.garmin.fit.Event.LENGTH.getValue()),
	USER_MARKER(com.garmin.fit.Event.USER_MARKER.getValue()),
	SPORT_POINT(com.garmin.fit.Event.SPORT_POINT.getValue()),
	COMM_TIMEOUT(com.garmin.fit.Event.COMM_TIMEOUT.getValue()),
	INVALID(com.garmin.fit.Event.INVALID.getValue());

    protected short value;

	Event(short value) {
        this.value = value;
    }

    /**
     * The scan stops at the first match, so if two constants ever carried the same SDK code the
     * earlier-declared one would be returned. A null argument throws on unboxing.
     */
    public static Event getByValue(final Short value) {
        for (final Event type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

	/**
	 * For example, an SDK Event whose getValue() equals LAP's stored code returns LAP, while a
	 * null etype skips the loop and returns INVALID.
	 */
	public static Event getByFitEvent(com.garmin.fit.Event etype) {
		if (etype != null) {
			for (Event value : Event.values()) {
				if (etype.getValue() == value.value) {
					return value;
				}
			}
		}
		return INVALID;
	}

	public com.garmin.fit.Event toFitEvent() {
    	return com.garmin.fit.Event.getByValue(this.value);
	}

	public short getValue() {
		return value;
	}

}
