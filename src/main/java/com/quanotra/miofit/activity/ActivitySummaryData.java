/*
 * Holds an activity summary, meaning activity-level fields plus the sessions and their laps, and
 * converts it to and from FIT activity messages. Laps are staged in a temporary list and attached
 * to the next session added, so laps must be added before their session. fromMessage overwrites
 * only the number and date fields the message carries. toActivityMessage builds a Mio activity
 * message that also carries the subject.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.LocalDateTime;
import com.garmin.fit.MioActivityMesg;
import com.quanotra.miofit.Event;
import com.quanotra.miofit.EventType;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivitySummaryData extends FileIdData {
    // activity description
    public Date      timestamp;
    public float     totalTimerTime;
    public int       numSessions;
    public ActType   type;
    public Event     event;
    public EventType eventType;
    public Date      localTimestamp;
    public String    subject;

    /**
     * addSession keeps numSessions equal to this list's size, but fromMessage may set numSessions
     * from the message without touching the list.
     */
    public List<SessionData> sessionList;

    private List<LapData>    tempLapList;
    private List<LengthData> tempLengthList;

    public ActivitySummaryData()
    {
        super(FileType.ACTIVITY_SUMMARY);
        init();
    }

    public ActivitySummaryData(FileType fileType)
    {
        super(fileType);
        init();
    }

    private void init()
    {
        sessionList = new ArrayList<>();

        // Always 0 here, since the list was just created.
        numSessions = sessionList.size();
        timestamp = new Date();
        // Both fields refer to the same Date object at first.
        localTimestamp = timestamp;
        subject = FitValues.EMPTY_STRING;
        // These start values remain for any field a later message lacks.
        totalTimerTime = -1f;
        type = ActType.INVALID;
        event = Event.INVALID;
        eventType = EventType.INVALID;
    }

    public void addLengthToTempList(LengthData lengthData)
    {
        if (tempLengthList == null) {
            tempLengthList = new ArrayList<LengthData>();
        }
        tempLengthList.add(lengthData);
    }

    public void addLapToTempList(LapData lapData)
    {
        if (tempLapList == null) {
            tempLapList = new ArrayList<LapData>();
        }
        tempLapList.add(lapData);
    }

    /**
     * Laps must be added before their session: all laps staged since the previous session are
     * handed to this one. If none were staged, the session gets an empty lap list.
     */
    public void addSession(SessionData sessionData)
    {
        sessionData.lapList = tempLapList != null ? tempLapList : new ArrayList<LapData>();
        sessionList.add(sessionData);
        numSessions = sessionList.size();
        // A fresh list, so laps staged next do not go into the session just stored. Example: lap
        // A, lap B, session S1, then session S2 gives S1 the laps A and B, and S2 an empty list.
        tempLapList = new ArrayList<LapData>();
    }

    public void fromMessage(ActivityMesg mesg)
    {
        DateTime dateTime = mesg.getTimestamp();
        if (dateTime != null)
            timestamp = dateTime.getDate();
        Float time = mesg.getTotalTimerTime();
        if (time != null)
            totalTimerTime = time;
        Integer number = mesg.getNumSessions();
        if (number != null)
            numSessions = number;
        Long localTime = mesg.getLocalTimestamp();
        if (localTime != null)
            localTimestamp = (new LocalDateTime(localTime.longValue())).getDate();
        // The three enums are reassigned on every call with whatever their mapping methods return
        // for the message values, even when a field is absent.
        type = ActType.getByFitActivity(mesg.getType());
        event = Event.getByFitEvent(mesg.getEvent());
        eventType = EventType.getByFitEventType(mesg.getEventType());
        // The subject is read through the Mio wrapper of the message; null becomes the
        // empty-string constant.
        subject = new MioActivityMesg(mesg).getSubject();
        if (subject == null)
            subject = FitValues.EMPTY_STRING;
    }

    public ActivityMesg toActivityMessage()
    {
        MioActivityMesg activityMesg = new MioActivityMesg();

        activityMesg.setTimestamp(new DateTime(timestamp));
        // An out-of-range value is replaced by -1 in this object's own field, not only in the
        // message, so the change persists after the call. 4294967295 and 65535 are the largest
        // unsigned 32-bit and 16-bit values.
        if (totalTimerTime > 4294967295f)
            totalTimerTime = -1f;
        activityMesg.setTotalTimerTime(totalTimerTime);
        if (numSessions > 65535)
            numSessions = -1;
        activityMesg.setNumSessions(numSessions);
        activityMesg.setType(type.toFitActivity());
        activityMesg.setEvent(event.toFitEvent());
        activityMesg.setEventType(eventType.toFitEventType());
        activityMesg.setLocalTimestamp((new LocalDateTime(localTimestamp)).getTimestamp());
        if (subject != null)
            activityMesg.setSubject(subject);

        return activityMesg;
    }
}
