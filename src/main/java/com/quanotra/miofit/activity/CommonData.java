/*
 * Holds the timing, calorie, speed and cadence fields that sessions, laps and lengths share. There
 * is one constructor per message kind and one converter back to each kind. Message constructors
 * copy only the fields the message carries and leave the rest at Java defaults: null for dates and
 * zero for numbers. Each converter creates a fresh message and writes every field, and subclasses
 * extend the converters with their own fields.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.DateTime;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LengthMesg;
import com.garmin.fit.MioSessionMesg;
import com.garmin.fit.SessionMesg;

import java.util.Calendar;
import java.util.Date;

public class CommonData {
    public Date  timestamp;
    public Date  startTime;
    public float totalElapsedTime;
    public float totalTimerTime;
    public int   totalCalories;
    public float avgSpeed;
    public short avgCadence;

    CommonData()
    {
        // Both dates start at the current time and share one Date object, so changing one in place
        // also changes the other.
        timestamp = Calendar.getInstance().getTime();
        startTime = timestamp;
        totalElapsedTime = 0;
        totalTimerTime = 0;
        totalCalories = 0;
        avgSpeed = 0;
        avgCadence = 0;
    }

    CommonData(SessionMesg mesg)
    {
        // Unlike the no-arg constructor, nothing is set when the message lacks a timestamp, so
        // timestamp stays null.
        DateTime dateTime = mesg.getTimestamp();
        if (dateTime != null)
            timestamp = dateTime.getDate();
        dateTime = mesg.getStartTime();
        if (dateTime != null)
            startTime = dateTime.getDate();
        Float float1 = mesg.getTotalElapsedTime();
        if (float1 != null)
            totalElapsedTime = float1;
        float1 = mesg.getTotalTimerTime();
        if (float1 != null)
            totalTimerTime = float1;
        Integer integer = mesg.getTotalCalories();
        if (integer != null)
            totalCalories = integer;
        float1 = mesg.getAvgSpeed();
        if (float1 != null)
            avgSpeed = float1;
        Short short1 = mesg.getAvgCadence();
        if (short1 != null)
            avgCadence = short1;
    }

    CommonData(LapMesg mesg)
    {
        DateTime dateTime = mesg.getTimestamp();
        if (dateTime != null)
            timestamp = dateTime.getDate();
        dateTime = mesg.getStartTime();
        if (dateTime != null)
            startTime = dateTime.getDate();
        Float float1 = mesg.getTotalElapsedTime();
        if (float1 != null)
            totalElapsedTime = float1;
        float1 = mesg.getTotalTimerTime();
        if (float1 != null)
            totalTimerTime = float1;
        Integer integer = mesg.getTotalCalories();
        if (integer != null)
            totalCalories = integer;
        float1 = mesg.getAvgSpeed();
        if (float1 != null)
            avgSpeed = float1;
        Short short1 = mesg.getAvgCadence();
        if (short1 != null)
            avgCadence = short1;
    }

    /**
     * Same as the other message constructors except average cadence, which comes from the
     * swimming-cadence field.
     */
    CommonData(LengthMesg mesg)
    {
        DateTime dateTime = mesg.getTimestamp();
        if (dateTime != null)
            timestamp = dateTime.getDate();
        dateTime = mesg.getStartTime();
        if (dateTime != null)
            startTime = dateTime.getDate();
        Float float1 = mesg.getTotalElapsedTime();
        if (float1 != null)
            totalElapsedTime = float1;
        float1 = mesg.getTotalTimerTime();
        if (float1 != null)
            totalTimerTime = float1;
        Integer integer = mesg.getTotalCalories();
        if (integer != null)
            totalCalories = integer;
        float1 = mesg.getAvgSpeed();
        if (float1 != null)
            avgSpeed = float1;
        Short short1 = mesg.getAvgSwimmingCadence();
        if (short1 != null)
            avgCadence = short1;
    }

    protected LapMesg toLapMesg()
    {
        LapMesg lapMesg = new LapMesg();

        // Dates are wrapped in the library DateTime type, and every field is written whether or
        // not it was present, so zeros from absent values are written too.
        lapMesg.setTimestamp(new DateTime(timestamp));
        lapMesg.setStartTime(new DateTime(startTime));
        lapMesg.setTotalElapsedTime(totalElapsedTime);
        lapMesg.setTotalTimerTime(totalTimerTime);
        lapMesg.setTotalCalories(totalCalories);
        lapMesg.setAvgSpeed(avgSpeed);
        // For laps, avgCadence goes to the general cadence field, which is where the LapMesg
        // constructor reads it.
        lapMesg.setAvgCadence(avgCadence);

        return lapMesg;
    }

    protected SessionMesg toSessionMesg()
    {
        // The result is a MioSessionMesg typed as SessionMesg; BaseData.toSessionMesg adds its
        // fields to this same object.
        SessionMesg sessionMesg = new MioSessionMesg();

        sessionMesg.setTimestamp(new DateTime(timestamp));
        sessionMesg.setStartTime(new DateTime(startTime));
        sessionMesg.setTotalElapsedTime(totalElapsedTime);
        sessionMesg.setTotalTimerTime(totalTimerTime);
        sessionMesg.setTotalCalories(totalCalories);
        sessionMesg.setAvgSpeed(avgSpeed);
        sessionMesg.setAvgCadence(avgCadence);

        return sessionMesg;
    }

    protected LengthMesg toLengthMesg()
    {
        LengthMesg lengthMesg = new LengthMesg();

        lengthMesg.setTimestamp(new DateTime(timestamp));
        lengthMesg.setStartTime(new DateTime(startTime));
        lengthMesg.setTotalElapsedTime(totalElapsedTime);
        lengthMesg.setTotalTimerTime(totalTimerTime);
        lengthMesg.setTotalCalories(totalCalories);
        lengthMesg.setAvgSpeed(avgSpeed);
        // avgCadence goes to the swimming-cadence field, which is where the LengthMesg constructor
        // reads it, so a length keeps its cadence when written back.
        lengthMesg.setAvgSwimmingCadence(avgCadence);

        return lengthMesg;
    }
}
