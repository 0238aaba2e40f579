/*
 * Declares getters for a day's activity figures, such as steps, calories, distance and active
 * time, plus a monitor file name.
 */
package com.quanotra.mih.Models.Data.fitness;

public interface FitnessDataInterface {
    int getDayChartTimestamp();
    String getMonitorFileName();
    float getActiveCalories();
    float getStepAchieveRate();
    int getStepCount();
    int getActiveTime();
    float getTotalCalories();
    float getTotalDistance();
}
