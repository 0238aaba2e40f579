/*
 * Shows a year of sleep: average duration, an average-quality donut, the best day, and a 12-month
 * chart of deep, light and awake time. updateData copies the summary keys and the monthly
 * statistics list into fields, RefreshView formats them, and ResetView clears them to
 * placeholders. When a best day is known, its row becomes clickable and opens SleepDayDashboard
 * for that date.
 */
package com.quanotra.mih.Controllers.Dashboard.Sleep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Calendar.SleepDayDashboard;
import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.Data.SleepState;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.ChartHelper.YearChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SleepYearView extends DashboardView implements View.OnClickListener {

    TextView tvAvgDuration, tvBestDay;
    DonutChart avgSleepQualityChart;
    View bestDayItem;
    YearChart monthlySleepDataChart;

    float avgDuration, avgQuality;
    Date bestDay;
    Timestamp bestDayTimestamp;
    /**
     * Twelve rows, one per entry of statisticsDataList, with columns indexed by SleepState
     * ordinal.
     */
    float[][] monthlySleepAwakeTime;

    public SleepYearView(Context context, View view) {
        super(context, view);

        tvAvgDuration = (TextView)view.findViewById(R.id.sleep_avg_duration_value);

        avgSleepQualityChart = new DonutChart(view.findViewById(R.id.sleep_piechart_panel), DonutChartType.SLEEP, true);

        tvBestDay = (TextView)view.findViewById(R.id.sleep_best_day_timedesc);

        bestDayItem = view.findViewById(R.id.sleep_best_day_item);
        // The best-day row stays unclickable until RefreshView finds a best-day timestamp.
        bestDayItem.setOnClickListener(null);

        monthlySleepDataChart = new YearChart(view.findViewById(R.id.sleep_data_bar_chart));

        bestDay = new Date();
        monthlySleepAwakeTime = new float[12][SleepState.SLEEP_STATE_MAX.ordinal()];

        bestDayTimestamp = new Timestamp(0);

        // Runs here so the monthly array is zeroed before ResetView first draws it.
        resetData();
    }

    private void resetData() {

        avgDuration = 0;
        avgQuality = 0;
        bestDayTimestamp.setTime(0);

        for (int i = 0 ; i < 12 ; i++) {
            for (int j = 0 ; j < SleepState.SLEEP_STATE_MAX.ordinal() ; j++) {
                monthlySleepAwakeTime[i][j] = 0f;
            }
        }
    }

    @Override
    public boolean updateData(StatisticsResults data) {
        super.updateData(data);

        boolean isNullData = false;

        StatisticsValueReader valueReader = new StatisticsValueReader();
        StatisticsData summaryData = data.summaryData;
        if (summaryData != null && summaryData.values != null && summaryData.values.size() > 0) {
            String key = "avg_quality";
            Object object = summaryData.values.get(key);
            Number value = valueReader.readNumericData(object);
            // A missing average is shown as zero but still marks the result as incomplete.
            if (value == null) {
                isNullData = true;
                avgQuality = 0;
            } else {
                avgQuality = value.floatValue();
            }

            key = "avg_sleep_duration";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);
            if (value == null) {
                isNullData = true;
                avgDuration = 0;
            } else {
                avgDuration = value.floatValue();
            }

            key = "bestDay";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);
            // A missing best day leaves the timestamp at 0, which RefreshView treats as having no
            // best day.
            long timestamp = 0;
            if (value == null) {
                isNullData = true;
            } else {
                timestamp = value.longValue() * 1000;
            }
            bestDayTimestamp.setTime(timestamp);
            // bestDay is the copy that is formatted for display and passed in the click intent.
            bestDay.setTime(bestDayTimestamp.getTime());
        } else {
            isNullData = true;
        }

        ArrayList<StatisticsData> statsDataList = data.statisticsDataList;
        if (statsDataList != null && statsDataList.size() > 0) {
            int duration;
            // Expects the list to hold at least 12 entries, one per month slot, whenever it is
            // non-empty.
            for (int i = 0 ; i < 12 ; i++) {
                StatisticsData record = statsDataList.get(i);
                // A missing or empty month is drawn as zero in all three states.
                if (record == null || record.values == null || record.values.size() <= 0) {
                    monthlySleepAwakeTime[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = 0;
                    monthlySleepAwakeTime[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = 0;
                    monthlySleepAwakeTime[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = 0;
                    continue;
                }

                //read deep_sleep_in_total
                String key = "deep_sleep_in_total";
                Object object = record.values.get(key);
                Number value = valueReader.readNumericData(object);

                if (value == null) {
                    // A missing key inside a month counts as zero and does not mark the result
                    // incomplete.
                    duration = 0;
                } else {
                    duration = value.intValue();
                }
                monthlySleepAwakeTime[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = duration;

                //read light_sleep_in_total
                key = "light_sleep_in_total";
                object = record.values.get(key);
                value = valueReader.readNumericData(object);

                if (value == null) {
                    duration = 0;
                } else {
                    duration = value.intValue();
                }
                monthlySleepAwakeTime[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = duration;

                //read total_sleep_awake_time
                key = "total_sleep_awake_time";
                object = record.values.get(key);
                value = valueReader.readNumericData(object);

                if (value == null) {
                    duration = 0;
                } else {
                    duration = value.intValue();
                }
                monthlySleepAwakeTime[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = duration;
            }
        }

        // Only missing summary keys make this false; gaps in the monthly data do not.
        return (!isNullData);
    }

    @Override
    public void ResetView () {
        super.ResetView();

        resetData();

        tvAvgDuration.setText("--:--");

        avgSleepQualityChart.setPercentage(0);
        avgSleepQualityChart.setCenterText("-- %");
        avgSleepQualityChart.show();

        tvBestDay.setText("- - - -");
        bestDayItem.setOnClickListener(null);

        monthlySleepDataChart.setData(getEndDate(), monthlySleepAwakeTime);
        monthlySleepDataChart.show();
    }

    @Override
    public void RefreshView() {
        super.RefreshView();

        // The average duration is truncated to whole units before formatting.
        tvAvgDuration.setText(UnitFormatConverter.DurationSecondToHourMin((int)avgDuration));

        // The donut fill is capped at 100 but the centre text is not, so 104.6 fills the whole
        // ring and reads "104 %".
        if (avgQuality > 100.0f)
            avgSleepQualityChart.setPercentage(100);
        else
            avgSleepQualityChart.setPercentage((int)avgQuality);
        avgSleepQualityChart.setCenterText(String.format("%d %%", (int)avgQuality));
        avgSleepQualityChart.show();

        //show best day date
        if (bestDayTimestamp.getTime() > 0) {
            // Formats as the full weekday name, short month and two-digit day in the default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd");
            tvBestDay.setText(sdf.format(bestDay));
            bestDayItem.setOnClickListener(this);
        } else {
            tvBestDay.setText("- - - -");
            bestDayItem.setOnClickListener(null);
        }

        monthlySleepDataChart.setData(getEndDate(), monthlySleepAwakeTime);
        monthlySleepDataChart.show();
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the best-day row, the one view this listener is registered on.
        if (v.getId() ==R.id.sleep_best_day_item) {
            //Switch to sleep focused dashboard
            Intent showBestSleepDay = new Intent();

            showBestSleepDay.setClass(context, SleepDayDashboard.class);

            Bundle extras = new Bundle();

            // The day dashboard receives the best day as a Serializable extra under the key
            // "date".
            extras.putSerializable("date", bestDay);
            showBestSleepDay.putExtras(extras);
            context.startActivity(showBestSleepDay);

            ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
}
