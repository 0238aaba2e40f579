/*
 * Holds what an activity adds beyond the summary: records, HRV intervals, heart-rate zones, device
 * info, zone targets and sport. The fromMessage overloads fill it from FIT messages during
 * decoding, and the to...Mesg methods rebuild messages for encoding. The values -1 and INVALID
 * mark fields that were never set.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.HrvMesg;
import com.garmin.fit.SportMesg;
import com.garmin.fit.ZonesTargetMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Sport;
import com.quanotra.miofit.SubSport;
import com.quanotra.miofit.settings.HeartRateZoneCalcType;

import java.util.ArrayList;
import java.util.List;

public class ActivityData extends ActivitySummaryData {
	public List<RecordData> recordList;
	public List<Float> hrvList; // HRV beat-to-beat intervals
	public List<HrZoneData> hrZoneDataList;
	public DeviceInfoData deviceInfo;

	// ZonesTarget values
	public short maxHeartRate;
	public short thresholdHeartRate;
	public HeartRateZoneCalcType heartRateZoneCalcType;

	// Sport values
	public Sport sport;
	public SubSport subSport;

	ActivityData() {
		super(FileType.ACTIVITY);

		recordList = new ArrayList<>();
		hrvList = new ArrayList<>();

		hrZoneDataList = new ArrayList<>();

		deviceInfo = new DeviceInfoData();

		maxHeartRate = -1;
		thresholdHeartRate = -1;
		heartRateZoneCalcType = HeartRateZoneCalcType.INVALID;

		sport = Sport.INVALID;
		subSport = SubSport.INVALID;
	}

	/**
	 * Appends every interval in the message, so several HRV messages build up one list in arrival
	 * order.
	 */
	public void fromMessage(HrvMesg mesg) {
		int size = mesg.getNumTime();
		for (int i = 0; i < size; i++) {
			hrvList.add(mesg.getTime(i));
		}
	}

	/**
	 * A heart rate absent from the message leaves the previous value, -1 by default; the calc type
	 * is overwritten on every call.
	 */
	public void fromMessage(ZonesTargetMesg mesg) {
		Short hr = mesg.getMaxHeartRate();

		if (hr != null) {
			maxHeartRate = mesg.getMaxHeartRate();
		}
		if (mesg.getThresholdHeartRate() != null) {
			thresholdHeartRate = mesg.getThresholdHeartRate();
		}

		heartRateZoneCalcType = HeartRateZoneCalcType.getByFitHrZoneCalc(mesg.getHrCalcType());
	}

	public void fromMessage(SportMesg mesg) {
		sport = Sport.getByFitSport(mesg.getSport());
		subSport = SubSport.getByFitSubSport(mesg.getSubSport());
	}

	/**
	 * Each zone is inserted at its own index, so indexes must arrive no greater than the current
	 * list size, for example 0, 1, 2 in order. An index past the end makes List.add throw
	 * IndexOutOfBoundsException.
	 */
	public void fromMessage(HrZoneMesg mesg) {
		HrZoneData hrZoneData = new HrZoneData(mesg);
		hrZoneDataList.add(hrZoneData.index, hrZoneData);
	}

	public DeviceInfoMesg toDeviceInfoMesg() {
		return deviceInfo.toDeviceInfoMesg();
	}

	/**
	 * Always returns at least one message, which is empty when there are no intervals. With 300
	 * intervals, (300 - i) % 127 is zero at i = 46 and i = 173, giving messages of 46, 127 and 127
	 * intervals.
	 */
	public List<HrvMesg> toHrvMesgList() {
		List<HrvMesg> hrvMesgList = new ArrayList<>();
		HrvMesg hrvMesg = new HrvMesg();
		hrvMesgList.add(hrvMesg);

		int size = hrvList.size();
		for (int i = 0; i < size; i++) {
			// A field holds at most 255 bytes, so a message takes up to 127 two-byte intervals, and
			// decoding appends the messages in order. The shorter part goes first: a message shorter
			// than the one before would reuse its definition and be padded with invalid intervals.
			if (i > 0 && (size - i) % 127 == 0) {
				hrvMesg = new HrvMesg();
				hrvMesgList.add(hrvMesg);
			}
			hrvMesg.setTime(hrvMesg.getNumTime(), hrvList.get(i));
		}

		return hrvMesgList;
	}

	public ZonesTargetMesg toZonesTargetMesg() {
		ZonesTargetMesg zonesTargetMesg = new ZonesTargetMesg();

		// Values beyond the 8-bit range are reset to unset
		if (maxHeartRate > 0xFF) {
			// The reset is written back to the field, so the object itself loses the out-of-range
			// value once this method runs.
			maxHeartRate = -1;
		}
		zonesTargetMesg.setMaxHeartRate(maxHeartRate);

		if (thresholdHeartRate > 0xFF) {
			thresholdHeartRate = -1;
		}
		zonesTargetMesg.setThresholdHeartRate(thresholdHeartRate);

		zonesTargetMesg.setHrCalcType(heartRateZoneCalcType.toFitHrZoneCalc());

		return zonesTargetMesg;
	}

	/**
	 * Rebuilds a sport message from the stored pair; INVALID values pass through the enums' own
	 * converters like any other constant.
	 */
	public SportMesg toSportMesg() {
		SportMesg sportMesg = new SportMesg();

		sportMesg.setSport(sport.toFitSport());
		sportMesg.setSubSport(subSport.toFitSubSport());
		return sportMesg;
	}
}
