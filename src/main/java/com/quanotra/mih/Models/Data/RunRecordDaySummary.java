/*
 * Reads a running day query's entries into RunRecordDaySummary objects, one per entry that has a
 * start time, kept in list order. Numeric fields go through StatisticsValueReader. A missing
 * distance or duration becomes 0 and a missing title becomes an empty string, while a missing
 * filename stays null.
 */
package com.quanotra.mih.Models.Data;

import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One run of a day, read from an entry of a running day query: start time, distance in the user's
 * unit, duration in seconds, its title and its activity file.
 */
public class RunRecordDaySummary {
    public Date   startTime;
    public float  distance;
    public int    duration;
    public String title;
    public String filename;

    /**
     * Entries without a start time hold no run and are left out. Distances come in metres and are
     * turned into kilometres, or miles when unitType is 1.
     */
    public static List<RunRecordDaySummary> getList(List<StatisticsData> statList, int unitType) {
        List<RunRecordDaySummary> list = new ArrayList<>();
        // A null list gives an empty list.
        if (statList == null) {
            return list;
        }

        StatisticsValueReader valueReader = new StatisticsValueReader();
        for (StatisticsData data : statList) {
            if (data == null || data.values == null) {
                continue;
            }
            // The start time is in seconds.
            Number timestamp = valueReader.readNumericData(data.values.get(StatisticAttributes.KEY_STATISTICS_DAILY_TIMESTAMP));
            if (timestamp == null) {
                continue;
            }

            RunRecordDaySummary record = new RunRecordDaySummary();
            // The seconds are scaled to milliseconds in long arithmetic, so 1700000000 becomes
            // 1700000000000 ms.
            record.startTime = new Date(timestamp.longValue() * 1000);

            Number value = valueReader.readNumericData(data.values.get(StatisticAttributes.KEY_STATISTICS_RUNNING_DAILY_DISTANCE_SERVER));
            // For example, 2500 m gives 2.5 km; any unitType other than 1 keeps kilometres.
            double km = (value == null) ? 0 : value.doubleValue() / 1000;
            record.distance = (float) ((unitType == 1) ? UnitFormatConverter.getMileFromKilometer(km) : km);

            value = valueReader.readNumericData(data.values.get(StatisticAttributes.KEY_STATISTICS_RUNNING_DAILY_DURATION_SERVER));
            // intValue drops any fraction, so 823.9 s is kept as 823.
            record.duration = (value == null) ? 0 : value.intValue();

            Object title = data.values.get(StatisticAttributes.KEY_STATISTICS_RUNNING_DAILY_SUBJECT_SERVER);
            record.title = (title == null) ? "" : title.toString();

            Object filename = data.values.get(StatisticAttributes.KEY_STATISTICS_DAILY_FILENAME);
            record.filename = (filename == null) ? null : filename.toString();

            list.add(record);
        }
        return list;
    }
}
