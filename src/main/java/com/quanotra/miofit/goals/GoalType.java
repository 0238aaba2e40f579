/*
 * Mirrors the FIT goal types by numeric value, so conversion in either direction is a lookup over
 * values().
 */
package com.quanotra.miofit.goals;

import com.garmin.fit.Goal;

public enum GoalType {

	TIME(Goal.TIME.getValue()),
	DISTANCE(Goal.DISTANCE.getValue()),
	CALORIES(Goal.CALORIES.getValue()),
	FREQUENCY(Goal.FREQUENCY.getValue()),
	STEPS(Goal.STEPS.getValue()),
	
	INVALID(Goal.INVALID.getValue());
	
    protected short value;

    private GoalType(short value) {
        this.value = value;
    }

    /**
     * value must not be null because it is unboxed; an unmatched number gives INVALID.
     */
    public static GoalType getByValue(Short value) {
        for (GoalType type : values()) {
            if (value.shortValue() == type.value) {
                return type;
            }
        }
        return INVALID;
    }

    /**
     * Null or unmatched input falls through to INVALID rather than returning null.
     */
    public static GoalType getByFitGoalType(Goal goalType) {
    	if (null != goalType) {
	    	for (GoalType typer : values()) {
	            if (goalType.getValue() == typer.value) {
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
