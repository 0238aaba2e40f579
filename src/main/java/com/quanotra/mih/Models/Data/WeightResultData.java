/*
 * Weight, BMI and goal-weight series, appended to by TimeSeriesData.generateWeight, plus
 * latest-reading values.
 */
package com.quanotra.mih.Models.Data;

import java.util.ArrayList;
import java.util.Date;

public class WeightResultData {
    public ArrayList<TimeSeriesData> weightList = new ArrayList<>();
    public ArrayList<TimeSeriesData> bmiList = new ArrayList<>();
    public ArrayList<TimeSeriesData> goalWeightList = new ArrayList<>();

    public Date latest_timestamp;
    public float latest_weight;
    public float latest_bmi;
    public float latest_basalMet;
    public float latest_goalWeight;
}
