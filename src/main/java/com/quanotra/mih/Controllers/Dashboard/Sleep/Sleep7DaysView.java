/*
 * Shows a seven-day sleep summary: average sleep duration, an average-quality donut, the best
 * sleep day, and a daily bar chart of deep, light and awake time. updateData reads a
 * StatisticsResults into the fields, RefreshView copies those fields onto the widgets, and
 * ResetView zeroes them and shows placeholders. RefreshView therefore shows whatever updateData or
 * resetData last stored. The best-day row opens SleepDayDashboard for that date, and it is
 * clickable only while a nonzero best-day timestamp is held.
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
import com.quanotra.mih.Utilities.ChartHelper.DaysChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Sleep7DaysView extends DashboardView implements View.OnClickListener {
	DonutChart avgSleepQualityChart;
	DaysChart dailySleepDataChart;
	float avgDuration;
	float avgQuality;
	Date bestDay;
	Timestamp bestDayTimestamp;
	TextView tvAvgDuration;
	TextView tvBestDay;
	View bestDayItem;
	/**
	 * One row per day; columns are indexed by SleepState ordinal below SLEEP_STATE_MAX, and
	 * updateData fills only the deep, light and awake columns.
	 */
	float[][] dailySleepAwakeTime;

	public Sleep7DaysView(Context c, View rootView) {
		super(c, rootView);
		tvAvgDuration = (TextView) rootView.findViewById(R.id.sleep_avg_duration_value);
		avgSleepQualityChart = new DonutChart(rootView.findViewById(R.id.sleep_piechart_panel), DonutChartType.SLEEP, true);
		tvBestDay = (TextView) rootView.findViewById(R.id.sleep_best_day_timedesc);
		bestDayItem = rootView.findViewById(R.id.sleep_best_day_item);
		// The row has no listener until RefreshView finds a best day.
		bestDayItem.setOnClickListener(null);
		dailySleepDataChart = new DaysChart(rootView.findViewById(R.id.sleep_data_bar_chart));
		bestDay = new Date();
		// The array and timestamp must be created before resetData, which writes to both.
		dailySleepAwakeTime = new float[7][SleepState.SLEEP_STATE_MAX.ordinal()];
		bestDayTimestamp = new Timestamp(0);
		resetData();
	}
	
	/**
	 * Clears the averages, the best-day timestamp and every chart cell; the bestDay Date is left
	 * as is but is hidden while the timestamp is 0.
	 */
	private void resetData() {
		avgDuration = 0;
		avgQuality = 0;
		bestDayTimestamp.setTime(0);
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < SleepState.SLEEP_STATE_MAX.ordinal() ; j++) {
				dailySleepAwakeTime[i][j] = 0;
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
		dailySleepDataChart.setData(getEndDate(), dailySleepAwakeTime);
		dailySleepDataChart.show();
	}
	
	@Override
	public void RefreshView() {
		super.RefreshView();
		
		// The average duration is treated as seconds and cut to an int before formatting.
		tvAvgDuration.setText(UnitFormatConverter.DurationSecondToHourMin((int)avgDuration));
		// The fill is clamped at 100 but the label is not, so an average of 130 shows a full ring
		// with "130 %".
		if (avgQuality > 100)
			avgSleepQualityChart.setPercentage(100);
		else
			avgSleepQualityChart.setPercentage((int)avgQuality);
		avgSleepQualityChart.setCenterText(String.format("%d %%", (int)avgQuality));
		avgSleepQualityChart.show();
		// A zero timestamp comes from a reset or a missing bestDay value, and then the row shows
		// placeholders.
		if (bestDayTimestamp.getTime() > 0 ) {
			// The pattern gives the full weekday name, short month and two-digit day in the
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd");
			tvBestDay.setText(sdf.format(bestDay));
			bestDayItem.setOnClickListener(this);
		}
		else {
			tvBestDay.setText("- - - -");
			bestDayItem.setOnClickListener(null);
		}
		dailySleepDataChart.setData(getEndDate(), dailySleepAwakeTime);
		dailySleepDataChart.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_best_day_item:
			Intent showBestSleepDay = new Intent();
			showBestSleepDay.setClass(context, SleepDayDashboard.class);
			Bundle date = new Bundle();
			// The date is handed to the next screen as a serializable extra named "date".
			date.putSerializable("date", bestDay);
			showBestSleepDay.putExtras(date);
			// The transition call has to follow startActivity to take effect for this launch, and
			// the cast needs context to be an Activity.
			context.startActivity(showBestSleepDay);
			((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			break;
		}
	}

	@Override
	public boolean updateData(StatisticsResults data) {
		super.updateData(data);
		// Becomes true if any summary value is missing; daily entries never change it.
		boolean isNullData = false;
		
		StatisticsValueReader valueReader = new StatisticsValueReader();
		//read summary data
		StatisticsData summaryData = data.summaryData;
		// Without a summary map, the earlier averages and best day remain and only the flag is
		// raised.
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
			// Keeps bestDay at the same instant as the timestamp for display and the click extra.
			bestDay.setTime(bestDayTimestamp.getTime());
		}
		else {
			isNullData = true;
		}
		
		//read statistics data list
		ArrayList<StatisticsData> statisticsDataList = data.statisticsDataList;
		// When the list is null or empty the chart keeps its earlier values; otherwise indices 0
		// to 6 are read, so the list needs at least seven entries.
		if (statisticsDataList != null && statisticsDataList.size() > 0) {

			for (int i = 0; i < 7; i++) {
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
					// The fraction is dropped by intValue before storing into the float array.
					dailySleepAwakeTime[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = value;
					
					// read data of Light Sleep
					String lightSleepKey = "light_sleep_in_total";
					itemData = currentStatisticsData.values.get(lightSleepKey);
					numericData = valueReader.readNumericData(itemData);
					if (numericData == null)
						value = 0;
					else
						value = numericData.intValue();
					dailySleepAwakeTime[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = value;
					
					// read data of Awake
					String awakeTimeKey = "total_sleep_awake_time";
					itemData = currentStatisticsData.values.get(awakeTimeKey);
					numericData = valueReader.readNumericData(itemData);
					if (numericData == null)
						value = 0;
					else
						value = numericData.intValue();
					dailySleepAwakeTime[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = value;
				}
				else {
					// A day without values is charted as zero for deep, light and awake.
					dailySleepAwakeTime[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = 0;
					dailySleepAwakeTime[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = 0;
					dailySleepAwakeTime[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = 0;
				}
			}
		}
		// Reports success only when all three summary values were present.
		return !isNullData;
	}
}
