/*
 * Holds one monitoring record, with its timestamp, activity type and subtype, calories, distance,
 * cycles and active time. It is decoded from a MonitoringMesg and encoded back into one. The
 * default constructor marks the numeric fields with -1 and the types with ALL. The decoding
 * constructor sets only what the message carries, so absent numbers stay 0 and an absent timestamp
 * stays null. toMonitoringMesg overwrites out-of-range fields with invalid markers, so the
 * replacement persists in the object.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.ActivitySubtype;
import com.garmin.fit.DateTime;
import com.garmin.fit.MonitoringMesg;
import com.quanotra.miofit.messagecommon.FitValues;

import java.util.Date;

/**
 * Monitoring message - raw data.
 *
 * @see com.quanotra.miofit.monitoring.Monitoring
 */
public class MonitorRawData {
    public Date timestamp;
    public ActivityType activityType;
    public ActivitySubType activitySubType;
    public int calories;
    public int activeCalories;
    public float distance;
    public float cycles;
    public float activeTime;

    public MonitorRawData() {
        timestamp = new Date();
        activityType = ActivityType.ALL;
        activitySubType = ActivitySubType.ALL;
        calories = -1;
        activeCalories = -1;
        distance = -1;
        cycles = -1;
        activeTime = -1;
    }

    /**
     * No defaults are set here, so each field the message lacks keeps the Java default (0, 0.0 or
     * null) rather than -1.
     */
    public MonitorRawData(MonitoringMesg monitoringMesg) {
        DateTime fitDateTime;
        Integer intValue;
        Float floatValue;

        // timestamp
        fitDateTime = monitoringMesg.getTimestamp();
        // A null timestamp is left as null, and toMonitoringMesg then passes it to new DateTime.
        if (fitDateTime != null) {
            this.timestamp = fitDateTime.getDate();
        }

        // calories
        intValue = monitoringMesg.getCalories();
        if (intValue != null) {
            this.calories = intValue;
        }

        // active calories
        intValue = monitoringMesg.getActiveCalories();
        if (intValue != null) {
            this.activeCalories = intValue;
        }

        // distance
        floatValue = monitoringMesg.getDistance();
        if (floatValue != null) {
            this.distance = floatValue;
        }

        // cycles
        floatValue = monitoringMesg.getCycles();
        if (floatValue != null) {
            this.cycles = floatValue;
        }

        // active time
        floatValue = monitoringMesg.getActiveTime();
        if (floatValue != null) {
            this.activeTime = floatValue;
        }

        // activity type
        this.activityType =
                ActivityType.getByFitActivityType(monitoringMesg.getActivityType());

        // activity sub type
        this.activitySubType =
                ActivitySubType.getByFitActivitySubType(monitoringMesg.getActivitySubtype());
    }

    public MonitoringMesg toMonitoringMesg() {
        MonitoringMesg monitoringMesg;

        monitoringMesg = new MonitoringMesg();

        // timestamp of the first field
        monitoringMesg.setTimestamp(new DateTime(this.timestamp));

        // calories
        if (this.calories > FitValues.UINT16_MAX) {
            this.calories = FitValues.UINT16_INVALID;
        }
        // Calories above 65535 were replaced with UINT16_INVALID above; for example, 70000 is
        // replaced while 1200 passes unchanged.
        monitoringMesg.setCalories(this.calories);

        // active calories
        if (this.activeCalories > FitValues.UINT16_MAX) {
            this.activeCalories = FitValues.UINT16_INVALID;
        }
        monitoringMesg.setActiveCalories(this.activeCalories);

        // distance
        if (this.distance > FitValues.UINT32_MAX) {
            this.distance = FitValues.FLOAT32_INVALID;
        }
        // Distance is compared with the uint32 maximum, 4294967295, and an over-range value
        // becomes -1.0, the same marker an unset field carries.
        monitoringMesg.setDistance(this.distance);

        // cycles
        if (this.cycles > FitValues.UINT32_MAX) {
            this.cycles = FitValues.FLOAT32_INVALID;
        }
        // cycles follows the same rule as distance.
        monitoringMesg.setCycles(this.cycles);

        // active time
        if (this.activeTime > FitValues.UINT32_MAX) {
            this.activeTime = FitValues.FLOAT32_INVALID;
        }
        // activeTime follows the same rule. The two activity types below go back to SDK enums by
        // numeric code, and they need to be non-null, which both constructors ensure.
        monitoringMesg.setActiveTime(this.activeTime);

        // activity type
        monitoringMesg.setActivityType(com.garmin.fit.ActivityType.getByValue(this.activityType.getValue()));

        // activity sub type
        monitoringMesg.setActivitySubtype(ActivitySubtype.getByValue(this.activitySubType.getValue()));

        return monitoringMesg;
    }

}
