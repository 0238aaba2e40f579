/*
 * Shows a four-week sleep summary: average sleep duration, an average-quality donut, the best
 * sleep day, and a bar chart of deep, light and awake time for each week. updateData parses a
 * StatisticsResults into the fields, and RefreshView then pushes those fields to the widgets,
 * while ResetView zeroes them and shows placeholder text. The fields are the state shared between
 * parsing and drawing, so RefreshView shows whatever updateData or resetData last stored. Tapping
 * the best-day row opens SleepDayDashboard for that date, but the row gets a listener only when a
 * best day is known.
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
import com.quanotra.mih.Utilities.ChartHelper.WeeksChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Sleep4WeeksView extends DashboardView implements View.OnClickListener {
	DonutChart avgSleepQualityChart;
	WeeksChart weeklySleepDataChart;
	float avgDuration;
	float avgQuality;
	Date bestDay;
	Timestamp bestDayTimestamp;
	TextView tvAvgDuration;
	TextView tvBestDay;
	View bestDayItem;
	/**
	 * One row per week; columns are indexed by SleepState ordinal below SLEEP_STATE_MAX, and
	 * updateData writes only the deep, light and awake columns.
	 */
	float[][] weeklySleepAwakeTime;

	public Sleep4WeeksView(Context c, View rootView) {
		super(c, rootView);
		tvAvgDuration = (TextView) rootView.findViewById(R.id.sleep_avg_duration_value);
		avgSleepQualityChart = new DonutChart(rootView.findViewById(R.id.sleep_piechart_panel), DonutChartType.SLEEP, true);
		tvBestDay = (TextView) rootView.findViewById(R.id.sleep_best_day_timedesc);
		bestDayItem = rootView.findViewById(R.id.sleep_best_day_item);
		// The best-day row stays unclickable until RefreshView sees a nonzero best-day timestamp.
		bestDayItem.setOnClickListener(null);
		weeklySleepDataChart = new WeeksChart(rootView.findViewById(R.id.sleep_data_bar_chart));
		bestDay = new Date();
		// A time of 0 means "no best day" to RefreshView.
		bestDayTimestamp = new Timestamp(0);
		// The array must exist before resetData runs, because resetData loops over every cell.
		weeklySleepAwakeTime = new float[4][SleepState.SLEEP_STATE_MAX.ordinal()];
		resetData();
	}
	
	/**
	 * Zeroes the averages, the best-day timestamp and every chart cell; bestDay itself keeps its
	 * value, but it is not shown while the timestamp is 0.
	 */
	private void resetData() {
		avgDuration = 0;
		avgQuality = 0;
		bestDayTimestamp.setTime(0);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < SleepState.SLEEP_STATE_MAX.ordinal() ; j++) {
				weeklySleepAwakeTime[i][j] = 0;
			}
		}
	}
	
	@Override
	public void ResetView() {
		super.ResetView();
		resetData();
		tvAvgDuration.setText("--:--");
		avgSleepQualityChart.setPercentage(0);
		avgSleepQualityChart.setCenterText("-- %");
		avgSleepQualityChart.show();
		tvBestDay.setText("- - - -");
		bestDayItem.setOnClickListener(null);
		weeklySleepDataChart.setData(getEndDate(), weeklySleepAwakeTime);
		weeklySleepDataChart.show();
	}
	
	@Override
	public void RefreshView() {
		super.RefreshView();
		
		// The average duration is taken as seconds and truncated to a whole number before
		// formatting.
		tvAvgDuration.setText(UnitFormatConverter.DurationSecondToHourMin((int)avgDuration));
		// The donut fill is capped at 100 while the centre text shows the uncapped value, so an
		// average of 120 gives a full donut labelled "120 %".
		if (avgQuality > 100)
			avgSleepQualityChart.setPercentage(100);
		else
			avgSleepQualityChart.setPercentage((int)avgQuality);
		avgSleepQualityChart.setCenterText(String.format("%d %%", (int)avgQuality));
		avgSleepQualityChart.show();
		// The timestamp is nonzero only when updateData read a bestDay value; a missing value or a
		// reset leaves it at 0.
		if (bestDayTimestamp.getTime() > 0 ) {
			// The pattern yields the full weekday name, abbreviated month and two-digit day in the
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd");
			tvBestDay.setText(sdf.format(bestDay));
			bestDayItem.setOnClickListener(this);
		}
		else {
			tvBestDay.setText("- - - -");
			bestDayItem.setOnClickListener(null);
		}
		weeklySleepDataChart.setData(getEndDate(), weeklySleepAwakeTime);
		weeklySleepDataChart.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_best_day_item:
			Intent showBestSleepDay = new Intent();
			showBestSleepDay.setClass(context, SleepDayDashboard.class);
			Bundle date = new Bundle();
			// The best day travels to the new screen as a serializable extra under the key "date".
			date.putSerializable("date", bestDay);
			showBestSleepDay.putExtras(date);
			// The transition override must follow startActivity to apply to this launch, and the
			// cast requires context to be an Activity.
			context.startActivity(showBestSleepDay);
			((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			break;
		}
	}

	@Override
	public boolean updateData(StatisticsResults data) {
		super.updateData(data);
		// Set when any of the three summary values is absent; the weekly list does not affect it.
		boolean isNullData = false;
		
		StatisticsValueReader valueReader = new StatisticsValueReader();
		//read summary data
		StatisticsData summaryData = data.summaryData;
		// With no summary map, the averages and best day keep their earlier values and only the
		// flag is set.
		if (summaryData != null && summaryData.values != null && summaryData.values.size() > 0) {
			// read data of avg. Quality
			String avgQualityKey = "avg_quality";
			Object itemData = summaryData.values.get(avgQualityKey);
			Number numericData = valueReader.readNumericData(itemData);
			if (numericData == null) {
				isNullData = true;
				avgQuality = 0;
			}
			else
				avgQuality = numericData.floatValue();
			
			// read data of avg. Duration
			String avgDurationKey = "avg_sleep_duration";
			itemData = summaryData.values.get(avgDurationKey);
			numericData = valueReader.readNumericData(itemData);
			if (numericData == null) {
				isNullData = true;
				avgDuration = 0;
			}
			else
				avgDuration = numericData.floatValue();

			// read data of bestDay
			String bestDayKey = "bestDay";
			itemData = summaryData.values.get(bestDayKey);
			numericData = valueReader.readNumericData(itemData);
			long value;
			if (numericData == null) {
				isNullData = true;
				value = 0;
			}
			else
				value = numericData.longValue() * 1000;
			bestDayTimestamp.setTime(value);
			// bestDay is synced to the timestamp so the formatted text and the click extra use the
			// same instant.
			bestDay.setTime(bestDayTimestamp.getTime());
		}
		else {
			isNullData = true;
		}
		
		//read statistics data list
		ArrayList<StatisticsData> statisticsDataList = data.statisticsDataList;
		// A null or empty list leaves the previous chart values in place; a non-empty list is read
		// at indices 0 to 3, so it needs at least four entries.
		if (statisticsDataList != null && statisticsDataList.size() > 0) {

			for (int i = 0; i < 4; i++) {
				StatisticsData currentStatisticsData = statisticsDataList.get(i);
				if (currentStatisticsData != null &&currentStatisticsData.values != null && currentStatisticsData.values.size() > 0) {
					// read data of Deep Sleep
					String deepSleepKey = "deep_sleep_in_total";
					Object itemData = currentStatisticsData.values.get(deepSleepKey);
					Number numericData = valueReader.readNumericData(itemData);
					int value;
					if (numericData == null)
						value = 0;
					else
						value = numericData.intValue();
					// intValue drops any fraction before the value is stored in the float cell.
					weeklySleepAwakeTime[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = value;
					
					// read data of Light Sleep
					String lightSleepKey = "light_sleep_in_total";
					itemData = currentStatisticsData.values.get(lightSleepKey);
					numericData = valueReader.readNumericData(itemData);
					if (numericData == null)
						value = 0;
					else
						value = numericData.intValue();
					weeklySleepAwakeTime[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = value;
					
					// read data of Awake
					String awakeTimeKey = "total_sleep_awake_time";
					itemData = currentStatisticsData.values.get(awakeTimeKey);
					numericData = valueReader.readNumericData(itemData);
					if (numericData == null)
						value = 0;
					else
						value = numericData.intValue();
					weeklySleepAwakeTime[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = value;
				}
				else {
					// A week with no values is drawn as zero in all three states.
					weeklySleepAwakeTime[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = 0;
					weeklySleepAwakeTime[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = 0;
					weeklySleepAwakeTime[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = 0;
				}
			}
		}
		// True only when the summary map held all three values.
		return !isNullData;
	}
}
