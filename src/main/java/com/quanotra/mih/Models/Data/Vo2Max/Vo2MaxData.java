/*
 * Builds a VO2 max statistic from a JSON response. After the superclass reads the object, the
 * constructor reads an optional summary average, an optional per-period list of Brief entries from
 * "data", and an optional list of Raw samples from "data_list". It then marks the result valid
 * when the average was found. Each missing or JSON-null key leaves the matching value at -1, and
 * each empty array leaves its list empty. A JSONException at any step stops parsing and sets
 * isValid to false, so later sections stay unread.
 */
package com.quanotra.mih.Models.Data.Vo2Max;

import com.quanotra.mih.Models.Data.Statistic;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vo2MaxData extends Statistic {
    private static final String KEY_FIT_LEVEL = "fit_level";
    private static final String KEY_MAX_VO2 = "max_vo2";
    private static final String KEY_AVERAGE_MAX_VO2 = "avg_max_vo2";
    private static final String KEY_TOTAL_MAX_VO2 = "total_max_vo2";
    private static final String KEY_ITEM_COUNT = "itemCount";


    public Vo2MaxData(JSONObject jsonObject) {
        super(jsonObject);
        try {
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // skips the section instead of throwing.
            if (!jsonObject.isNull("summary")) {
                JSONObject summary = jsonObject.getJSONObject("summary");
                parseSummary(summary);
            }

            if (!jsonObject.isNull("data")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                if (dataArray.length() > 0) {
                    parseBrief(dataArray);
                }
            }

            if (!jsonObject.isNull("data_list")) {
                JSONArray dataArray = jsonObject.getJSONArray("data_list");
                if (dataArray.length() > 0) {
                    parseRaw(dataArray);
                }
            }

            // Runs last so it sees the average set by parseSummary; it only ever sets isValid to
            // true, never back to false.
            checkValue();
        } catch (JSONException e) {
            isValid = false;
            e.printStackTrace();
        }
    }

    /**
     * A value of -1 marks a number the response did not provide; endTimestamp stays null in that
     * case.
     */
    public class Raw {
        public Timestamp endTimestamp;
        public int vo2Max = -1;
        public int fitLevel = -1;
    }

    /**
     * Adds aggregate fields for one period on top of the Raw fields; parseBrief never fills
     * endTimestamp, so it stays null for every Brief.
     */
    public class Brief extends Raw {
        public int itemCount = -1;
        public int totalVo2Max = -1;
        public int averageVo2Max = -1;
    }

    public List<Brief> briefList = new ArrayList<>();
    public List<Raw> rawList = new ArrayList<>();
    public double averageVo2Max = -1;

    private void parseSummary(JSONObject summary) throws JSONException {
        if (!summary.isNull(KEY_AVERAGE_MAX_VO2)) {
            averageVo2Max = summary.getDouble(KEY_AVERAGE_MAX_VO2);
        }
    }

    private void parseBrief(JSONArray dataArray) throws JSONException {
        for (int i = 0, len = dataArray.length(); i < len; i++) {
            Brief brief = new Brief();
            JSONObject data = dataArray.getJSONObject(i);
            if (!data.isNull(KEY_ITEM_COUNT)) {
                brief.itemCount = data.getInt(KEY_ITEM_COUNT);
            }
            if (!data.isNull(KEY_MAX_VO2)) {
                brief.vo2Max = data.getInt(KEY_MAX_VO2);
            }
            if (!data.isNull(KEY_TOTAL_MAX_VO2)) {
                brief.totalVo2Max = data.getInt(KEY_TOTAL_MAX_VO2);
            }
            if (!data.isNull(KEY_AVERAGE_MAX_VO2)) {
                // getInt drops any fraction, so 41.8 becomes 41 here, while the summary average
                // keeps it as a double.
                brief.averageVo2Max = data.getInt(KEY_AVERAGE_MAX_VO2);
            }
            if (!data.isNull(KEY_FIT_LEVEL)) {
                brief.fitLevel = data.getInt(KEY_FIT_LEVEL);
            }
            briefList.add(brief);
        }
    }

    private void parseRaw(JSONArray dataArray) throws JSONException {
        for (int i = 0, len = dataArray.length(); i < len; i++) {
            Raw raw = new Raw();
            JSONObject data = dataArray.getJSONObject(i);
            if (!data.isNull("endTimestamp")) {
                // The value arrives in seconds and is scaled to milliseconds, so 1500 becomes a
                // Timestamp of 1500000 ms.
                raw.endTimestamp = new Timestamp(data.getLong("endTimestamp") * 1000);
            }
            if (!data.isNull(KEY_MAX_VO2)) {
                raw.vo2Max = data.getInt(KEY_MAX_VO2);
            }
            if (!data.isNull(KEY_FIT_LEVEL)) {
                raw.fitLevel = data.getInt(KEY_FIT_LEVEL);
            }
            rawList.add(raw);
        }
    }

    private void checkValue() {
        // An average of exactly -1 cannot be told apart from an absent one and leaves the data
        // invalid.
        if (averageVo2Max != -1) {
            isValid = true;
        }
    }
}
