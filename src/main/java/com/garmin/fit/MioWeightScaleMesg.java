/*
 * Adds upper-case BMI aliases over the inherited bmi accessors, plus a scaled goal weight accessor
 * for field 240 defined by MioProfile.
 */
package com.garmin.fit;

/**
 * weight_scale with the maker's names: BMI is the served profile's bmi field; goal weight is the
 * maker's own field (MioProfile defines it).
 */
public class MioWeightScaleMesg extends WeightScaleMesg {
    public static final int GoalWeightFieldNum = 240;

    static {
        MioProfile.addFields();
    }

    public MioWeightScaleMesg() {
        super();
    }

    public MioWeightScaleMesg(final Mesg mesg) {
        super(mesg);
    }

    public Float getBMI() {
        return getBmi();
    }

    public void setBMI(Float bmi) {
        setBmi(bmi);
    }

    public Float getGoalWeight() {
        // The field has scale 100, so a stored 7025 returns 70.25 kg.
        return getFieldFloatValue(GoalWeightFieldNum, 0, 65535);
    }

    public void setGoalWeight(Float goalWeight) {
        setFieldValue(GoalWeightFieldNum, 0, goalWeight, 65535);
    }
}
