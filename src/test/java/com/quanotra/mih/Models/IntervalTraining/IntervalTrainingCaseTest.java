/*
 * Plain JUnit tests of how an interval-training case maps to workout data and FIT files. twoSets
 * builds warm-up, two work-and-rest sets and cool-down. toWorkoutData lays these out with message
 * indexes that leave room for repeat steps. write encodes the data to a temporary FIT file, and
 * stepMesgs decodes its workout-step messages in file order. The FIT-level repeat steps are then
 * checked, and the data is read back into a case to compare sets, repeat counts and durations.
 */
package com.quanotra.mih.Models.IntervalTraining;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.WktStepDuration;
import com.garmin.fit.WorkoutStepMesg;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.Workout;
import com.quanotra.miofit.workout.WorkoutData;
import com.quanotra.miofit.workout.WorkoutStepData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IntervalTrainingCaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Warm-up, two default sets (work + rest; the second repeated 3 times) and cool-down. */
    private static IntervalTrainingCase twoSets() {
        IntervalTrainingCase training = new IntervalTrainingCase("Run");
        // Each set is constructed from the case's last message index, so it must be created after
        // the earlier parts have been added.
        training.addWorkoutSet(new WorkoutSet(training.getLastMessageIndex()));
        WorkoutSet second = new WorkoutSet(training.getLastMessageIndex());
        second.setRepeatTimes(3);
        // Durations are in milliseconds: 90000 is a 90 s work step.
        second.getWorkStep().setDurationValue(90000);
        training.addWorkoutSet(second);
        return training;
    }

    private File write(WorkoutData data) {
        Workout workout = new Workout();
        workout.setWorkoutData(data);
        File file = new File(tmp.getRoot(), "WRK.fit");
        // Every call writes the same WRK.fit in the rule's folder, replacing any earlier file in
        // that test.
        workout.encode(file);
        return file;
    }

    @Test
    public void stepsAreLaidOutWithRoomForEachRepeatStep() {
        WorkoutData data = twoSets().toWorkoutData();

        List<WorkoutStepData> steps = data.stepList;
        // Six steps: warm-up, work and rest for each set, and cool-down. The repeat steps exist
        // only in the FIT file.
        assertEquals(6, steps.size());
        assertEquals(Intensity.WARMUP, steps.get(0).intensity);
        assertEquals(Intensity.COOLDOWN, steps.get(5).intensity);
        int[] indexes = {0, 1, 2, 4, 5, 7};   // a repeated step leaves the next index to its repeat step
        long[] repeats = {1, 1, 4, 1, 3, 1};  // the count sits on a set's last step
        for (int i = 0; i < steps.size(); i++) {
            assertEquals(indexes[i], steps.get(i).messageIndex);
            assertEquals(repeats[i], steps.get(i).repeat);
        }
        // Eight counts the six steps plus one repeat step after each set.
        assertEquals(8, data.numValidSteps);
    }

    private static List<WorkoutStepMesg> stepMesgs(File file) throws Exception {
        final List<WorkoutStepMesg> mesgs = new ArrayList<>();
        MesgBroadcaster broadcaster = new MesgBroadcaster(new Decode());
        // The cast selects the WorkoutStepMesgListener overload, so only workout-step messages are
        // collected, in decode order.
        broadcaster.addListener((com.garmin.fit.WorkoutStepMesgListener) mesgs::add);
        try (InputStream in = new FileInputStream(file)) {
            broadcaster.run(in);
        }
        return mesgs;
    }

    @Test
    public void fitFileRepeatsEachSetFromItsFirstStepAndReadsBackAsSets() throws Exception {
        File file = write(twoSets().toWorkoutData());

        List<WorkoutStepMesg> mesgs = stepMesgs(file);
        // Eight messages: the six steps plus repeat steps at indexes 3 and 6.
        assertEquals(8, mesgs.size());
        WorkoutStepMesg firstRepeat = mesgs.get(3);
        assertEquals(WktStepDuration.REPEAT_UNTIL_STEPS_CMPLT, firstRepeat.getDurationType());
        // For REPEAT_UNTIL_STEPS_CMPLT, FIT stores the step index to repeat from as the duration
        // value and the repeat count as the target. Set 1 repeats from its work step at 1, four
        // times.
        assertEquals(1L, (long) firstRepeat.getDurationValue());
        assertEquals(4L, (long) firstRepeat.getTargetValue());
        WorkoutStepMesg secondRepeat = mesgs.get(6);
        // Set 2 repeats from its work step at index 4, three times.
        assertEquals(4L, (long) secondRepeat.getDurationValue());
        assertEquals(3L, (long) secondRepeat.getTargetValue());

        IntervalTrainingCase back = new IntervalTrainingCase(new Workout(file).getWorkoutData());
        assertEquals("Run", back.getTitle());
        assertTrue(back.isEnableWarmUp() && back.isEnableCoolDown());
        assertEquals(2, back.getWorkoutSetList().size());
        assertEquals(4, back.getWorkoutSet(0).getRepeatTimes());
        assertEquals(3, back.getWorkoutSet(1).getRepeatTimes());
        // 07:30 is 450 s; over three rounds with the 90 s work step, that leaves 60 s of rest per
        // round.
        assertEquals("07:30", back.getWorkoutSet(1).getTotalDurationString());
    }

    @Test
    public void disabledWarmUpIsKeptAfterTheSetsAndReadBackDisabled() {
        IntervalTrainingCase training = twoSets();
        training.setEnableWarmUp(false);
        training.getWarUpStep().setIntensity(Intensity.WARMUP_TEMP);
        training.getWarUpStep().setDurationValue(120000);
        WorkoutData data = training.toWorkoutData();
        // A disabled warm-up is written after the two sets' four steps, at index 4, with the
        // WARMUP_TEMP intensity.
        assertEquals(Intensity.WARMUP_TEMP, data.stepList.get(4).intensity);

        IntervalTrainingCase back = new IntervalTrainingCase(new Workout(write(data)).getWorkoutData());
        assertFalse(back.isEnableWarmUp());
        // 120000 ms reads back as 02:00.
        assertEquals("02:00", back.getWarUpStep().getDurationString(0));
        assertEquals(2, back.getWorkoutSetList().size());
    }

    @Test
    public void aSetRunOnceIsNotRepeatedWithTheNextSet() throws Exception {
        IntervalTrainingCase training = twoSets();
        // A set repeated once gets no repeat step, so the second set's repeat must point to its
        // own work step.
        training.getWorkoutSet(0).setRepeatTimes(1);

        // warm-up 0, work 1, rest 2, work 3, rest 4, repeat 5, cool-down 6
        WorkoutStepMesg repeat = stepMesgs(write(training.toWorkoutData())).get(5);
        assertEquals(WktStepDuration.REPEAT_UNTIL_STEPS_CMPLT, repeat.getDurationType());
        // Index 3 is the second set's work step, not the first set's at 1.
        assertEquals(3L, (long) repeat.getDurationValue());
    }
}
