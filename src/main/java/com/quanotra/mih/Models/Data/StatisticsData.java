/*
 * Holds one statistics entry: an optional start/end time window, an untyped value map that starts
 * empty, and two flags marking VO2 max data or summary entries.
 */
package com.quanotra.mih.Models.Data;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class StatisticsData {
    public Timestamp startTime;
    public Timestamp endTime;
    public Map<Object, Object> values = new HashMap<>();
    public boolean isMaxVo2StatisticSummary = false;
    public boolean isMaxVo2Data = false;

    public StatisticsData() {
    }

    public StatisticsData(Timestamp startTime, Timestamp endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
