/*
 * Turns a running day's statistics map into three display totals, each read through
 * StatisticsValueReader by its key. A missing summary, a missing map or an unreadable value leaves
 * that total at -1. isValid is worked out last from the three.
 */
package com.quanotra.mih.Models.Data;

import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

/**
 * A day's running totals read from the summary of a running day query. A value the summary lacks
 * is -1.
 */
public class RunDaySummary {
    /**
     * Seconds.
     */
    public int     time = -1;
    /**
     * Kilometres, or miles when the unit type is 1.
     */
    public float   distance = -1;
    public int     calories = -1;
    /**
     * True when at least one of the totals is there.
     */
    public boolean isValid = false;

    public RunDaySummary(StatisticsData summaryData, int unitType) {
        if (summaryData != null && summaryData.values != null) {
            StatisticsValueReader valueReader = new StatisticsValueReader();

            Number value = valueReader.readNumericData(
                    summaryData.values.get(StatisticAttributes.KEY_STATISTICS_RUNNING_DAILY_SUMMARY_DURATION));
            if (value != null) {
                // intValue truncates: 1800.9 seconds becomes 1800.
                time = value.intValue();
            }

            // The server gives metres.
            value = valueReader.readNumericData(
                    summaryData.values.get(StatisticAttributes.KEY_STATISTICS_RUNNING_DAILY_SUMMARY_DISTANCE));
            if (value != null) {
                // 5000 m gives 5.0 km, then miles through the converter when the unit type is 1;
                // any other unit type stays in kilometres.
                double km = value.doubleValue() / 1000;
                distance = (float) ((unitType == 1) ? UnitFormatConverter.getMileFromKilometer(km) : km);
            }

            value = valueReader.readNumericData(
                    summaryData.values.get(StatisticAttributes.KEY_STATISTICS_RUNNING_DAILY_SUMMARY_CALORIES));
            if (value != null) {
                calories = value.intValue();
            }
        }
        // A real zero still counts as present, so a day with 0 calories is valid.
        isValid = (time != -1) || (distance != -1) || (calories != -1);
    }
}
