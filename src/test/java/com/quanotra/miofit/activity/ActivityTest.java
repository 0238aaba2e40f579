/*
 * Checks that activity and activity-summary data survive being encoded to a FIT file and decoded
 * back. Each test fills in data, calls encode(File) on a file in a temporary folder, reopens it
 * through the File constructor, and compares fields. The session() and assertSession() helpers
 * share one fixed set of session values, so they must change together.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.CoachingAdvice;
import com.quanotra.miofit.Manufacturer;
import com.quanotra.miofit.Position;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ActivityTest {
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so the tests can all
     * reuse the name ACT.fit without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every field gets a distinct non-default value, so a field that is dropped or swapped during
     * the round trip shows up in assertSession.
     */
    private static SessionData session() {
        SessionData session = new SessionData();
        session.startPosition = new Position(100, 200);
        session.totalDistance = 5000f;
        session.coachingAdvice = CoachingAdvice.COMPLETED_3_5KM;
        session.fit = 3;
        session.fitLevel = 4;
        session.maxVo2 = 45.5f;
        session.trainingEffect = 3.2f;
        session.userMaxHeartRate = 190;
        return session;
    }

    /**
     * Float fields are compared with a 0.01 tolerance, so small precision changes from encoding
     * still pass.
     */
    private static void assertSession(SessionData session) {
        assertEquals(100, session.startPosition.latitude);
        assertEquals(200, session.startPosition.longtitude);
        assertEquals(5000f, session.totalDistance, 0.01f);
        assertEquals(CoachingAdvice.COMPLETED_3_5KM, session.coachingAdvice);
        assertEquals(3, session.fit);
        assertEquals(4, session.fitLevel);
        assertEquals(45.5f, session.maxVo2, 0.01f);
        assertEquals(3.2f, session.trainingEffect, 0.01f);
        assertEquals(190, session.userMaxHeartRate);
    }

    @Test
    public void activityRoundTrip() {
        Activity activity = new Activity();
        ActivityData data = activity.getActivityData();
        data.subject = "Morning run";
        data.deviceInfo.manufacturer = Manufacturer.MIO_MAGELLAN;
        LapData lap = new LapData();
        lap.endPosition = new Position(300, 400);
        // The lap is added at the activity level, yet it is read back from the first session's lap
        // list, so decoding must attach it to that session.
        activity.addLap(lap);
        activity.addSession(session());
        RecordData record = new RecordData();
        record.timestamp = new Date(1500000000000L);
        record.position = new Position(-500, 600);
        record.heartRate = 120;
        // These lists are later compared as whole lists with equals, so both their order and their
        // lengths (two and three) must survive.
        record.gpsAccuracyList.addAll(Arrays.asList((short) 3, (short) 4));
        record.ohrList.addAll(Arrays.asList((short) 7, (short) 8, (short) 9));
        activity.addRecord(record);
        File file = new File(tmp.getRoot(), "ACT.fit");
        activity.encode(file);

        ActivityData back = new Activity(file).getActivityData();
        assertEquals("Morning run", back.subject);
        assertEquals(Manufacturer.MIO_MAGELLAN, back.deviceInfo.manufacturer);
        assertEquals(1, back.sessionList.size());
        assertSession(back.sessionList.get(0));
        LapData backLap = back.sessionList.get(0).lapList.get(0);
        assertEquals(300, backLap.endPosition.latitude);
        // Only the end position was set, so an unset start position must decode as null rather
        // than as a zero position.
        assertNull(backLap.startPosition);
        RecordData backRecord = back.recordList.get(0);
        // Date equality compares milliseconds, so the timestamp must come back as exactly
        // 1500000000000.
        assertEquals(record.timestamp, backRecord.timestamp);
        assertEquals(-500, backRecord.position.latitude);
        assertEquals(120, backRecord.heartRate);
        assertEquals(record.gpsAccuracyList, backRecord.gpsAccuracyList);
        assertEquals(record.ohrList, backRecord.ohrList);
    }

    @Test
    public void anActivityWhoseSessionHasNoLapsEncodes() {
        Activity activity = new Activity();
        activity.addSession(session());
        File file = new File(tmp.getRoot(), "ACT.fit");
        activity.encode(file);

        assertSession(new Activity(file).getActivityData().sessionList.get(0));
    }

    @Test
    public void activitySummaryRoundTrip() {
        ActivitySummary summary = new ActivitySummary();
        ActivitySummaryData data = summary.getActivitySummaryData();
        data.subject = "Intervals";
        // A lap placed in the temporary list before addSession is expected to end up as that
        // session's single lap.
        data.addLapToTempList(new LapData());
        data.addSession(session());
        File file = new File(tmp.getRoot(), "ACS.fit");
        summary.encode(file);

        ActivitySummaryData back = new ActivitySummary(file).getActivitySummaryData();
        assertEquals("Intervals", back.subject);
        assertEquals(1, back.sessionList.size());
        assertSession(back.sessionList.get(0));
        assertEquals(1, back.sessionList.get(0).lapList.size());
    }

    @Test
    public void aLongHrvRecordingReadsBackWhole() {
        Activity activity = new Activity();
        ActivityData data = activity.getActivityData();
        // Builds 300 values that cycle from 0.80 to 0.89; for example, i = 13 gives 0.8 + 3/100 =
        // 0.83.
        for (int i = 0; i < 300; i++) {
            data.hrvList.add(0.8f + (i % 10) / 100f);
        }
        data.maxHeartRate = 190;
        File file = new File(tmp.getRoot(), "ACT.fit");
        activity.encode(file);

        ActivityData back = new Activity(file).getActivityData();
        assertEquals(data.hrvList.size(), back.hrvList.size());
        for (int i = 0; i < 300; i++) {
            // The tolerance of 0.0005 means each value must come back accurate to about three
            // decimal places.
            assertEquals(data.hrvList.get(i), back.hrvList.get(i), 0.0005f);
        }
        // Checks that a plain field set alongside the long list is still read back correctly.
        assertEquals(190, back.maxHeartRate);
    }
}
