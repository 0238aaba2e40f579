/*
 * Adds the fields that sessions and laps share on top of CommonData's timing fields: event, start
 * position, sport, distance, cycles, speed, heart-rate and cadence figures, and time per
 * heart-rate zone. One constructor reads a SessionMesg and one reads a LapMesg, and each copies
 * only the fields the message has. toLapMesg and toSessionMesg extend the message the parent
 * builds with these fields, so both layers end up in one message.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.LapMesg;
import com.garmin.fit.SessionMesg;
import com.quanotra.miofit.Event;
import com.quanotra.miofit.EventType;
import com.quanotra.miofit.Position;
import com.quanotra.miofit.Sport;
import com.quanotra.miofit.SubSport;

import java.util.ArrayList;
import java.util.List;

public class BaseData extends CommonData {
    public int      messageIndex;
    public Event     event;
    public EventType eventType;
    public Position  startPosition;
    public Sport     sport;
    public SubSport  subSport;
    public float     totalDistance;
    public long      totalCycles;
    public float     maxSpeed;
    public short     avgHeartRate;
    public short     maxHeartRate;
    public short     minHeartRate;
    public short     maxCadence;
    /**
     * One entry per heart-rate zone. The length follows the message the object was read from, and
     * is six in the no-arg constructor.
     */
    public float[]   timeInHrZone;

    BaseData()
    {
        // The start values below apply only to this constructor. The message constructors leave
        // any field the message lacks at Java's zero or null rather than these values, so a
        // session without an average heart rate gets 0, not 222.
        super();

        messageIndex = 0;
        event = Event.INVALID;
        eventType = EventType.INVALID;
        startPosition = new Position();
        sport = Sport.ALL;
        subSport = SubSport.ALL;
        totalDistance = 0;
        totalCycles = 0;
        maxSpeed = 0;
        avgHeartRate = 222;
        maxHeartRate = 222;
        minHeartRate = 222;
        maxCadence = 0;
        timeInHrZone = new float[6];
    }

    BaseData(SessionMesg mesg)
    {
        // The parent copies the timestamps, elapsed and timer time, calories, average speed and
        // average cadence.
        super(mesg);

        // Each boxed getter result is null-checked before unboxing, since unboxing null would
        // throw.
        Integer integer = mesg.getMessageIndex();
        if (integer != null)
            messageIndex = integer;

        // setup event
        event = Event.getByFitEvent(mesg.getEvent());
        eventType = EventType.getByFitEventType(mesg.getEventType());
        // setup start position
        Integer integerLat = mesg.getStartPositionLat();
        Integer integerLong = mesg.getStartPositionLong();
        // The start position stays null unless both latitude and longitude are present; the
        // converters then skip it.
        startPosition = null;
        if (integerLat != null && integerLong != null)
            startPosition = new Position(integerLat.intValue(), integerLong.intValue());
        // setup sport
        sport = Sport.getByFitSport(mesg.getSport());
        subSport = SubSport.getByFitSubSport(mesg.getSubSport());
        // setup info
        Float float1 = mesg.getTotalDistance();
        if (float1 != null)
            totalDistance = float1;
        Long long1 = mesg.getTotalCycles();
        if (long1 != null)
            totalCycles = long1;
        float1 = mesg.getMaxSpeed();
        if (float1 != null)
            maxSpeed = float1;
        Short short1 = mesg.getAvgHeartRate();
        if (short1 != null)
            avgHeartRate = short1;
        short1 = mesg.getMaxHeartRate();
        if (short1 != null)
            maxHeartRate = short1;
        short1 = mesg.getMinHeartRate();
        if (short1 != null)
            minHeartRate = short1;
        // Max cadence is taken only from the running-cadence field.
        if (mesg.getMaxRunningCadence() != null)
            maxCadence = mesg.getMaxRunningCadence();
        // setup time in heart rate zone
        int zoneNumber = mesg.getNumTimeInHrZone();
        // Zone times are gathered into a list, then copied into an array sized by the zone count.
        // With three zones the array holds indices 0 to 2 in message order.
        List<Float> temp = new ArrayList<Float>();
        for (int i = 0; i < zoneNumber; i++) {
            Float time = mesg.getTimeInHrZone(i);
            temp.add(time);
        }
        timeInHrZone = new float[zoneNumber];
        for (int i = 0; i < temp.size(); i++)
            timeInHrZone[i] = temp.get(i).floatValue();
    }

    BaseData(LapMesg mesg)
    {
        super(mesg);

        Integer integer = mesg.getMessageIndex();
        if (integer != null)
            messageIndex = integer;

        // setup event
        event = Event.getByFitEvent(mesg.getEvent());
        eventType = EventType.getByFitEventType(mesg.getEventType());
        // setup start position
        Integer integerLat = mesg.getStartPositionLat();
        Integer integerLong = mesg.getStartPositionLong();
        // As for sessions, the start position keeps its field default of null unless both
        // coordinates exist.
        if (integerLat != null && integerLong != null)
            startPosition = new Position(integerLat.intValue(), integerLong.intValue());
        // setup info
        Float float1 = mesg.getTotalDistance();
        if (float1 != null)
            totalDistance = float1;
        Long long1 = mesg.getTotalCycles();
        if (long1 != null)
            totalCycles = long1;
        float1 = mesg.getMaxSpeed();
        if (float1 != null)
            maxSpeed = float1;
        Short short1 = mesg.getAvgHeartRate();
        if (short1 != null)
            avgHeartRate = short1;
        short1 = mesg.getMaxHeartRate();
        if (short1 != null)
            maxHeartRate = short1;
        short1 = mesg.getMinHeartRate();
        if (short1 != null)
            minHeartRate = short1;
        if (mesg.getMaxRunningCadence() != null)
            maxCadence = mesg.getMaxRunningCadence();
        // setup sport / sub sport
        sport = Sport.getByFitSport(mesg.getSport());
        subSport = SubSport.getByFitSubSport(mesg.getSubSport());
        // setup time in heart rate zone
        int zoneNumber = mesg.getNumTimeInHrZone();
        // Here the zone times go straight into the array: index i gets getTimeInHrZone(i).
        timeInHrZone = new float[zoneNumber];
        for (int i = 0; i < timeInHrZone.length; i++)
            timeInHrZone[i] = mesg.getTimeInHrZone(i);
    }

    @Override
    protected LapMesg toLapMesg()
    {
        // The parent creates the message and writes the timing fields; the rest are added here.
        LapMesg lapMesg = super.toLapMesg();
        lapMesg.setMessageIndex(messageIndex);
        lapMesg.setEvent(event.toFitEvent());
        lapMesg.setEventType(eventType.toFitEventType());
        if (startPosition != null) {
            lapMesg.setStartPositionLat(startPosition.latitude);
            lapMesg.setStartPositionLong(startPosition.longtitude);
        }
        lapMesg.setTotalDistance(totalDistance);
        lapMesg.setTotalCycles(totalCycles);
        lapMesg.setMaxSpeed(maxSpeed);
        lapMesg.setAvgHeartRate(avgHeartRate);
        lapMesg.setMaxHeartRate(maxHeartRate);
        lapMesg.setMinHeartRate(minHeartRate);
        lapMesg.setMaxRunningCadence(maxCadence);
        // Sport and sub sport are mapped to the library enums by numeric value, so the two enum
        // sets must share values.
        lapMesg.setSport(com.garmin.fit.Sport.getByValue(sport.getValue()));
        lapMesg.setSubSport(com.garmin.fit.SubSport.getByValue(subSport.getValue()));
        // One zone is written per array entry, so the message gets as many zones as the array
        // holds.
        for (int i = 0; i < timeInHrZone.length; i++)
            lapMesg.setTimeInHrZone(i, timeInHrZone[i]);

        return lapMesg;
    }

    @Override
    protected SessionMesg toSessionMesg()
    {
        // The same fields as toLapMesg, written onto the MioSessionMesg that the parent creates.
        SessionMesg sessionMesg = super.toSessionMesg();
        sessionMesg.setMessageIndex(messageIndex);
        sessionMesg.setEvent(event.toFitEvent());
        sessionMesg.setEventType(eventType.toFitEventType());
        if (startPosition != null) {
            sessionMesg.setStartPositionLat(startPosition.latitude);
            sessionMesg.setStartPositionLong(startPosition.longtitude);
        }
        sessionMesg.setTotalDistance(totalDistance);
        sessionMesg.setTotalCycles(totalCycles);
        sessionMesg.setMaxSpeed(maxSpeed);
        sessionMesg.setAvgHeartRate(avgHeartRate);
        sessionMesg.setMaxHeartRate(maxHeartRate);
        sessionMesg.setMinHeartRate(minHeartRate);
        sessionMesg.setMaxRunningCadence(maxCadence);
        sessionMesg.setSport(com.garmin.fit.Sport.getByValue(sport.getValue()));
        sessionMesg.setSubSport(com.garmin.fit.SubSport.getByValue(subSport.getValue()));
        for (int i = 0; i < timeInHrZone.length; i++)
            sessionMesg.setTimeInHrZone(i, timeInHrZone[i]);

        return sessionMesg;
    }
}
