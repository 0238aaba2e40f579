/*
 * Holds one weight scale reading, where -1 means not available. One constructor copies the fields
 * that are present in a message. toWeightScaleMesg replaces values above 65535 with -1 and writes
 * a MioWeightScaleMesg.
 */
package com.quanotra.miofit.weight;

import com.garmin.fit.DateTime;
import com.garmin.fit.MioWeightScaleMesg;
import com.garmin.fit.WeightScaleMesg;

import java.util.Date;

public class WeightScaleData {
    public Date timestamp;
    public float weight;
    public float basalMet;
    public float bmi;
    public float goalWeight;

    public WeightScaleData() {
        timestamp = new Date();
        weight = -1;
        basalMet = -1;
        bmi = -1;
        goalWeight = -1;
    }

    /**
     * Unlike the no-argument constructor, fields missing from the message keep Java defaults here:
     * a null timestamp and 0 for the floats.
     */
    public WeightScaleData(MioWeightScaleMesg msg) {
        DateTime time = msg.getTimestamp();
        if (time != null) {
            timestamp = time.getDate();
        }
        Float ff;
        ff = msg.getWeight();
        if (ff != null) {
            weight = ff;
        }
        ff = msg.getBasalMet();
        if (ff != null) {
            basalMet = ff;
        }
        ff = msg.getBMI();
        if (ff != null) {
            bmi = ff;
        }
        ff = msg.getGoalWeight();
        if (ff != null) {
            goalWeight = ff;
        }
    }

    public WeightScaleMesg toWeightScaleMesg() {
        MioWeightScaleMesg mesg = new MioWeightScaleMesg();
        mesg.setTimestamp(new DateTime(timestamp));
        // For example, a weight of 70000 is written as -1, and the field itself is changed to -1.
        if (weight > 0xffff){
            weight = -1;
        }
        mesg.setWeight(weight);
        if (basalMet > 0xffff){
            basalMet = -1;
        }
        mesg.setBasalMet(basalMet);
        if (bmi > 0xffff){
            bmi = -1;
        }
        mesg.setBMI(bmi);
        if (goalWeight > 0xffff){
            goalWeight = -1;
        }
        mesg.setGoalWeight(goalWeight);
        return mesg;
    }
}
