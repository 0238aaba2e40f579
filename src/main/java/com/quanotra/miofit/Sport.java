/*
 * Mirrors the FIT SDK sport enumeration in a local enum: each constant stores the short code of
 * the matching com.garmin.fit.Sport constant, and the lookups convert in both directions by
 * comparing those codes. Raw codes and library constants that match no local constant map to
 * INVALID on either side, so the lookups return a constant rather than null.
 */
package com.quanotra.miofit;

public enum Sport {
	/**
	 * Each code is read from the library constant of the same name, so the local values follow
	 * whatever numbering the FIT SDK defines.
	 */
	GENERIC(com.garmin.fit.Sport.GENERIC.getValue()),
	RUNNING(com.garmin.fit.Sport.RUNNING.getValue()),
	CYCLING(com.garmin.fit.Sport.CYCLING.getValue()),
	TRANSITION(com.garmin.fit.Sport.TRANSITION.getValue()), // Multisport transition
	FITNESS_EQUIPMENT(com.garmin.fit.Sport.FITNESS_EQUIPMENT.getValue()),
	SWIMMING(com.garmin.fit.Sport.SWIMMING.getValue()),
	BASKETBALL(com.garmin.fit.Sport.BASKETBALL.getValue()),
	SOCCER(com.garmin.fit.Sport.SOCCER.getValue()),
	TENNIS(com.garmin.fit.Sport.TENNIS.getValue()),
	AMERICAN_FOOTBALL(com.garmin.fit.Sport.AMERICAN_FOOTBALL.getValue()),
	TRAINING(com.garmin.fit.Sport.TRAINING.getValue()),
	WALKING(com.garmin.fit.Sport.WALKING.getValue()),
	CROSS_COUNTRY_SKIING(com.garmin.fit.Sport.CROSS_COUNTRY_SKIING.getValue()),
	ALPINE_SKIING(com.garmin.fit.Sport.ALPINE_SKIING.getValue()),
	SNOWBOARDING(com.garmin.fit.Sport.SNOWBOARDING.getValue()),
	ROWING(com.garmin.fit.Sport.ROWING.getValue()),
	MOUNTAINEERING(com.garmin.fit.Sport.MOUNTAINEERING.getValue()),
	HIKING(com.garmin.fit.Sport.HIKING.getValue()),
	MULTISPORT(com.garmin.fit.Sport.MULTISPORT.getValue()),
	PADDLING(com.garmin.fit.Sport.PADDLING.getValue()),
	FLYING(com.garmin.fit.Sport.FLYING.getValue()),
	E_BIKING(com.garmin.fit.Sport.E_BIKING.getValue()),
	MOTORCYCLING(com.garmin.fit.Sport.MOTORCYCLING.getValue()),
	BOATING(com.garmin.fit.Sport.BOATING.getValue()),
	DRIVING(com.garmin.fit.Sport.DRIVING.getValue()),
	GOLF(com.garmin.fit.Sport.GOLF.getValue()),
	HANG_GLIDING(com.garmin.fit.Sport.HANG_GLIDING.getValue()),
	HORSEBACK_RIDING(com.garmin.fit.Sport.HORSEBACK_RIDING.getValue()),
	HUNTING(com.garmin.fit.Sport.HUNTING.getValue()),
	FISHING(com.garmin.fit.Sport.FISHING.getValue()),
	INLINE_SKATING(com.garmin.fit.Sport.INLINE_SKATING.getValue()),
	ROCK_CLIMBING(com.garmin.fit.Sport.ROCK_CLIMBING.getValue()),
	SAILING(com.garmin.fit.Sport.SAILING.getValue()),
	ICE_SKATING(com.garmin.fit.Sport.ICE_SKATING.getValue()),
	SKY_DIVING(com.garmin.fit.Sport.SKY_DIVING.getValue()),
	SNOWSHOEING(com.garmin.fit.Sport.SNOWSHOEING.getValue()),
	SNOWMOBILING(com.garmin.fit.Sport.SNOWMOBILING.getValue()),
	STAND_UP_PADDLEBOARDING(com.garmin.fit.Sport.STAND_UP_PADDLEBOARDING.getValue()),
	SURFING(com.garmin.fit.Sport.SURFING.getValue()),
	WAKEBOARDING(com.garmin.fit.Sport.WAKEBOARDING.getValue()),
	WATER_SKIING(com.garmin.fit.Sport.WATER_SKIING.getValue()),
	KAYAKING(com.garmin.fit.Sport.KAYAKING.getValue()),
	RAFTING(com.garmin.fit.Sport.RAFTING.getValue()),
	WINDSURFING(com.garmin.fit.Sport.WINDSURFING.getValue()),
	KITESURFING(com.garmin.fit.Sport.KITESURFING.getValue()),

	/**
	 * ALL and INVALID are kept apart from the sports; INVALID is the fallback that every lookup
	 * below returns when nothing matches.
	 */
	ALL(com.garmin.fit.Sport.ALL.getValue()),
	INVALID(com.garmin.fit.Sport.INVALID.getValue());

	protected short value;

	Sport(short value) {
		this.value = value;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose code equals the
	 * argument, or INVALID if none does. The Short is unboxed for the comparison, so it must not
	 * be null.
	 */
	public static Sport getByValue(Short value) {
		for (Sport v : values()) {
			if (value == v.value)
				return v;
		}
		return INVALID;
	}

	/**
	 * A null library sport skips the scan and returns INVALID, as does a code with no local
	 * counterpart.
	 */
	public static Sport getByFitSport(com.garmin.fit.Sport sport) {
		if (sport != null) {
			for (Sport v : values()) {
				if (sport.getValue() == v.value)
					return v;
			}
		}
		return INVALID;
	}

	/**
	 * Converts back by scanning every library constant for an equal code rather than by name, and
	 * returns the library's INVALID if none matches.
	 */
	public com.garmin.fit.Sport toFitSport() {
		for (com.garmin.fit.Sport v : com.garmin.fit.Sport.values()) {
			if (value == v.getValue())
				return v;
		}
		return com.garmin.fit.Sport.INVALID;
	}

	public short getValue() {
		return value;
	}
}
