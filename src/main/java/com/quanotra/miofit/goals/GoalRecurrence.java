/*
 * Mirrors the FIT goal recurrence constants, with each entry keeping the FIT numeric value so it
 * can be mapped both ways.
 */
package com.quanotra.miofit.goals;

public enum GoalRecurrence {

	OFF(com.garmin.fit.GoalRecurrence.OFF.getValue()),
	DAILY(com.garmin.fit.GoalRecurrence.DAILY.getValue()),
	WEEKLY(com.garmin.fit.GoalRecurrence.WEEKLY.getValue()),
	MONTHLY(com.garmin.fit.GoalRecurrence.MONTHLY.getValue()),
	YEARLY(com.garmin.fit.GoalRecurrence.YEARLY.getValue()),
	CUSTOM(com.garmin.fit.GoalRecurrence.CUSTOM.getValue()),

	INVALID(com.garmin.fit.GoalRecurrence.INVALID.getValue());

    protected short value;

    private GoalRecurrence(short value) {
        this.value = value;
    }

    /**
     * value is unboxed, so it must not be null; any number without a matching entry returns
     * INVALID.
     */
    public static GoalRecurrence getByValue(Short value) {
        for (GoalRecurrence type : values()) {
	            if (value.shortValue() == type.value) {
	                return type;
	            }
        }
        return INVALID;
    }

    /**
     * A null recurrence skips the search and, like an unmatched one, yields INVALID.
     */
    public static GoalRecurrence getByFitGoalRecurrence(com.garmin.fit.GoalRecurrence recurrence) {
    	if (null != recurrence) {
    		for (GoalRecurrence typer: values()) {
    			if (recurrence.getValue() == typer.value) {
    				return typer;
    			}
    		}
    	}
    	return INVALID;
    }
    
    public short getValue() {
        return value;
    }
}
