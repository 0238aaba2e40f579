/*
 * Records at construction whether a statistics reply had any content, judged from either the raw
 * JSON or parsed StatisticsResults. Subclasses report validity separately by setting isValid.
 */
package com.quanotra.mih.Models.Data;

import org.json.JSONObject;

/**
 * Base of the figures parsed from a statistics reply (fitness day, VO2 max). It records whether the
 * reply held any statistics section at all; subclasses set isValid once their own values are
 * found.
 */
public class Statistic {
    /**
     * Stays false unless a subclass sets it; hasValidValue reports it.
     */
    protected boolean isValid = false;
    private boolean hasStatistic = false;

    public Statistic(JSONObject jsonObject) {
        if (jsonObject != null) {
            // isNull is true both for a missing key and for a JSON null, so a section present as
            // null counts as absent.
            hasStatistic = !jsonObject.isNull(StatisticsResults.MAIN_KEY_SUMMARY)
                    || !jsonObject.isNull(StatisticsResults.MAIN_KEY_DATA)
                    || !jsonObject.isNull(StatisticsResults.MAIN_KEY_DATA_LIST);
        }
    }

    public Statistic(StatisticsResults results) {
        if (results != null) {
            // A summary whose values map is empty counts as no statistic, while any entry in the
            // data list counts as one.
            hasStatistic = (results.summaryData != null && !results.summaryData.values.isEmpty())
                    || !results.statisticsDataList.isEmpty();
        }
    }

    public boolean hasValidValue() {
        return isValid;
    }

    public boolean hasStatisticValue() {
        return hasStatistic;
    }
}
