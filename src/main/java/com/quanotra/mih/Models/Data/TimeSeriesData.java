/*
 * A timestamped numeric sample, plus static helpers that turn a device record, a scale reading or
 * a cursor row into samples. The helpers append to caller-supplied lists and never clear them.
 * Each call adds one sample per target list, so lists filled by the same helper stay index-aligned
 * by time. The constructors copy the given Date's milliseconds into a new Timestamp and box the
 * value, keeping its primitive type.
 */
package com.quanotra.mih.Models.Data;

import android.database.Cursor;

import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.activity.RecordData;
import com.quanotra.miofit.weight.WeightScaleData;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class TimeSeriesData {
    public Timestamp time;
    public Number value;

    /**
     * All three samples share the record's timestamp. Speed is converted to minutes per kilometre
     * before it is stored as pace.
     */
    public static void generateRunningDetail(RecordData monitorData,
                                             List<TimeSeriesData> heartRateData,
                                             List<TimeSeriesData> paceData,
                                             List<TimeSeriesData> strideData) {

        TimeSeriesData hData = new TimeSeriesData(monitorData.timestamp, monitorData.heartRate);
        heartRateData.add(hData);

        TimeSeriesData paData = new TimeSeriesData(monitorData.timestamp, UnitFormatConverter.getPaceMinutePerKMFromMps(monitorData.speed));
        paceData.add(paData);

        TimeSeriesData sData = new TimeSeriesData(monitorData.timestamp, monitorData.cadence);
        strideData.add(sData);
    }

    /**
     * Both bounds are in seconds and inclusive, because the reading's milliseconds are divided by
     * 1000 first. Weight and BMI are added only inside the range, while goal weight is added for
     * any reading at or before the end. For example, with start 100 and end 200, a reading at 50 s
     * adds only goal weight, one at 150 s adds all three, and one at 250 s adds nothing.
     */
    public static void generateWeight(WeightScaleData scaleData, WeightResultData weightData, long startDateUTC, long endDateUTC) {
        long scaleDateUTC = scaleData.timestamp.getTime() / 1000;
        if(scaleDateUTC <= endDateUTC ) {
            if(scaleDateUTC >= startDateUTC) {
                TimeSeriesData weightValue = new TimeSeriesData(scaleData.timestamp, scaleData.weight);
                weightData.weightList.add(weightValue);

                TimeSeriesData bmiValue = new TimeSeriesData(scaleData.timestamp, scaleData.bmi);
                weightData.bmiList.add(bmiValue);
            }

            TimeSeriesData goalWeightValue = new TimeSeriesData(scaleData.timestamp, scaleData.goalWeight);
            weightData.goalWeightList.add(goalWeightValue);
        }
    }

    /**
     * Columns are read by position, so the query must put the timestamp in seconds at 2, an int
     * point value at 3, speed at 4 and cadence at 5. The cursor must already sit on a row, and the
     * seconds are multiplied by 1000 for the Timestamp.
     */
    public static void generateMonitor(final Cursor c, final List<TimeSeriesData> pointDataList,
                                       final List<TimeSeriesData> speedDataList, final List<TimeSeriesData> cadenceDataList) {
        Timestamp t_time = new Timestamp(c.getLong(2) * 1000);
        TimeSeriesData pointData = new TimeSeriesData(t_time, c.getInt(3));
        pointDataList.add(pointData);

        TimeSeriesData speedData = new TimeSeriesData(t_time, c.getDouble(4));
        speedDataList.add(speedData);

        TimeSeriesData cadenceData = new TimeSeriesData(t_time, c.getDouble(5));
        cadenceDataList.add(cadenceData);
    }

    /**
     * The overloads box the value as Short, Double or Float in turn, so value's runtime type
     * follows the argument's type.
     */
    public TimeSeriesData(Date _time, short _value) {
        time = new Timestamp(_time.getTime());
        value = _value;
    }

    public TimeSeriesData(Date _time, double _value) {
        time = new Timestamp(_time.getTime());
        value = _value;
    }

    public TimeSeriesData(Date _time, float _value) {
        time = new Timestamp(_time.getTime());
        value = _value;
    }

}
