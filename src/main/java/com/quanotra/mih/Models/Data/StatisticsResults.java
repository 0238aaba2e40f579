/*
 * Parses a JSON statistics response into fitness day data and, failing that, VO2 max data, and
 * exposes both through the two data interfaces. The constructor sets the has-flags that every
 * getter checks first. When data is absent, getters return -1, null or an empty list instead of
 * touching the parsed objects. check() can build the fitness data later from this object when the
 * constructor produced none.
 */
package com.quanotra.mih.Models.Data;

import com.quanotra.mih.Models.Data.Vo2Max.Vo2MaxData;
import com.quanotra.mih.Models.Data.Vo2Max.Vo2MaxDataInterface;
import com.quanotra.mih.Models.Data.fitness.FitnessDataInterface;
import com.quanotra.mih.Models.Data.fitness.FitnessDayData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsResults implements FitnessDataInterface, Vo2MaxDataInterface {
    public boolean isExpired = false;

    public static final String MAIN_KEY_DATA_LIST = "data_list";
    public static final String MAIN_KEY_DATA = "data";
    public static final String MAIN_KEY_SUMMARY = "summary";

    public StatisticsData summaryData = new StatisticsData();
    public ArrayList<StatisticsData> statisticsDataList = new ArrayList<>();
    public boolean hasStatisticData = false;
    public boolean hasFitnessData = false;
    public boolean hasVo2MaxData = false;

    public StatisticsType statisticsType;
    public TimePeriodType timePeriodType;

    private FitnessDayData fitnessDayData;
    private Vo2MaxData vo2MaxData;

    /**
     * A null or empty string skips parsing, leaving both parsed objects null and every flag false.
     * A JSONException is only printed, and the object keeps whatever was set before the failure.
     */
    public StatisticsResults(StatisticsType statisticsType, TimePeriodType timePeriodType, String jsonString) {
        this.statisticsType = statisticsType;
        this.timePeriodType = timePeriodType;

        if(jsonString != null && !jsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                fitnessDayData = new FitnessDayData(jsonObject);
                hasFitnessData = fitnessDayData.hasValidValue();
                hasStatisticData = fitnessDayData.hasStatisticValue();
                // Vo2 max data is only parsed when no fitness data is present
                if(!hasFitnessData) {
                    vo2MaxData = new Vo2MaxData(jsonObject);
                    hasVo2MaxData = vo2MaxData.hasValidValue();
                    // The OR keeps hasStatisticData true if the fitness data already set it.
                    hasStatisticData |= vo2MaxData.hasStatisticValue();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This acts only when fitnessDayData is still null, that is, when the constructor got no JSON
     * or failed before the fitness object was built. Unlike the constructor, it overwrites
     * hasStatisticData outright, and it never builds VO2 max data.
     */
    public void check(){
        if(fitnessDayData == null){
            fitnessDayData = new FitnessDayData(this);
            hasFitnessData = fitnessDayData.hasValidValue();
            hasStatisticData = fitnessDayData.hasStatisticValue();
        }
    }

    //region interface FitnessDataInterface

    @Override
    public int getActiveTime() {
        // The flag guard also keeps the getters from dereferencing a null fitnessDayData. Callers
        // must treat -1 as "no data".
        return hasFitnessData ? fitnessDayData.totalActiveTime : -1;
    }

    @Override
    public int getStepCount() {
        return hasFitnessData ? fitnessDayData.totalSteps : -1;
    }

    @Override
    public float getStepAchieveRate() {
        return hasFitnessData ? (float)fitnessDayData.achievementRateSteps : -1F;
    }

    @Override
    public float getTotalDistance() {
        return hasFitnessData ? (float)fitnessDayData.totalDistance : -1F;
    }

    @Override
    public float getTotalCalories() {
        return hasFitnessData ? fitnessDayData.totalCalories : -1F;
    }

    @Override
    public float getActiveCalories() {
        return hasFitnessData ? fitnessDayData.totalActiveCalories : -1F;
    }

    @Override
    public int getDayChartTimestamp() {
        // The millisecond creation time of the first file is divided by 1000 to give seconds; for
        // example, 90,500 ms becomes 90. The result is -1 when there is no fitness data or the
        // file list is empty.
        return hasFitnessData && fitnessDayData.fitFileList.size() > 0
                ? (int)(fitnessDayData.fitFileList.get(0).createTimestamp.getTime() / 1000) : -1;
    }

    @Override
    public String getMonitorFileName() {
        // This returns the first file's name, or null under the same conditions.
        return hasFitnessData && fitnessDayData.fitFileList.size() > 0
                ? fitnessDayData.fitFileList.get(0).fileName : null;
    }
    //endregion

    //region interface Vo2MaxDataInterface

    @Override
    public double getAverageVo2Max() {
        return hasVo2MaxData ? vo2MaxData.averageVo2Max : -1D;
    }

    @Override
    public List<Vo2MaxData.Raw> getVo2MaxRawList(TimePeriodType timePeriodType) {
        // The 4-week period returns the raw list, and any other period returns the brief list
        // through a raw-type cast. Without VO2 max data, a new empty list is returned each call,
        // never null.
        return hasVo2MaxData ? timePeriodType == TimePeriodType.TIME_PERIOD_4WEEKS
                ? vo2MaxData.rawList : (List<Vo2MaxData.Raw>) (List) vo2MaxData.briefList : new ArrayList<Vo2MaxData.Raw>();
    }
    //endregion
}
