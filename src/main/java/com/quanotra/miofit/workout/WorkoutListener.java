/*
 * Copies each decoded workout message into the owning Workout's existing WorkoutData in place, so
 * a later message overwrites earlier fields.
 */
package com.quanotra.miofit.workout;

import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutMesgListener;

public class WorkoutListener implements WorkoutMesgListener {
    Workout workout;

    WorkoutListener(Workout workout) {
        this.workout = workout;
    }

    @Override
    public void onMesg(WorkoutMesg workoutMesg) {
        WorkoutData data = workout.getWorkoutData();
        data.fromMessage(workoutMesg);
    }
}
