/*
 * Holds a workout as a list of WorkoutSet objects plus the WorkoutData they are flattened into.
 * init splits a flat step list into sets, and toWorkoutData rebuilds the flat list from the sets
 * and renumbers it. Between those calls, edits to sets are not reflected in workoutData.
 */
package com.quanotra.mih.Models.IntervalTraining;

import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.WorkoutData;
import com.quanotra.miofit.workout.WorkoutStepData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class WorkoutCase implements Serializable {
    WorkoutData workoutData;
    List<WorkoutSet> sets;

    WorkoutCase(String title) {
        workoutData = new WorkoutData();
        workoutData.name = title;
        sets = new ArrayList<>();
    }

    WorkoutCase(String title, WorkoutCase item) {
        this(title);
        // Only sport, capabilities and numValidSteps are carried over. The step list starts empty
        // and the sets are deep-copied.
        workoutData.sport = item.workoutData.sport;

        workoutData.capabilities = item.workoutData.capabilities;
        workoutData.numValidSteps = item.workoutData.numValidSteps;

        for (int i = 0; i < item.sets.size(); i++) {
            WorkoutSet itemSet = item.sets.get(i);
            WorkoutSet newSet = new WorkoutSet(itemSet);
            sets.add(newSet);
        }
    }

    protected void init(WorkoutData workoutData) {
        this.workoutData = workoutData;
        sets = new ArrayList<>();
        List<WorkoutStep> specSteps = new ArrayList<>();

        // Each set ends with a REST step, and warm-up and cool-down intensities are skipped.
        // Example: ACTIVE, REST, ACTIVE, REST, ACTIVE gives the sets [ACTIVE, REST], [ACTIVE,
        // REST] and [ACTIVE].
        for (WorkoutStepData workoutStepData: workoutData.stepList) {
            if (workoutStepData.intensity == Intensity.WARMUP ||
                    workoutStepData.intensity == Intensity.COOLDOWN ||
                    workoutStepData.intensity == Intensity.WARMUP_TEMP ||
                    workoutStepData.intensity == Intensity.COOLDOWN_TEMP) {
                continue;
            }

            WorkoutStep workoutStep = new WorkoutStep(workoutStepData);
            specSteps.add(workoutStep);
            if (workoutStep.getIntensity() == Intensity.REST) {
                WorkoutSet workoutSet = new WorkoutSet(specSteps);
                sets.add(workoutSet);
                specSteps = new ArrayList<>();
            }
        }

        // Trailing steps without a REST form a last set. The size check keeps an empty list away
        // from WorkoutSet, which reads the list's first element.
        if (specSteps.size() > 0) {
            WorkoutSet workoutSet = new WorkoutSet(specSteps);
            sets.add(workoutSet);
        }
    }

    public String getTitle() {
        return workoutData.name;
    }

    public List<WorkoutSet> getWorkoutSetList() {
        return sets;
    }

    public int getLastMessageIndex() {
        // Returns the largest per-set value, or -1 when there are no sets.
        int index = -1;
        for (WorkoutSet workoutSet: sets) {
            int messageIndex = workoutSet.getLastMessageIndex();

            if (index < messageIndex) {
                index = messageIndex;
            }
        }

        return index;
    }

    public void addWorkoutSet(WorkoutSet workoutSet) {
        sets.add(workoutSet);
        sortMessageIndex();
    }

    public void removeWorkoutSet(final int position) {
        // Only sets changes here, and workoutData keeps the old steps until the next
        // toWorkoutData.
        sets.remove(position);
    }


    public void setName(String name) {
        workoutData.name = name;
    }

    void sortMessageIndex() {
        // A step with repeat above 1 takes two index slots. Example: repeats of 1, 4 and 1 give
        // indexes 0, 1 and 3.
        int messageIndex = 0;
        for (WorkoutStepData workoutStepData: workoutData.stepList) {
            workoutStepData.messageIndex = messageIndex;
            messageIndex += (workoutStepData.repeat > 1)
                    ? 2 : 1;
        }
    }

    public WorkoutData toWorkoutData() {
        workoutData.stepList.clear();
        for (WorkoutSet setItem: sets) {
            List<WorkoutStepData> workoutStepDataList = setItem.toWorkoutStepData();
            workoutData.stepList.addAll(workoutStepDataList);
        }

        // update messageIndex
        sortMessageIndex();
        return workoutData;
    }
}
