/*
 * Mirrors the FIT SDK sub-sport enumeration: each constant holds the short code of the library
 * constant of the same name. The static lookups map raw codes or library constants back to a local
 * constant by comparing codes. Anything without a local match becomes INVALID, so these lookups
 * never return null.
 */
package com.quanotra.miofit;

public enum SubSport {
	GENERIC(com.garmin.fit.SubSport.GENERIC.getValue()),
	TREADMILL(com.garmin.fit.SubSport.TREADMILL.getValue()),
	STREET(com.garmin.fit.SubSport.STREET.getValue()),
	TRAIL(com.garmin.fit.SubSport.TRAIL.getValue()),
	TRACK(com.garmin.fit.SubSport.TRACK.getValue()),
	SPIN(com.garmin.fit.SubSport.SPIN.getValue()),
	INDOOR_CYCLING(com.garmin.fit.SubSport.INDOOR_CYCLING.getValue()),
	ROAD(com.garmin.fit.SubSport.ROAD.getValue()),
	MOUNTAIN(com.garmin.fit.SubSport.MOUNTAIN.getValue()),
	DOWNHILL(com.garmin.fit.SubSport.DOWNHILL.getValue()),
	RECUMBENT(com.garmin.fit.SubSport.RECUMBENT.getValue()),
	CYCLOCROSS(com.garmin.fit.SubSport.CYCLOCROSS.getValue()),
	HAND_CYCLING(com.garmin.fit.SubSport.HAND_CYCLING.getValue()),
	TRACK_CYCLING(com.garmin.fit.SubSport.TRACK_CYCLING.getValue()),
	INDOOR_ROWING(com.garmin.fit.SubSport.INDOOR_ROWING.getValue()),
	ELLIPTICAL(com.garmin.fit.SubSport.ELLIPTICAL.getValue()),
	STAIR_CLIMBING(com.garmin.fit.SubSport.STAIR_CLIMBING.getValue()),
	LAP_SWIMMING(com.garmin.fit.SubSport.LAP_SWIMMING.getValue()),
	OPEN_WATER(com.garmin.fit.SubSport.OPEN_WATER.getValue()),
	FLEXIBILITY_TRAINING(com.garmin.fit.SubSport.FLEXIBILITY_TRAINING.getValue()),
	STRENGTH_TRAINING(com.garmin.fit.SubSport.STRENGTH_TRAINING.getValue()),
	WARM_UP(com.garmin.fit.SubSport.WARM_UP.getValue()),
	MATCH(com.garmin.fit.SubSport.MATCH.getValue()),
	EXERCISE(com.garmin.fit.SubSport.EXERCISE.getValue()),
	CHALLENGE(com.garmin.fit.SubSport.CHALLENGE.getValue()),
	INDOOR_SKIING(com.garmin.fit.SubSport.INDOOR_SKIING.getValue()),
	CARDIO_TRAINING(com.garmin.fit.SubSport.CARDIO_TRAINING.getValue()),
	INDOOR_WALKING(com.garmin.fit.SubSport.INDOOR_WALKING.getValue()),
	E_BIKE_FITNESS(com.garmin.fit.SubSport.E_BIKE_FITNESS.getValue()),
	BMX(com.garmin.fit.SubSport.BMX.getValue()),
	CASUAL_WALKING(com.garmin.fit.SubSport.CASUAL_WALKING.getValue()),
	SPEED_WALKING(com.garmin.fit.SubSport.SPEED_WALKING.getValue()),
	BIKE_TO_RUN_TRANSITION(com.garmin.fit.SubSport.BIKE_TO_RUN_TRANSITION.getValue()),
	RUN_TO_BIKE_TRANSITION(com.garmin.fit.SubSport.RUN_TO_BIKE_TRANSITION.getValue()),
	SWIM_TO_BIKE_TRANSITION(com.garmin.fit.SubSport.SWIM_TO_BIKE_TRANSITION.getValue()),
	ATV(com.garmin.fit.SubSport.ATV.getValue()),
	MOTOCROSS(com.garmin.fit.SubSport.MOTOCROSS.getValue()),
	BACKCOUNTRY(com.garmin.fit.SubSport.BACKCOUNTRY.getValue()),
	RESORT(com.garmin.fit.SubSport.RESORT.getValue()),
	RC_DRONE(com.garmin.fit.SubSport.RC_DRONE.getValue()),
	WINGSUIT(com.garmin.fit.SubSport.WINGSUIT.getValue()),
	WHITEWATER(com.garmin.fit.SubSport.WHITEWATER.getValue()),
	SKATE_SKIING(com.garmin.fit.SubSport.SKATE_SKIING.getValue()),

	/**
	 * ALL and INVALID sit after the sub-sports; INVALID is the fallback of both lookups.
	 */
	ALL(com.garmin.fit.SubSport.ALL.getValue()),
	INVALID(com.garmin.fit.SubSport.INVALID.getValue());

	protected short value;

	SubSport(short value) {
		this.value = value;
	}

	/**
	 * Performs a linear scan in declaration order and returns the first equal code, or INVALID for
	 * an unknown code. The argument is unboxed in the comparison, so a null Short is not accepted.
	 */
	public static SubSport getByValue(Short value) {
		for (SubSport v : values()) {
			if (value == v.value)
				return v;
		}
		return INVALID;
	}

	/**
	 * A null library value returns INVALID without scanning.
	 */
	public static SubSport getByFitSubSport(com.garmin.fit.SubSport subSport) {
		if (subSport != null) {
			for (SubSport v : values()) {
				if (subSport.getValue() == v.value)
					return v;
			}
		}
		return INVALID;
	}

	/**
	 * Unlike Sport.toFitSport, which scans, this hands the reverse mapping to the library's own
	 * getByValue lookup on the stored code.
	 */
	public com.garmin.fit.SubSport toFitSubSport() {
		return com.garmin.fit.SubSport.getByValue(value);
	}

	public short getValue() {
		return value;
	}
}
