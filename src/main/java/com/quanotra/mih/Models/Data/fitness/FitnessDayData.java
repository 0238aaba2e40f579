/*
 * Holds one day of fitness totals, built either from a JSON response or from a StatisticsResults
 * map of string values. The JSON path reads a "summary" object into the totals; each entry there
 * is wrapped as {"value": n}. It then reads only the first element of the "data" array into walk,
 * running and goal details plus a list of FileData entries. The map path parses six totals from
 * strings. Every numeric field starts at -1 to mean not provided, and the day counts as valid only
 * once steps, calories and distance are all set, which hasValidValue reports.
 */
package com.quanotra.mih.Models.Data.fitness;

import com.quanotra.mih.Models.Data.Statistic;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitnessDayData extends Statistic {

    public static final String CUSTOMERS_ID_KEY = "customers_id";
    public static final String FIT_FILE_KEY = "fit_file";
    public static final String TOTAL_ACTIVE_CALORIES_KEY = "total_active_calories";
    public static final String TOTAL_ACTIVE_TIME_KEY = "total_active_time";
    public static final String TOTAL_STEPS_KEY = "total_steps";
    public static final String TOTAL_DISTANCE_KEY = "total_distance";
    public static final String TOTAL_CALORIES_KEY = "total_calories";
    public static final String ACHIEVEMENT_RATE_STEPS_KEY = "achievement_rate_steps";
    public static final String ACHIEVEMENT_RATE_CALORIES_KEY = "achievement_rate_calories";
    public static final String ACHIEVEMENT_RATE_DISTANCE_KEY = "achievement_rate_distance";
    /**
     * Each nested metric object in summary and data keeps its number under this key.
     */
    public static final String VALUE_KEY = "value";
    public static final String ACTIVE_TIME_WALK_KEY = "active_time_walk";
    public static final String ACTIVE_CALORIES_WALK_KEY = "active_cal_walk";
    public static final String GOAL_CALORIES_KEY = "goal_calories";
    public static final String ACTIVE_TIME_GENERIC_KEY = "active_time_generic";
    public static final String GOAL_STEPS_KEY = "goal_steps";
    public static final String STEP_WALK_KEY = "steps_walk";
    public static final String CALORIES_KEY = "calories";
    public static final String STEP_RUNNING_KEY = "steps_running";
    public static final String ACTIVE_CALORIES_GENERIC_KEY = "active_cal_generic";
    public static final String ACTIVE_CALORIES_RUNNING_KEY = "active_cal_running";
    public static final String DISTANCE_RUNNING_KEY = "distance_running";
    public static final String DISTANCE_WALK_KEY = "distance_walk";
    public static final String GOAL_DISTANCE_KEY = "goal_distance";
    public static final String ITEM_COUNT_KEY = "itemCount";
    public static final String ACTIVE_TIME_RUNNING_KEY = "active_time_running";
    public static final String AVERAGE_CALORIES_KEY = "avg_calories";
    public static final String RESTING_METABOLIC_RATE_KEY = "resting_metabolic_rate";
    public static final String AVERAGE_DISTANCE_EKY = "avg_distance";
    public static final String AVERAGE_STEPS_KEY = "avg_steps";
    /**
     * Set to true only by checkValue, and back to false when the JSON constructor hits a
     * JSONException; hasValidValue returns it.
     */
    boolean isValid=false;
    /**
     * A value of -1 in each numeric field means the source had no value for it.
     */
    public double totalDistance=-1;
    double averageCalories=-1;
    int restingMetabolicRate=-1;
    public int totalActiveTime=-1;
    double averageDistance=-1;
    public double achievementRateSteps=-1;
    double achievementRateCalories=-1;
    public int totalSteps=-1;
    double achievementRateDistance=-1;
    public int totalActiveCalories=-1;
    int averageSteps=-1;
    public int totalCalories=-1;
    long customersDd=-1;
    /**
     * Holds one entry per element of the first data item's fit_file array, in array order.
     */
    public List<FileData> fitFileList = new ArrayList<>();


    /**
     * Describes one file entry; timestamps arrive as seconds and are stored as millisecond
     * Timestamps, so 60 becomes 60000 ms.
     */
    public static class FileData{
        public static final String CREATE_TIMESTAMP_KEY = "created_timestamp";
        public static final String UPDATE_TIME_KEY = "update_time";
        public static final String FILE_ID_KEY = "fit_file_id";
        public static final String FILE_NAME_KEY = "fit_file_name";
        public static final String URL_KEY = "url";
        public Timestamp createTimestamp=null;
        Timestamp updateTime=null;
        long fileId=-1;
        public String fileName=null;
        String url=null;

        FileData(JSONObject data){
            // A value of the wrong type makes a getter throw, and the catch then ends parsing for
            // this entry: the remaining fields keep their defaults, and the partly filled object
            // is still built.
            try {
                if (data.has(CREATE_TIMESTAMP_KEY)){
                    createTimestamp = new Timestamp(data.getLong(CREATE_TIMESTAMP_KEY)*1000);
                }
                if (data.has(UPDATE_TIME_KEY)){
                    updateTime=new Timestamp(data.getLong(UPDATE_TIME_KEY)*1000);
                }
                if (data.has(FILE_ID_KEY)){
                    fileId=data.getLong(FILE_ID_KEY);
                }
                if (data.has(FILE_NAME_KEY)){
                    fileName = data.getString(FILE_NAME_KEY);
                }
                if (data.has(URL_KEY)){
                    url=data.getString(URL_KEY);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detail fields below are filled only by parseData from the first element of the data array;
     * the StatisticsResults constructor leaves them at -1.
     */
    long activeTimeWalk=-1;
    int activeCaloriesWalk=-1;
    int goalCalories=-1;
    long activeTimeGeneric=-1;
    int goalSteps=-1;
    int stepWalk=-1;
    int calories=-1;
    int stepRunning=-1;
    int activeCaloriesGeneric=-1;
    int activeCaloriesRunning=-1;
    double distanceRunning=-1;
    double distanceWalk=-1;
    double goalDistance=-1;
    int itemCount=-1;
    long activeTimeRunning=-1;

    /**
     * Field initializers run after super returns and before this body, so parsing starts from the
     * -1 defaults. A summary or data key that is JSON null or of the wrong type throws here and
     * sets isValid to false; errors inside parseSummary and parseData are caught there instead.
     */
    public FitnessDayData(JSONObject jsonObject) {
        super(jsonObject);
        try {
            if (jsonObject.has("summary")){
                JSONObject summary = jsonObject.getJSONObject("summary");
                parseSummary(summary);
            }

            if (jsonObject.has("data")){
                JSONArray dataArray = jsonObject.getJSONArray("data");
                // Only the first day object is read; any further elements are ignored.
                if (dataArray.length() > 0) {
                    JSONObject data = dataArray.getJSONObject(0);
                    parseData(data);
                }
            }
        }catch (JSONException e){
            isValid=false;
            e.printStackTrace();
        }
    }

    /**
     * Reads six totals from the summary map, where each value is expected as a String. A null
     * argument leaves every field at -1 and skips checkValue.
     */
    public FitnessDayData(StatisticsResults data){
        super(data);
        if (data != null){
            // data.summaryData must be non-null here, since its values map is read directly.
            StatisticsData summaryData = data.summaryData;

            if (summaryData.values.containsKey(TOTAL_ACTIVE_CALORIES_KEY)) {
                String value = (String) summaryData.values.get(TOTAL_ACTIVE_CALORIES_KEY);
                if (value != null && !value.isEmpty()) {
                    try {
                        // Non-integer text such as "350.5" throws NumberFormatException and leaves
                        // the field at -1.
                        totalActiveCalories = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }

            if (summaryData.values.containsKey(TOTAL_STEPS_KEY)) {
                String value = (String) summaryData.values.get(TOTAL_STEPS_KEY);
                if (value != null && !value.isEmpty()) {
                    try {
                        // totalSteps is one of checkValue's three required fields, so a value like
                        // "8000.0" that Integer.parseInt rejects makes the whole day invalid.
                        totalSteps = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }

            if (summaryData.values.containsKey(TOTAL_DISTANCE_KEY)) {
                String value = (String) summaryData.values.get(TOTAL_DISTANCE_KEY);
                if (value != null && !value.isEmpty()) {
                    try {
                        // Distance is parsed as a double, so "3.2" is accepted here, while the
                        // integer totals would reject it.
                        totalDistance = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }

            if (summaryData.values.containsKey(TOTAL_CALORIES_KEY)) {
                String value = (String) summaryData.values.get(TOTAL_CALORIES_KEY);
                if (value != null && !value.isEmpty()) {
                    try {
                        totalCalories = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }

            if (summaryData.values.containsKey(ACHIEVEMENT_RATE_STEPS_KEY)) {
                String value = (String) summaryData.values.get(ACHIEVEMENT_RATE_STEPS_KEY);
                if (value != null && !value.isEmpty()) {
                    try {
                        achievementRateSteps = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }

            if (summaryData.values.containsKey(TOTAL_ACTIVE_TIME_KEY)) {
                String value = (String) summaryData.values.get(TOTAL_ACTIVE_TIME_KEY);
                if (value != null && !value.isEmpty()) {
                    try {
                        totalActiveTime = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }
            // Runs after all six fields are parsed so the check sees their final values.
            checkValue();
        }
    }

    /**
     * Each summary entry must be an object such as {"total_steps": {"value": 8000}}; a bare number
     * or a missing value key throws. The first JSONException ends the method before checkValue, so
     * fields read before it keep their values but the day stays invalid.
     */
    private void parseSummary(JSONObject summary) {
        try {
            if (summary.has(TOTAL_DISTANCE_KEY)){
                totalDistance=summary.getJSONObject(TOTAL_DISTANCE_KEY).getDouble(VALUE_KEY);
            }
            if (summary.has(AVERAGE_CALORIES_KEY)){
                averageCalories=summary.getJSONObject(AVERAGE_CALORIES_KEY).getDouble(VALUE_KEY);
            }
            if (summary.has(RESTING_METABOLIC_RATE_KEY)){
                restingMetabolicRate=summary.getJSONObject(RESTING_METABOLIC_RATE_KEY).getInt(VALUE_KEY);
            }
            if (summary.has(TOTAL_ACTIVE_TIME_KEY)){
                totalActiveTime=summary.getJSONObject(TOTAL_ACTIVE_TIME_KEY).getInt(VALUE_KEY);
            }
            if (summary.has(AVERAGE_DISTANCE_EKY)){
                averageDistance=summary.getJSONObject(AVERAGE_DISTANCE_EKY).getDouble(VALUE_KEY);
            }
            if (summary.has(ACHIEVEMENT_RATE_STEPS_KEY)){
                achievementRateSteps=summary.getJSONObject(ACHIEVEMENT_RATE_STEPS_KEY).getDouble(VALUE_KEY);
            }
            if (summary.has(ACHIEVEMENT_RATE_CALORIES_KEY)){
                achievementRateCalories=summary.getJSONObject(ACHIEVEMENT_RATE_CALORIES_KEY).getDouble(VALUE_KEY);
            }
            if (summary.has(TOTAL_STEPS_KEY)){
                totalSteps=summary.getJSONObject(TOTAL_STEPS_KEY).getInt(VALUE_KEY);
            }
            if (summary.has(ACHIEVEMENT_RATE_DISTANCE_KEY)){
                achievementRateDistance=summary.getJSONObject(ACHIEVEMENT_RATE_DISTANCE_KEY).getDouble(VALUE_KEY);
            }
            if (summary.has(TOTAL_ACTIVE_CALORIES_KEY)){
                totalActiveCalories=summary.getJSONObject(TOTAL_ACTIVE_CALORIES_KEY).getInt(VALUE_KEY);
            }
            if (summary.has(AVERAGE_STEPS_KEY)){
                averageSteps=summary.getJSONObject(AVERAGE_STEPS_KEY).getInt(VALUE_KEY);
            }
            if (summary.has(TOTAL_CALORIES_KEY)){
                totalCalories=summary.getJSONObject(TOTAL_CALORIES_KEY).getInt(VALUE_KEY);
            }
            checkValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A JSONException stops reading at that key: fields after it in this order keep -1, and file
     * entries already added stay in fitFileList. This method never touches isValid, so detail data
     * has no effect on validity.
     */
    private void parseData(JSONObject data) {
        try {
            if (data.has(CUSTOMERS_ID_KEY)){
                customersDd=data.getLong(CUSTOMERS_ID_KEY);
            }

            if (data.has(FIT_FILE_KEY)){
                JSONArray fileArray = data.getJSONArray(FIT_FILE_KEY);
                // Each element must be an object. FileData catches its own errors, so a malformed
                // entry still adds an item with default fields.
                for (int j = 0; j< fileArray.length() ; j++){
                    JSONObject fileArrayData = fileArray.getJSONObject(j);
                    FileData mFileData = new FileData(fileArrayData);
                    fitFileList.add(mFileData);
                }
            }
            if (data.has(ACTIVE_TIME_WALK_KEY)){
                // Time values are read as long, while calories and steps use int and distances use
                // double.
                activeTimeWalk=data.getJSONObject(ACTIVE_TIME_WALK_KEY).getLong(VALUE_KEY);
            }
            if (data.has(ACTIVE_CALORIES_WALK_KEY)){
                activeCaloriesWalk=data.getJSONObject(ACTIVE_CALORIES_WALK_KEY).getInt(VALUE_KEY);
            }
            if (data.has(GOAL_CALORIES_KEY)){
                goalCalories=data.getJSONObject(GOAL_CALORIES_KEY).getInt(VALUE_KEY);
            }
            if (data.has(ACTIVE_TIME_GENERIC_KEY)){
                activeTimeGeneric=data.getJSONObject(ACTIVE_TIME_GENERIC_KEY).getLong(VALUE_KEY);
            }
            if (data.has(GOAL_STEPS_KEY)){
                goalSteps=data.getJSONObject(GOAL_STEPS_KEY).getInt(VALUE_KEY);
            }
            if (data.has(STEP_WALK_KEY)){
                stepWalk=data.getJSONObject(STEP_WALK_KEY).getInt(VALUE_KEY);
            }
            if (data.has(CALORIES_KEY)){
                calories=data.getJSONObject(CALORIES_KEY).getInt(VALUE_KEY);
            }
            if (data.has(STEP_RUNNING_KEY)){
                stepRunning=data.getJSONObject(STEP_RUNNING_KEY).getInt(VALUE_KEY);
            }
            if (data.has(ACTIVE_CALORIES_GENERIC_KEY)){
                activeCaloriesGeneric=data.getJSONObject(ACTIVE_CALORIES_GENERIC_KEY).getInt(VALUE_KEY);
            }
            if (data.has(ACTIVE_CALORIES_RUNNING_KEY)){
                activeCaloriesRunning=data.getJSONObject(ACTIVE_CALORIES_RUNNING_KEY).getInt(VALUE_KEY);
            }
            if (data.has(DISTANCE_RUNNING_KEY)){
                distanceRunning=data.getJSONObject(DISTANCE_RUNNING_KEY).getDouble(VALUE_KEY);
            }
            if (data.has(DISTANCE_WALK_KEY)){
                distanceWalk=data.getJSONObject(DISTANCE_WALK_KEY).getDouble(VALUE_KEY);
            }
            if (data.has(GOAL_DISTANCE_KEY)){
                goalDistance=data.getJSONObject(GOAL_DISTANCE_KEY).getDouble(VALUE_KEY);
            }
            if (data.has(ITEM_COUNT_KEY)){
                // Unlike the other detail fields, itemCount is a plain number on the data object,
                // not a value wrapper.
                itemCount=data.getInt(ITEM_COUNT_KEY);
            }
            if (data.has(ACTIVE_TIME_RUNNING_KEY)){
                activeTimeRunning=data.getJSONObject(ACTIVE_TIME_RUNNING_KEY).getLong(VALUE_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the flag set by checkValue, so it becomes true only after steps, calories and
     * distance have all been found.
     */
    @Override
    public boolean hasValidValue() {
        return isValid;
    }
    /**
     * Only promotes to valid and never clears. For example, steps 8000, calories 2100 and distance
     * 5.4 make it true, while a missing distance left at -1 keeps it false.
     */
    private void checkValue() {
        if (totalSteps!=-1 && totalCalories!=-1 && totalDistance!=-1){
            isValid=true;
        }
    }
}
