/*
 * Turns a day's run summaries into display rows, one per summary and in the same order. Each row
 * gets a morning, afternoon or night Type from the start hour, the start time formatted with the
 * caller's date format, a distance with two decimals and the seconds as h:mm:ss. Apart from Type,
 * every field is a string ready for a list view.
 */
package com.quanotra.mih.Models.Data;

import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One row of a day's run list, ready to show.
 */
public class RunRecord {
    /**
     * When the run started: 0 morning (before noon), 1 afternoon (before 18:00), 2 night. Names the
     * run when it has no title.
     */
    public int    Type;
    /**
     * Taken from the summary as is; RunRecordDaySummary gives an empty string when the entry had
     * no title.
     */
    public String title;
    public String datetime;
    public String distance;
    public String duration;
    /**
     * Names the activity file to open for this run, and may be null when the entry carried none.
     */
    public String filename;

    /**
     * The date and time are written with sdf, the distance with two decimals and the duration as
     * h:mm:ss.
     */
    public static List<RunRecord> getList(List<RunRecordDaySummary> summaryList, SimpleDateFormat sdf) {
        List<RunRecord> list = new ArrayList<>();
        // A null input gives an empty list, so callers never get null.
        if (summaryList == null) {
            return list;
        }

        // One Calendar in the default time zone serves every row, so the hour is local; a run at
        // 17:59 gets Type 1 and one at 18:00 gets Type 2.
        Calendar calendar = Calendar.getInstance();
        for (RunRecordDaySummary summary : summaryList) {
            RunRecord record = new RunRecord();

            calendar.setTime(summary.startTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 12) {
                record.Type = 0;
            } else if (hour < 18) {
                record.Type = 1;
            } else {
                record.Type = 2;
            }

            record.title = summary.title;
            record.datetime = sdf.format(summary.startTime);
            // The default locale sets the decimal sign, so 2.5 shows as "2.50" or "2,50" depending
            // on the device.
            record.distance = String.format(Locale.getDefault(), "%.2f", summary.distance);
            record.duration = UnitFormatConverter.DurationSecondToHourMinSecond(summary.duration, true);
            record.filename = summary.filename;
            list.add(record);
        }
        return list;
    }
}
