package com.quanotra.miofit;

import com.garmin.fit.File;

/**
 * Some names here differ from the SDK's. SPORT_SETTINGS holds File.SPORT's code and MONITOR holds
 * File.MONITORING_B's code.
 * SLEEP is the maker's own file type: the first code of FIT's manufacturer range.
 */
public enum FileType {
	DEVICE(File.DEVICE.getValue()),
	SETTINGS(File.SETTINGS.getValue()),
	WEIGHT(File.WEIGHT.getValue()),
	SPORT_SETTINGS(File.SPORT.getValue()),
	WORKOUT(File.WORKOUT.getValue()),
	ACTIVITY(File.ACTIVITY.getValue()),
	ACTIVITY_SUMMARY(File.ACTIVITY_SUMMARY.getValue()),
	GOALS(File.GOALS.getValue()),
	MONITOR(File.MONITORING_B.getValue()),
	TOTALS(File.TOTALS.getValue()),
	SLEEP(File.MFG_RANGE_MIN.getValue()),
	INVALID(File.INVALID.getValue());

	private short value;

	FileType(short value) {
		this.value = value;
	}

	public short getValue() {
		return this.value;
	}

	public File toFitFile() {
		return File.getByValue(this.value);
	}

	/**
	 * Converts from the SDK type. A null or unlisted file type yields INVALID.
	 */
	public static FileType getType(File ftype) {
		if (ftype != null) {
			for (FileType value : FileType.values()) {
				if (value.getValue() == ftype.getValue()) {
					return	value;
				}
			}
		}
		return INVALID;
	}

	/**
	 * Converts in the opposite direction from the other getType overload. A null argument throws
	 * NullPointerException.
	 */
	public static File getType(FileType ftype) {
		for (File type : File.values()) {
			if (ftype.getValue() == type.getValue()) {
				return type;
			}
		}
		return File.INVALID;
	}

}
