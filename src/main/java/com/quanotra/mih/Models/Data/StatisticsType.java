/*
 * Five statistic categories; StatisticAttributes switches on them to pick key lists.
 */
package com.quanotra.mih.Models.Data;

public enum StatisticsType {
    STATISTICS_FITNESS,
    STATISTICS_RUNNING,
    STATISTICS_SLEEP,
    STATISTICS_WEIGHT,
    STATISTICS_VO2_MAX
}
