/*
 * Typed accessors for two extra monitoring_info fields, 240 and 241. The static block makes sure
 * MioProfile has defined both before any use.
 */
package com.garmin.fit;

/**
 * monitoring_info with the maker's fields: goal steps and goal calories (MioProfile defines them).
 */
public class MioMonitoringInfoMesg extends MonitoringInfoMesg {
    /**
     * These numbers must equal the ones MioProfile registers, because both sides find the fields
     * by number.
     */
    public static final int GoalStepsFieldNum = 240;
    public static final int GoalCaloriesFieldNum = 241;

    static {
        MioProfile.addFields();
    }

    public MioMonitoringInfoMesg() {
        super();
    }

    public MioMonitoringInfoMesg(final Mesg mesg) {
        super(mesg);
    }

    public Long getGoalSteps() {
        // Returns null when the field is absent.
        return getFieldLongValue(GoalStepsFieldNum, 0, 65535);
    }

    public void setGoalSteps(Long goalSteps) {
        setFieldValue(GoalStepsFieldNum, 0, goalSteps, 65535);
    }

    public Integer getGoalCalories() {
        return getFieldIntegerValue(GoalCaloriesFieldNum, 0, 65535);
    }

    public void setGoalCalories(Integer goalCalories) {
        setFieldValue(GoalCaloriesFieldNum, 0, goalCalories, 65535);
    }
}
