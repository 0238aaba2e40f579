/*
 * Groups steps that run together, with one repeat count for the whole group, and caches the summed
 * duration of one pass in seconds. It converts to WorkoutStepData, putting the repeat count on the
 * last step. It also converts to FIT WorkoutStepMesg messages numbered consecutively from
 * firstMessageIndex.
 */
package com.quanotra.mih.Models.IntervalTraining;

import com.garmin.fit.WorkoutStepMesg;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.WorkoutStepData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkoutSet implements Serializable {
    private int repeatTimes;
    private int firstMessageIndex;
    private List<WorkoutStep> stepList;
    /**
     * Holds the seconds for one pass and is recomputed only by updateTotalDuration, so callers
     * must call that method after editing step durations.
     */
    private long totalDuration;

    public WorkoutSet(int messageIndex) {
        firstMessageIndex = messageIndex;
        // A new set gets the default work and rest steps, repeated 4 times.
        repeatTimes = 4;
        stepList = WorkoutStep.createDefaultSets(messageIndex);
        updateTotalDuration();
    }

    WorkoutSet(WorkoutSet item) {
        firstMessageIndex = item.firstMessageIndex;
        repeatTimes = item.repeatTimes;
        totalDuration = item.totalDuration;

        stepList = new ArrayList<>();
        for (WorkoutStep oriStep: item.stepList) {
            WorkoutStep newStep = new WorkoutStep(oriStep);
            stepList.add(newStep);
        }
    }

    WorkoutSet(List<WorkoutStep> workoutStepList) {
        // The list is adopted, not copied. It must not be empty, since its first and last elements
        // are read. A repeat of 0 or 1 gives a repeatTimes of 1.
        stepList = workoutStepList;
        firstMessageIndex = workoutStepList.get(0).getWorkoutStepData().messageIndex;

        // get repeat count at the last workstep
        long repeat = workoutStepList.get(workoutStepList.size() - 1).getRepeat();

        if (repeat > 1) {
            repeatTimes = (int) repeat;
        } else {
            repeatTimes = 1;
        }
        updateTotalDuration();
    }

    int getLastMessageIndex() {
        // Example: a first index of 2 with two steps gives 4.
        return firstMessageIndex + stepList.size();
    }

    public boolean hasSet() {
        // Returns true as soon as one step is neither WARMUP nor COOLDOWN, and an empty set
        // returns false.
        for (WorkoutStep step: stepList) {
            Intensity intensity = step.getIntensity();
            if (intensity != Intensity.WARMUP && intensity != Intensity.COOLDOWN) {
                return true;
            }
        }
        return false;
    }

    ArrayList<WorkoutStepMesg> toFitWorkoutStepMessage() {
        ArrayList<WorkoutStepMesg> workoutStepMesgList = new ArrayList<>();
        // Indexes count up from firstMessageIndex rather than coming from each step's own
        // messageIndex.
        int messageIndex = firstMessageIndex;

        for (WorkoutStep workoutStep: stepList) {
            WorkoutStepMesg workoutStepMesg = workoutStep.toFitWorkoutStepMessage(messageIndex++);
            workoutStepMesgList.add(workoutStepMesg);
        }

        return workoutStepMesgList;
    }

    public List<WorkoutStep> getStepList() {
        return stepList;
    }

    public void setRepeatTimes(final int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public String getTotalDurationString() {
        String CONST_FORMAT = "%02d:%02d";
        // Example: 300 s of work plus 60 s of rest, repeated 4 times, is 1440 s, shown as 24:00.
        // Minutes are not capped, so 100 minutes or more gives three digits.
        long duration = totalDuration * repeatTimes;
        long min = duration / 60;
        long sec = duration - min * 60;

        return String.format(Locale.getDefault(), CONST_FORMAT, min, sec);
    }

    public WorkoutStep getWorkStep() {
        for (WorkoutStep workoutStep: stepList) {
            if (workoutStep.getIntensity() == Intensity.ACTIVE) {
                return workoutStep;
            }
        }
        return null;
    }

    public WorkoutStep getRestStep() {
        for (WorkoutStep workoutStep: stepList) {
            if (workoutStep.getIntensity() == Intensity.REST) {
                return workoutStep;
            }
        }
        return null;
    }

    public void updateTotalDuration() {
        totalDuration = 0;
        for (WorkoutStep workoutStep: stepList) {
            totalDuration += workoutStep.getDurationValueInSec();
        }
    }

    List<WorkoutStepData> toWorkoutStepData() {
        // The returned entries are the steps' own data objects, so setting repeat here changes the
        // last step itself.
        WorkoutStepData workoutStepData = null;
        List<WorkoutStepData> workoutStepDataList = new ArrayList<>();
        for (WorkoutStep step: stepList) {
            workoutStepData = step.getWorkoutStepData();
            workoutStepDataList.add(workoutStepData);
        }

        if (workoutStepData != null) {
            workoutStepData.repeat = repeatTimes;
        }

        return workoutStepDataList;
    }
}
