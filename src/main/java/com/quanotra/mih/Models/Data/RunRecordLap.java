/*
 * Holds one lap row as the caller built it: the lap number, duration and pace are already text,
 * and only the distance stays a number.
 */
package com.quanotra.mih.Models.Data;

/**
 * One row of a run's lap list (or its total row), ready to show: distance in the user's unit.
 */
public class RunRecordLap {
    public String lapNumber;
    public String duration;
    public float  distance;
    public String pace;

    public RunRecordLap(String lapNumber, String duration, float distance, String pace) {
        this.lapNumber = lapNumber;
        this.duration = duration;
        this.distance = distance;
        this.pace = pace;
    }
}
