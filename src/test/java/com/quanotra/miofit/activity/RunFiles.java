/*
 * Writes a FIT activity file for a 2.5 km run. lap() builds one lap from its start, distance and
 * duration, deriving its end time and average speed. writeRun chains three laps back to back and
 * adds one running session whose totals match them. It then adds five track points and encodes
 * everything to the given file.
 */
package com.quanotra.miofit.activity;

import com.quanotra.miofit.Position;
import com.quanotra.miofit.Sport;

import java.io.File;
import java.util.Date;

/** Test data: a recorded run written with the FIT layer's own classes (their constructors are package-private). */
public class RunFiles {
    /**
     * For example, 1000 m in 333.3 s ends 333,300 ms after the start with an average speed of
     * about 3.0 m/s.
     */
    static LapData lap(Date start, float metres, float seconds) {
        LapData lap = new LapData();
        lap.startTime = start;
        lap.timestamp = new Date(start.getTime() + (long) (seconds * 1000));
        lap.totalDistance = metres;
        lap.totalTimerTime = seconds;
        lap.totalElapsedTime = seconds;
        lap.avgSpeed = metres / seconds;
        return lap;
    }

    /**
     * A 2.5 km run: laps of 1 km in 333.3 s, 1 km in 400 s and 0.5 km in 90 s; 144/180 bpm;
     * 100/160/250/230/83.3 s in heart rate zones 1-5; five track points going north from lat0.
     */
    public static void writeRun(File file, Date start, double lat0) {
        Activity act = new Activity();
        act.getActivityData().subject = "";
        float[][] laps = {{1000, 333.3f}, {1000, 400}, {500, 90}};
        long t = start.getTime();
        for (float[] l : laps) {
            act.addLap(lap(new Date(t), l[0], l[1]));
            // Each lap starts where the last one ended; after the loop t is start + 823,300 ms,
            // which becomes the session's end.
            t += (long) (l[1] * 1000);
        }
        SessionData s = new SessionData();
        s.startTime = start;
        s.sport = Sport.RUNNING;
        s.timestamp = new Date(t);
        s.totalDistance = 2500;
        s.totalTimerTime = 823.3f;
        s.totalElapsedTime = 823.3f;
        // 2500 m / 823.3 s = 3.037 m/s.
        s.avgSpeed = 3.037f;
        s.maxSpeed = 6.0f;
        s.avgHeartRate = 144;
        s.maxHeartRate = 180;
        s.totalCalories = 210;
        s.avgCadence = 84;
        s.maxCadence = 96;
        // Index 0 is zero and indexes 1 to 5 hold zones 1 to 5: 100 + 160 + 250 + 230 + 83.3 =
        // 823.3 s, equal to the timer time.
        s.timeInHrZone = new float[]{0, 100, 160, 250, 230, 83.3f};
        s.totalTrainingEffect = 3.2f;
        s.coachingAdvice = 3;
        s.numLaps = 3;
        act.addSession(s);
        for (int i = 0; i < 5; i++) {
            RecordData r = new RecordData();
            // Points are 200 s apart, with distance rising 600 m and heart rate 10 bpm per point,
            // from 120 to 160.
            r.timestamp = new Date(start.getTime() + i * 200000L);
            // Degrees become semicircles as degrees × 2^31 / 180: 121.5° gives about
            // 1,449,551,462, and each 0.001° step north adds about 11,930.
            r.position = new Position((int) ((lat0 + i * 0.001) * Math.pow(2, 31) / 180), (int) (121.5 * Math.pow(2, 31) / 180));
            r.heartRate = (short) (120 + i * 10);
            r.speed = 3.125f;
            r.cadence = (short) (80 + i * 4);
            r.distance = i * 600;
            act.addRecord(r);
        }
        act.encode(file);
    }

}
