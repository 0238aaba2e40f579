/*
 * Collects decoded step messages into the owning Workout's stepList, folding each repeat step into
 * the step before it.
 */
package com.quanotra.miofit.workout;

import com.garmin.fit.WorkoutStepMesg;
import com.garmin.fit.WorkoutStepMesgListener;

public class WorkoutStepListener implements WorkoutStepMesgListener {
    Workout workout;

    WorkoutStepListener(Workout workout) {
        this.workout = workout;
    }

    @Override
    public void onMesg(WorkoutStepMesg workoutStepMesg) {
        WorkoutStepData step = new WorkoutStepData(workoutStepMesg);
        WorkoutData data = workout.getWorkoutData();

        // A repeat step only carries the repeat count of the step before it
        if (step.durationType == DurationType.REPEAT_UNTIL_STEPS_CMPLT) {
            // A repeat step arriving first has no earlier step and is dropped; otherwise steps 0,
            // 1 and a repeat with target value 3 leave two entries, the second with repeat 3.
            if (!data.stepList.isEmpty()) {
                WorkoutStepData prevData = data.stepList.get(data.stepList.size()-1);
                prevData.repeat = step.targetValue;
            }
        } else {
            data.stepList.add(step);
        }

        workout.setWorkoutData(data);
    }
}
