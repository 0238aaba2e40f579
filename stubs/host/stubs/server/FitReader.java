// Stands in for the app's server (part of the server replacement): reads the FIT files the app
// uploads with the project's own com.quanotra.miofit classes, as the app reads them itself, and
// writes the workout templates the replacement serves. All FIT work of the replacement is here.
package stubs.server;

import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Intensity;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgListener;
import com.garmin.fit.MesgNum;
import com.garmin.fit.Sport;
import com.garmin.fit.WeightScaleMesg;
import com.garmin.fit.WktStepDuration;
import com.garmin.fit.WktStepTarget;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutStepMesg;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.activity.Activity;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.activity.SessionData;
import com.quanotra.miofit.monitoring.MonitorRawData;
import com.quanotra.miofit.monitoring.Monitoring;
import com.quanotra.miofit.monitoring.MonitoringData;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.settings.SettingsData;
import com.quanotra.miofit.sleep.Sleep;
import com.quanotra.miofit.sleep.SleepData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

final class FitReader {
    private static final String TAG = FitReader.class.getSimpleName();

    private FitReader() {
    }

    /** What one uploaded file holds, by the server's type name; unknown types and bad files give empty facts. */
    static Stats.Facts read(String type, File file) {
        Stats.Facts x = new Stats.Facts();
        try {
            if (type.equals("monitoring_b")) {
                monitoring(file, x);
            } else if (type.equals("activity")) {
                activity(file, x);
            } else if (type.equals("sleep")) {
                sleep(file, x);
            } else if (type.equals("weight")) {
                weight(file, x);
            } else if (type.equals("settings")) {
                settings(file, x);
            }
        } catch (RuntimeException e) {
            System.out.println(TAG + ": cannot read " + type + " file " + file.getName() + ": " + e);
        }
        return x;
    }

    private static long sec(Date d) {
        return d == null ? 0 : d.getTime() / 1000;
    }

    // The day's totals are the sample where a counter last rose, as the app's own import takes them.
    private static void monitoring(File file, Stats.Facts x) {
        Monitoring m = new Monitoring(file);
        MonitoringData d = m.getMonitoringData();
        x.time = sec(m.getFileIdData().timeCreated);
        x.goalSteps = d.goalSteps;
        MonitorRawData top = null;
        for (MonitorRawData r : d.rawDataList) {
            if (top == null || r.calories > top.calories || r.distance > top.distance || r.cycles > top.cycles
                    || r.activeTime > top.activeTime || r.activeCalories > top.activeCalories) {
                top = r;
            }
        }
        if (top != null) {
            x.hasData = true;
            x.steps = Math.round(Math.max(top.cycles, 0) * 2); // a cycle is two steps, as the app counts them
            x.calories = Math.max(top.calories, 0);
            x.activeCalories = Math.max(top.activeCalories, 0);
            x.distance = Math.max(top.distance, 0);
            x.activeTime = (long) Math.max(top.activeTime, 0);
        }
    }

    private static void activity(File file, Stats.Facts x) {
        ActivityData d = new Activity(file).getActivityData();
        x.subject = d.subject;
        if (d.sessionList != null && !d.sessionList.isEmpty()) {
            SessionData s = d.sessionList.get(0);
            x.hasData = true;
            x.time = sec(s.startTime != null ? s.startTime : s.timestamp);
            x.distance = Math.max(s.totalDistance, 0);
            x.duration = Math.max(s.totalTimerTime, 0);
            x.calories = Math.max(s.totalCalories, 0);
            x.maxVo2 = s.maxVo2;
            x.fitLevel = s.fitLevel;
        }
    }

    // Stage codes as the sleep screens count them: 0 awake, 1-2 light, 3-4 deep.
    private static void sleep(File file, Stats.Facts x) {
        SleepData d = new Sleep(file).getSleepData();
        x.goBed = sec(d.goBedTime);
        x.wakeup = sec(d.wakeupTime);
        x.time = x.wakeup;
        x.hasData = x.wakeup > 0;
        x.toss = Math.max(d.tossTurnsNumber, 0);
        x.quality = d.quality < 0 ? 0 : (int) (d.quality * 100);
        int interval = Math.max(d.recordInterval, 0);
        for (byte b : d.collectToArray()) {
            if (b == 0) {
                x.awake += interval;
            } else if (b == 1 || b == 2) {
                x.light += interval;
            } else if (b == 3 || b == 4) {
                x.deep += interval;
            }
        }
    }

    // The weight layer's data class is not in the project, so the scale messages are read with the SDK.
    private static void weight(File file, final Stats.Facts x) {
        try (InputStream in = new FileInputStream(file)) {
            new Decode().read(in, new MesgListener() {
                @Override
                public void onMesg(Mesg mesg) {
                    if (mesg.getNum() == MesgNum.WEIGHT_SCALE) {
                        WeightScaleMesg w = new WeightScaleMesg(mesg);
                        if (w.getTimestamp() != null && w.getWeight() != null) {
                            double bmi = w.getBmi() == null ? 0 : w.getBmi();
                            x.weights.add(new double[]{w.getTimestamp().getDate().getTime() / 1000, w.getWeight(), bmi});
                        }
                    }
                }
            });
        } catch (Exception e) {
            System.out.println(TAG + ": cannot read weight file " + file.getName() + ": " + e);
        }
        x.hasData = !x.weights.isEmpty();
        for (double[] w : x.weights) {
            x.time = Math.max(x.time, (long) w[0]);
        }
    }

    private static void settings(File file, Stats.Facts x) {
        Settings s = new Settings(file);
        SettingsData d = s.getSettingsData();
        x.time = sec(s.getFileIdData().timeCreated);
        x.firstName = d.friendlyName;
        x.lastName = d.lastName;
        x.isPublic = d.infoPrivacy != Bool.TRUE;
        x.hasData = true;
    }

    /** Writes a running workout; each step is {duration type 0 time (ms) / 1 distance (cm), value, 1 active / 0 rest}. */
    static void writeWorkout(File out, String name, long[][] steps) {
        FileEncoder enc = new FileEncoder(out, Fit.ProtocolVersion.V1_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.WORKOUT);
        id.setManufacturer(Manufacturer.DEVELOPMENT);
        id.setProduct(1);
        id.setSerialNumber((long) name.hashCode() & 0xffffffL);
        id.setTimeCreated(new DateTime(new Date()));
        enc.write(id);
        WorkoutMesg w = new WorkoutMesg();
        w.setSport(Sport.RUNNING);
        w.setWktName(name);
        w.setNumValidSteps(steps.length);
        enc.write(w);
        for (int i = 0; i < steps.length; i++) {
            WorkoutStepMesg s = new WorkoutStepMesg();
            s.setMessageIndex(i);
            s.setDurationType(steps[i][0] == 0 ? WktStepDuration.TIME : WktStepDuration.DISTANCE);
            s.setDurationValue(steps[i][1]);
            s.setTargetType(WktStepTarget.OPEN);
            s.setIntensity(steps[i][2] == 1 ? Intensity.ACTIVE : Intensity.REST);
            enc.write(s);
        }
        enc.close();
    }
}
