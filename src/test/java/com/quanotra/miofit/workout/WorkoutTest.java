package com.quanotra.miofit.workout;

import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.Sport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class WorkoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static WorkoutStepData step(int index, Intensity intensity, long seconds) {
        WorkoutStepData step = new WorkoutStepData();
        step.messageIndex = index;
        step.intensity = intensity;
        step.durationType = DurationType.TIME;
        step.durationValue = seconds * 1000;
        step.targetType = TargetType.OPEN;
        return step;
    }

    @Test
    public void workoutRoundTripKeepsDisabledWarmUpAndCoolDown() {
        Workout workout = new Workout();
        WorkoutData data = workout.getWorkoutData();
        data.name = "Intervals";
        data.sport = Sport.RUNNING;
        data.stepList.add(step(0, Intensity.WARMUP_TEMP, 300));
        data.stepList.add(step(1, Intensity.ACTIVE, 60));
        WorkoutStepData rest = step(2, Intensity.REST, 30);
        rest.repeat = 4;
        data.stepList.add(rest);
        data.stepList.add(step(4, Intensity.COOLDOWN_TEMP, 300));
        File file = new File(tmp.getRoot(), "WRK.fit");
        workout.encode(file);

        WorkoutData back = new Workout(file).getWorkoutData();
        assertEquals(FileType.WORKOUT, back.type);
        assertEquals("Intervals", back.name);
        assertEquals(Sport.RUNNING, back.sport);
        assertEquals(4, back.stepList.size());
        assertEquals(Intensity.WARMUP_TEMP, back.stepList.get(0).intensity);
        assertEquals(Intensity.ACTIVE, back.stepList.get(1).intensity);
        assertEquals(Intensity.REST, back.stepList.get(2).intensity);
        assertEquals(4, back.stepList.get(2).repeat);
        assertEquals(Intensity.COOLDOWN_TEMP, back.stepList.get(3).intensity);
        assertEquals(300000, back.stepList.get(3).durationValue);
    }

    @Test
    public void repeatedWarmUpIsWrittenAndReadBack() {
        Workout workout = new Workout();
        WorkoutStepData warmUp = step(0, Intensity.WARMUP, 300);
        warmUp.repeat = 2;
        workout.getWorkoutData().stepList.add(warmUp);
        workout.getWorkoutData().stepList.add(step(2, Intensity.ACTIVE, 60));
        File file = new File(tmp.getRoot(), "WRK.fit");
        workout.encode(file);

        WorkoutData back = new Workout(file).getWorkoutData();
        assertEquals(2, back.stepList.size());
        assertEquals(2, back.stepList.get(0).repeat);
    }
}
