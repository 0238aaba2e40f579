/*
 * Plain holder filled from an activity file's first session, with no logic of its own.
 */
package com.quanotra.mih.Models.Data;

import java.sql.Timestamp;

/**
 * The first session of an activity file: start time, subject, distance (m) and timer time (s).
 */
public class ActivityBaseInfo {
    public Timestamp timestamp;
    public String    fileName;
    public String    subject;
    public float     totalDistance;
    public float     totalDuration;
}
