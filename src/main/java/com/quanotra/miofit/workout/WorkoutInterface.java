/*
 * Gives read and replace access to a workout's WorkoutData.
 */
package com.quanotra.miofit.workout;

public interface WorkoutInterface {
    WorkoutData getWorkoutData();
    void setWorkoutData(WorkoutData data);
}
