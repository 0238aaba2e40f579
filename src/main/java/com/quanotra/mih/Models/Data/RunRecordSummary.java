/*
 * Holds one row of a running period list. The caller fills it either field by field after the
 * empty constructor or all at once through the full one. The two flags decide what the row shows
 * in place of figures: noData for a period without runs, and invalidData for runs whose figures
 * could not be read.
 */
package com.quanotra.mih.Models.Data;

/**
 * One row of the running period lists (a day, week or season): total distance and average pace,
 * already in the user's unit.
 */
public class RunRecordSummary {
    public String  datetimePeriod;
    public float   totalDistance;
    public String  totalDistanceUnit;
    public String  paceInfo;
    public String  paceInfoUnit;
    /**
     * There were runs but their figures could not be read; the pace is not shown.
     */
    public boolean invalidData;
    /**
     * No run in the period.
     */
    public boolean noData;

    /**
     * Leaves the numbers at 0, the strings null and both flags false until the caller sets them.
     */
    public RunRecordSummary() {
    }

    public RunRecordSummary(String datetimePeriod, float totalDistance, String totalDistanceUnit,
                            String paceInfo, String paceInfoUnit, boolean invalidData, boolean noData) {
        this.datetimePeriod = datetimePeriod;
        this.totalDistance = totalDistance;
        this.totalDistanceUnit = totalDistanceUnit;
        this.paceInfo = paceInfo;
        this.paceInfoUnit = paceInfoUnit;
        this.invalidData = invalidData;
        this.noData = noData;
    }
}
