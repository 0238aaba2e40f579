/*
 * Holds one monitoring file's data: an info record plus a list of raw monitoring records.
 * MonitoringInfoListener calls fromMessage to merge a decoded MioMonitoringInfoMesg into these
 * fields; values the message lacks keep their current values. MonitoringListener appends one
 * MonitorRawData per decoded monitoring record. toMonitoringInfoMesg builds the info message back,
 * first replacing out-of-range numbers with -1.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.DateTime;
import com.garmin.fit.LocalDateTime;
import com.garmin.fit.MioMonitoringInfoMesg;
import com.garmin.fit.MonitoringInfoMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FileIdData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonitoringData extends FileIdData {
    public Date timestamp;
    public Date localTimestamp;
    public List<ActivityType> activityTypeList;
    public List<MonitorRawData> rawDataList;

    public int restingMetabolicRate;
    public int goalCalories;
    public long goalSteps;

    /**
     * Both timestamps start as the same Date instance, taken at construction. The three numeric
     * values start at -1, the same value the encoder substitutes for out-of-range numbers.
     */
    MonitoringData() {
        super(FileType.MONITOR);
        localTimestamp = new Date();
        timestamp = localTimestamp;
        activityTypeList = new ArrayList<>();
        rawDataList = new ArrayList<>();
        restingMetabolicRate = -1;
        goalCalories = -1;
        goalSteps = -1L;
    }

    public void fromMessage(MioMonitoringInfoMesg message) {
        DateTime dateTime = message.getTimestamp();
        if (dateTime != null) {
            timestamp = dateTime.getDate();
        }

        Long l = message.getLocalTimestamp();
        if (l != null){
            LocalDateTime localDateTime = new LocalDateTime(l.longValue());
            localTimestamp = localDateTime.getDate();
        }

        ActivityType activityType;
        int num = message.getNumActivityType();
        // Activity types are appended, not replaced, so a second info message adds its types after
        // those of the first.
        for (int i = 0; i < num; i++) {
            activityType = ActivityType.getByFitActivityType(message.getActivityType(i));
            activityTypeList.add(activityType);
        }

        Integer value = message.getRestingMetabolicRate();
        if (value != null) {
            restingMetabolicRate = value;
        }

        value = message.getGoalCalories();
        if (value != null) {
            goalCalories = value;
        }

        l = message.getGoalSteps();
        if (l != null) {
            goalSteps = l;
        }

    }

    public MonitoringInfoMesg toMonitoringInfoMesg() {
        MioMonitoringInfoMesg mesg = new MioMonitoringInfoMesg();
        mesg.setTimestamp(new DateTime(timestamp));
        mesg.setLocalTimestamp(new LocalDateTime(localTimestamp).getTimestamp());

        // A value above the 16-bit unsigned maximum (65535) is replaced by -1, and the field
        // itself is overwritten, so the object keeps -1 after this call. Negative values pass
        // through unchanged.
        if (restingMetabolicRate > 65535) {
            restingMetabolicRate = -1;
        }
        mesg.setRestingMetabolicRate(restingMetabolicRate);

        if (goalCalories > 65535) {
            goalCalories = -1;
        }
        mesg.setGoalCalories(goalCalories);

        // The same rule applies with the 32-bit unsigned maximum: 4294967296 would become -1.
        if (goalSteps > 4294967295L) {
            goalSteps = -1L;
        }
        mesg.setGoalSteps(goalSteps);

        int index = 0;
        // Types are written at indices 0, 1, 2 and so on, in list order.
        for (ActivityType activityType : activityTypeList) {
            mesg.setActivityType(index++, activityType.toFitActivityType());
        }

        return mesg;
    }
}
