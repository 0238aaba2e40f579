/*
 * One sample point of an activity: time, position, heart rate, cadence, distance, speed and two
 * per-sample lists. It is read from a Mio record message and written back out as one. The
 * no-argument constructor fills every scalar with -1 and position with an empty Position.
 * toRecordMesg replaces out-of-range values with -1 before writing.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.DateTime;
import com.garmin.fit.MioRecordMesg;
import com.garmin.fit.RecordMesg;
import com.quanotra.miofit.Position;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordData {
    public Date timestamp;
    public Position position;

    public short heartRate;
    public short cadence;
    public float distance;
    public float speed;

    public List<Short> gpsAccuracyList;
    public List<Short> ohrList;

    RecordData() {
        this.timestamp = new Date();
        this.position = new Position();

        this.gpsAccuracyList = new ArrayList<>();
        this.ohrList = new ArrayList<>();

        this.heartRate = -1;
        this.cadence = -1;
        this.distance = -1;
        this.speed = -1;
    }

    /**
     * Fields the message lacks keep Java defaults: timestamp null, heart rate and cadence 0,
     * distance and speed 0.0. position is null when either coordinate is missing.
     */
    RecordData(MioRecordMesg recordMesg) {
        DateTime timestampNullable = recordMesg.getTimestamp();
        if (timestampNullable != null) {
            this.timestamp = recordMesg.getTimestamp().getDate();
        }


        Integer positionLatNullable = recordMesg.getPositionLat();
        Integer positionLongNullable = recordMesg.getPositionLong();
        this.position = null;
        if ((positionLatNullable != null) && (positionLongNullable != null)) {
            this.position = new Position(recordMesg.getPositionLat(), recordMesg.getPositionLong());
        }

        Short heartRateNullable = recordMesg.getHeartRate();
        if (heartRateNullable != null) {
            this.heartRate = recordMesg.getHeartRate();
        }

        if (recordMesg.getCadence() != null) {
            this.cadence = recordMesg.getCadence();
        }

        Float distanceNullable = recordMesg.getDistance();
        if (distanceNullable != null) {
            this.distance = recordMesg.getDistance();
        }

        if (recordMesg.getSpeed() != null) {
            this.speed = recordMesg.getSpeed();
        }

        // Field initialisers do not create the lists, so in this constructor both are always null
        // here and these checks create them before the loops run.
        if (this.gpsAccuracyList == null) {
            this.gpsAccuracyList = new ArrayList<>();
        }

        // Copies array elements 0 to count-1 in order, so the list order matches the message; a
        // count of 0 leaves the list empty.
        int numGpsAccuracyInfo = recordMesg.getNumGpsAccuracyInfo();
        for (int i = 0; i < numGpsAccuracyInfo; ++i) {
            this.gpsAccuracyList.add(recordMesg.getGpsAccuracyInfo(i));
        }

        if (this.ohrList == null) {
            this.ohrList = new ArrayList<>();
        }

        int numOhrInfo = recordMesg.getNumOhrInfo();
        for (int i = 0; i < numOhrInfo; ++i) {
            this.ohrList.add(recordMesg.getOhrInfo(i));
        }
    }

    public RecordMesg toRecordMesg() {
        MioRecordMesg recordMesg = new MioRecordMesg();
        recordMesg.setTimestamp(new DateTime(this.timestamp));

        if (this.position != null) {
            recordMesg.setPositionLat(this.position.latitude);
            recordMesg.setPositionLong(this.position.longtitude);
        }

        // As with the other bounds below, an over-range value is overwritten with -1 on this
        // object as well as in the message. For example, a heart rate of 300 is written as -1.
        if (this.heartRate > 255) {
            this.heartRate = -1;
        }
        recordMesg.setHeartRate(this.heartRate);

        if (this.cadence > 255) {
            this.cadence = -1;
        }
        recordMesg.setCadence(this.cadence);

        // A distance above this float limit becomes -1.0.
        if (this.distance > 4.2949673E09F) {
            this.distance = -1.0F;
        }
        recordMesg.setDistance(this.distance);

        if (this.speed > 65535.0F) {
            this.speed = -1.0F;
        }
        recordMesg.setSpeed(this.speed);

        // Writes each list element to the same index of the message's array field, so the message
        // holds exactly the list's order.
        int size = this.gpsAccuracyList.size();
        for (int i = 0; i < size; ++i) {
            recordMesg.setGpsAccuracyInfo(i, this.gpsAccuracyList.get(i));
        }

        size = this.ohrList.size();
        for (int i = 0; i < size; ++i) {
            recordMesg.setOhrInfo(i, this.ohrList.get(i));
        }

        return recordMesg;
    }
}
