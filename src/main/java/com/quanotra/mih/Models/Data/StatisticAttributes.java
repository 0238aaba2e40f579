/*
 * Maps each StatisticsType to the ordered list of attribute key strings for four views: per-record
 * daily fields, period data fields, period summary fields and daily summary fields. Each getter
 * builds an ArrayList in a switch and copies it into a String array, so the order of the add calls
 * is the order callers receive. The class keeps no state besides the key constants, and no method
 * depends on another being called first. Several constants share one string value, such as
 * "total_distance", so different constant names can name the same key.
 */
package com.quanotra.mih.Models.Data;

import java.util.ArrayList;

public class StatisticAttributes {

    /**
     * Only running has its own list here. Every other type goes to the default branch and gets the
     * common pair. For example, STATISTICS_SLEEP yields {"filename", "timestamp"} and
     * STATISTICS_RUNNING yields {"distance", "duration"}. Switching on a null enum throws
     * NullPointerException, and this holds for all four getters.
     */
    public String[] getStatisticDataDailyField(StatisticsType type){
        ArrayList<String> attrList = new ArrayList<>();
        switch (type){
            case STATISTICS_RUNNING:
                // The _SERVER variants are used here ("distance", "duration"), not the
                // "totaldistance"/"totaltimertime" constants.
                attrList.add(KEY_STATISTICS_RUNNING_DAILY_DISTANCE_SERVER);
                attrList.add(KEY_STATISTICS_RUNNING_DAILY_DURATION_SERVER);
                break;
            // Fitness, sleep, weight and VO2 max all land here.
            default:
                attrList.add(KEY_STATISTICS_DAILY_FILENAME);
                attrList.add(KEY_STATISTICS_DAILY_TIMESTAMP);
                break;
        }
        // Sizing the target array to the list size lets toArray fill it directly rather than
        // allocate a second one.
        return attrList.toArray(new String[attrList.size()]);
    }

    /**
     * There is no default branch, so any type without a case returns a zero-length array. That is
     * never null, and callers can iterate it without a check.
     */
    public String[] getStatisticDataField(StatisticsType type){
        ArrayList<String> attrList = new ArrayList<>();
        switch (type){
            case STATISTICS_RUNNING:
                attrList.add(KEY_STATISTICS_RUNNING_PERIODS_DISTANCE);
                attrList.add(KEY_STATISTICS_RUNNING_PERIODS_SPEED);
                attrList.add(KEY_STATISTICS_RUNNING_PERIODS_DURATION);
                break;
            case STATISTICS_FITNESS:
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_TOTALSTEPS);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_TOTALCALORIES);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_TOTALDISTANCE);
                break;
            // Sleep returns four keys, in the order awake time, sleep time, deep and light totals.
            case STATISTICS_SLEEP:
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_AWAKETIME);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SLEEPTIME);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_DEEPSLEEPINTOTAL);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_LIGHTSLEEPINTOTAL);
                break;
            case STATISTICS_WEIGHT:
                attrList.add(KEY_STATISTICS_WEIGHT_PERIODS_WEIGHT);
                attrList.add(KEY_STATISTICS_WEIGHT_PERIODS_BMI);
                break;
            // VO2 max adds nothing, so the result has length 0.
            case STATISTICS_VO2_MAX:
                break;
        }
        return attrList.toArray(new String[attrList.size()]);
    }

    /**
     * For running, the summary reuses the period data constant. It has the same "total_distance"
     * value as KEY_STATISTICS_RUNNING_PERIODS_SUMMARY_DISTANCE.
     */
    public String[] getStatisticSummaryField(StatisticsType type){
        ArrayList<String> attrList = new ArrayList<>();
        switch (type){
            case STATISTICS_RUNNING:
                attrList.add(KEY_STATISTICS_RUNNING_PERIODS_DISTANCE);
                break;
            // Fitness has the longest summary list here, seven keys, with the achievement rate
            // first.
            case STATISTICS_FITNESS:
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_STEPSPERCENTAGE);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_TOTALSTEPS);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_AVERAGESTEPS);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_TOTALCALORIES);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_AVERAGECALORIES);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_TOTALDISTANCE);
                attrList.add(KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_AVERAGEDISTANCE);
                break;
            case STATISTICS_SLEEP:
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_TOSSTURNS);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_QUALITY);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_DURATION);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_BESTDAY);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_DEEPSLEEPINTOTAL);
                attrList.add(KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_LIGHTSLEEPINTOTAL);
                break;
            case STATISTICS_WEIGHT:
                attrList.add(KEY_STATISTICS_WEIGHT_PERIODS_SUMMARY_WEIGHT);
                break;
            case STATISTICS_VO2_MAX:
                break;
        }
        return attrList.toArray(new String[attrList.size()]);
    }

    /**
     * Weight and VO2 max both return empty arrays. Sleep returns the most keys here, seven.
     */
    public String[] getStatisticDailySummaryField(StatisticsType type){
        ArrayList<String> attrList = new ArrayList<>();
        switch (type){
            case STATISTICS_RUNNING:
                attrList.add(KEY_STATISTICS_RUNNING_DAILY_SUMMARY_DURATION);
                attrList.add(KEY_STATISTICS_RUNNING_DAILY_SUMMARY_DISTANCE);
                attrList.add(KEY_STATISTICS_RUNNING_DAILY_SUMMARY_CALORIES);
                break;
            case STATISTICS_FITNESS:
                attrList.add(KEY_STATISTICS_FITNESS_DAILY_SUMMARY_ACTIVETIME);
                attrList.add(KEY_STATISTICS_FITNESS_DAILY_SUMMARY_STEPS);
                attrList.add(KEY_STATISTICS_FITNESS_DAILY_SUMMARY_STEPSPERCENTAGE);
                attrList.add(KEY_STATISTICS_FITNESS_DAILY_SUMMARY_DISTANCE);
                attrList.add(KEY_STATISTICS_FITNESS_DAILY_SUMMARY_TOTALACTIVECALORIES);
                attrList.add(KEY_STATISTICS_FITNESS_DAILY_SUMMARY_TOTALCALORIES);
                break;
            case STATISTICS_SLEEP:
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_TOSSTURNS);
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_QUALITY);
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_DURATION);
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_WAKEUP_TIME);
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_GOBEDTIME);
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_DEEPSLEEPINTOTAL);
                attrList.add(KEY_STATISTICS_SLEEP_DAILY_SUMMARY_LIGHTSLEEPINTOTAL);
                break;
            case STATISTICS_WEIGHT:
                break;
            case STATISTICS_VO2_MAX:
                break;
        }
        return attrList.toArray(new String[attrList.size()]);
    }


    //Common
    public static final String KEY_STATISTICS_DAILY_FILENAME = "filename";
    public static final String KEY_STATISTICS_DAILY_TIMESTAMP = "timestamp";

    //Running
    public static final String KEY_STATISTICS_RUNNING_DAILY_DISTANCE = "totaldistance";
    /**
     * The methods above return only the _SERVER keys of each pair. The plain "totaldistance" and
     * "totaltimertime" keys are not in any returned list.
     */
    public static final String KEY_STATISTICS_RUNNING_DAILY_DISTANCE_SERVER = "distance";
    public static final String KEY_STATISTICS_RUNNING_DAILY_DURATION = "totaltimertime";
    public static final String KEY_STATISTICS_RUNNING_DAILY_DURATION_SERVER = "duration";
    public static final String KEY_STATISTICS_RUNNING_DAILY_ID= "fileid";
    public static final String KEY_STATISTICS_RUNNING_DAILY_SUBJECT = "subject";
    public static final String KEY_STATISTICS_RUNNING_DAILY_SUBJECT_SERVER = "custom_title";
    /**
     * This has the same "timestamp" value as KEY_STATISTICS_DAILY_TIMESTAMP, while the server form
     * differs ("created_timestamp").
     */
    public static final String KEY_STATISTICS_RUNNING_DAILY_TIMESTAMP = "timestamp";
    public static final String KEY_STATISTICS_RUNNING_DAILY_TIMESTAMP_SERVER = "created_timestamp";
    public static final String KEY_STATISTICS_RUNNING_PERIODS_DISTANCE = "total_distance";
    public static final String KEY_STATISTICS_RUNNING_PERIODS_DURATION = "total_duration";
    public static final String KEY_STATISTICS_RUNNING_PERIODS_SPEED = "avgSpeed";
    /**
     * This has the same value as the period and daily summary distance keys. Changing one constant
     * does not change the others, so matching keys can drift apart if only one is edited.
     */
    public static final String KEY_STATISTICS_RUNNING_PERIODS_SUMMARY_DISTANCE = "total_distance";
    public static final String KEY_STATISTICS_RUNNING_DAILY_SUMMARY_DISTANCE = "total_distance";
    public static final String KEY_STATISTICS_RUNNING_DAILY_SUMMARY_DURATION = "total_duration";
    public static final String KEY_STATISTICS_RUNNING_DAILY_SUMMARY_CALORIES = "total_calories";

    //Fitness
    public static final String KEY_STATISTICS_FITNESS_PERIODS_TOTALSTEPS = "total_steps";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_TOTALCALORIES = "total_calories";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_TOTALDISTANCE = "total_distance";
    /**
     * The fitness period summary keys repeat the period data values for the totals. They add only
     * averages and the steps achievement rate.
     */
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_TOTALSTEPS = "total_steps";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_AVERAGESTEPS = "avg_steps";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_STEPSPERCENTAGE = "achievement_rate_steps";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_TOTALCALORIES = "total_calories";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_AVERAGECALORIES = "avg_calories";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_TOTALDISTANCE = "total_distance";
    public static final String KEY_STATISTICS_FITNESS_PERIODS_SUMMARY_AVERAGEDISTANCE = "avg_distance";
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_STEPS = "total_steps";
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_ACTIVETIME = "total_active_time";
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_STEPSPERCENTAGE = "achievement_rate_steps";
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_DISTANCE = "total_distance";
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_TOTALACTIVECALORIES = "total_active_calories";
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_TOTALCALORIES = "total_calories";
    /**
     * None of the four getters include this key.
     */
    public static final String KEY_STATISTICS_FITNESS_DAILY_SUMMARY_RESTMETABOLICRATE = "resting_metabolic_rate";

    //Sleep
    public static final String KEY_STATISTICS_SLEEP_PERIODS_AWAKETIME = "total_sleep_awake_time";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SLEEPTIME = "total_sleep_time";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_DEEPSLEEPINTOTAL = "deep_sleep_in_total";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_LIGHTSLEEPINTOTAL = "light_sleep_in_total";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_QUALITY = "avg_quality";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_TOSSTURNS = "avg_toss_turn_number";
    /**
     * Keys are used verbatim, and this one and "avgSpeed" are camel case while the others use
     * underscores.
     */
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_BESTDAY = "bestDay";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_DEEPSLEEPINTOTAL = "deep_sleep_in_total";
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_LIGHTSLEEPINTOTAL = "light_sleep_in_total";
    /**
     * The period summary uses an average duration key. The daily summary uses
     * "total_sleep_duration" instead.
     */
    public static final String KEY_STATISTICS_SLEEP_PERIODS_SUMMARY_DURATION = "avg_sleep_duration";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_QUALITY = "quality";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_TOSSTURNS = "total_toss_turn_number";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_DURATION = "total_sleep_duration";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_WAKEUP_TIME = "wakeup_time";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_GOBEDTIME = "go_bed_time";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_DEEPSLEEPINTOTAL = "deep_sleep_in_total";
    public static final String KEY_STATISTICS_SLEEP_DAILY_SUMMARY_LIGHTSLEEPINTOTAL = "light_sleep_in_total";
    /**
     * This is not part of any list the getters return.
     */
    public static final String KEY_STATISTICS_SLEEP_DAILY_STAGE_RECORD_INTERVAL = "stage_record_interval";

    //Weight
    public static final String KEY_STATISTICS_WEIGHT_PERIODS_WEIGHT = "avg_weight";
    public static final String KEY_STATISTICS_WEIGHT_PERIODS_BMI = "avg_bmi";
    /**
     * This has the same "avg_weight" value as KEY_STATISTICS_WEIGHT_PERIODS_WEIGHT.
     */
    public static final String KEY_STATISTICS_WEIGHT_PERIODS_SUMMARY_WEIGHT = "avg_weight";

    //Vo2 Max
    public static final String KEY_STATISTICS_VO2_MAX = "vo2_max";
    /**
     * No getter returns either VO2 max key. The VO2 max cases yield empty arrays, or the common
     * filename/timestamp pair in the daily field getter.
     */
    public static final String KEY_STATISTICS_VO2_MAX_AVG = "avg_max_vo2";
}
