/*
 * Time periods, each with a label that toString returns and getType matches.
 */
package com.quanotra.mih.Models.Data;

public enum TimePeriodType {
    TIME_PERIOD_DAY("Daily"),
    TIME_PERIOD_7DAYS("7days"),                           //week
    TIME_PERIOD_4WEEKS("4weeks"),                         //month/4weeks
    TIME_PERIOD_YEAR("yearly"),
    TIME_PERIOD_MAX("monthly");

    String string;

    TimePeriodType(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }

    /**
     * Matching ignores case. A null or unknown label falls back to TIME_PERIOD_MAX, whose label is
     * "monthly". For example, "DAILY" gives TIME_PERIOD_DAY and "hourly" gives TIME_PERIOD_MAX.
     */
    public static TimePeriodType getType(String type) {
        for (TimePeriodType t: TimePeriodType.values()) {
            if (t.toString().equalsIgnoreCase(type))
                return t;
        }
        return TimePeriodType.TIME_PERIOD_MAX;
    }
}
