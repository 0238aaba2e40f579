/*
 * Local enum of the FIT SDK's event types, namely start, stop, marker and the stop-all and disable
 * variants. Each constant holds the SDK's numeric code for two-way conversion, with INVALID as the
 * fallback.
 */
package com.quanotra.miofit;

public enum EventType {

	START(com.garmin.fit.EventType.START.getValue()),
	STOP(com.garmin.fit.EventType.STOP.getValue()),
	MARKER(com.garmin.fit.EventType.MARKER.getValue()),
	STOP_ALL(com.garmin.fit.EventType.STOP_ALL.getValue()),
	STOP_DISABLE(com.garmin.fit.EventType.STOP_DISABLE.getValue()),
	STOP_DISABLE_ALL(com.garmin.fit.EventType.STOP_DISABLE_ALL.getValue()),
	INVALID(com.garmin.fit.EventType.INVALID.getValue());

    protected short value;

	EventType(short value) {
        this.value = value;
    }

    /**
     * Matches the unboxed code against each constant in order. Unknown codes give INVALID, and a
     * null argument throws NullPointerException.
     */
    public static EventType getByValue(final Short value) {
        for (final EventType type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    /**
     * Compares numeric codes rather than the SDK constants themselves, so any SDK value with a
     * matching code maps across.
     */
    public static EventType getByFitEventType(com.garmin.fit.EventType etype) {
    	if (etype != null) {
	        for (EventType value : EventType.values()) {
	            if (etype.getValue() == value.value) {
	                return value;
	            }
	        }
    	}
        return INVALID;
    }

	public com.garmin.fit.EventType toFitEventType() {
    	return com.garmin.fit.EventType.getByValue(this.value);
	}

	public short getValue() {
		return value;
	}

}
