/*
 * Draws one day of monitoring data as three quarter-hour bar charts. onCreate sets up the charts
 * and draws them empty through showData(null); then, if a file name was passed, a background task
 * asks the data center to read that file. The data center answers through onCompleted, which moves
 * to the UI thread and redraws with the results. Each showData call builds fresh slot arrays and
 * fills them with addToSlots from the "cycles", "calories" and "distance" lists of the result map.
 */
package com.quanotra.mih.Controllers.Dashboard.Fitness;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.TimeSeriesData;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.HoursChart;
import com.quanotra.mih.Utilities.MyParameters;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A day's steps, calories and distance in 15-minute bars, from the day's monitoring file
 * ("filenameMON") for the "date" extra.
 */
public class FitnessDayChartActivity extends AppCompatActivity implements QueryResultsCallback {
    private static final String TAG = FitnessDayChartActivity.class.getSimpleName();
    /**
     * 97 entries: the 96 quarter-hours of a day plus one more; addToSlots only ever writes indices
     * 0 to 95.
     */
    private static final int SLOT_COUNT = 24 * 4 + 1;

    Date date;
    String filenameMON;
    HoursChart stepChart;
    HoursChart caloriesChart;
    HoursChart distanceChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_day_chart);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // With no "date" extra the screen uses the current moment, and that same date goes into
        // the fallback title and to every chart.
        date = (Date) getIntent().getSerializableExtra("date");
        if (date == null) {
            date = new Date();
        }
        filenameMON = getIntent().getStringExtra("filenameMON");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra("timeDescString");
            getSupportActionBar().setTitle(title != null ? title : new SimpleDateFormat("yyyy/MM/dd").format(date));
        }

        stepChart = new HoursChart(findViewById(R.id.stepBarChart));
        caloriesChart = new HoursChart(findViewById(R.id.caloriesBarChart));
        distanceChart = new HoursChart(findViewById(R.id.distanceBarChart));
        // Draws empty charts at once, so the screen is not blank while the file loads.
        showData(null);

        // A null or empty file name skips loading and leaves the empty charts in place.
        if (filenameMON != null && filenameMON.length() > 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    MyParameters.getInstance().getDataCenter().getMonitoringDataByFile(filenameMON, date, FitnessDayChartActivity.this);
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onCompleted(final Object results) {
        // The callback can arrive on the background thread, and chart views must only be touched
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showData(results);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void showData(Object results) {
        float[] steps = new float[SLOT_COUNT];
        float[] calories = new float[SLOT_COUNT];
        float[] distance = new float[SLOT_COUNT];
        // Anything that is not a map, null included, leaves every slot at zero and only writes a
        // log line.
        if (results instanceof Map) {
            Map<Object, Object> monitorData = (Map<Object, Object>) results;
            addToSlots((List<TimeSeriesData>) monitorData.get("cycles"), steps, 2);
            addToSlots((List<TimeSeriesData>) monitorData.get("calories"), calories, 1);
            addToSlots((List<TimeSeriesData>) monitorData.get("distance"), distance, 1);
        } else {
            Log.i(TAG, "no monitoring data for " + filenameMON);
        }
        stepChart.setDrawLimitLine(true);
        stepChart.setData(date, steps);
        stepChart.show();
        caloriesChart.setData(date, calories);
        caloriesChart.show();
        distanceChart.setData(date, distance);
        distanceChart.show();
    }

    /**
     * Adds each sample, times the factor (a cycle is two steps), to the 15-minute slot it falls in.
     */
    private void addToSlots(List<TimeSeriesData> samples, float[] slots, float factor) {
        if (samples == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        for (TimeSeriesData sample : samples) {
            cal.setTime(sample.time);
            // Quarter-hour index from the local time of day: a sample at 08:37 gives (8*60+37)/15
            // = 517/15 = 34, so a "cycles" value of 40 adds 80 steps to slot 34.
            int slot = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) / 15;
            slots[slot] += sample.value.floatValue() * factor;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
