/*
 * Shows VO2 max statistics for either a 28-day window or a calendar year: a bar chart, the
 * average, the maximum and, for 28 days, a current value with a fit-level image and label. The
 * calendar field is the shared anchor date. The arrows move it by 28 days or one year,
 * updateTimeBar clamps it to today and redraws the range label, resetView blanks the screen, and
 * queryData asks DataCenter for statistics. The callback ignores results for a period other than
 * currentTimePeriodType or without VO2 max data; otherwise updateDate fills in the screen.
 * onResume resets the anchor to now and repeats the sequence.
 */
package com.quanotra.mih.Controllers.Others.Vo2Max;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryDateType;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.Data.Vo2Max.Vo2MaxData;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.BaseBarChart;
import com.quanotra.mih.Utilities.ChartHelper.WeeksAllDaysChart;
import com.quanotra.mih.Utilities.ChartHelper.YearChart;
import com.quanotra.mih.Utilities.DateUtils;
import com.quanotra.mih.Utilities.MyParameters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Vo2MaxActivity extends AppCompatActivity {
    private static String TAG = Vo2MaxActivity.class.getSimpleName();

    private static StatisticsType QUERY_STATISTIC_TYPE = StatisticsType.STATISTICS_VO2_MAX;
    /**
     * Static, so it is shared by every instance and records whether the wait state is currently
     * on.
     */
    private static boolean isEnableWaiting = false;
    /**
     * Calls CommonDefine only when the requested state differs from the recorded one, so repeated
     * calls with the same flag do nothing; a null context leaves both the UI and the flag
     * unchanged.
     */
    public static void setUiWait(Context act, boolean isEnable) {
        if(act != null) {
            if (isEnable && isEnableWaiting == false) {
                CommonDefine.setUIToWait(act, true);
                isEnableWaiting = true;
            } else if (isEnable == false && isEnableWaiting == true){
                CommonDefine.setUIToWait(act, false);
                isEnableWaiting = false;
            }
        }
    }

    boolean needReQuery = false;
    boolean hasReQueried = false;
    /**
     * Selected period. It decides the arrow step, the label format, the chart class and which
     * query results are accepted.
     */
    TimePeriodType currentTimePeriodType = TimePeriodType.TIME_PERIOD_4WEEKS;
    /**
     * -1 means no value; updateCurrent then shows "--", and a fit level of -1 shows the level-0
     * image with an empty label.
     */
    int currentVo2Max = -1;
    int currentVo2MaxFitLevel = -1;

    TextView averageTextView, maxTextView;
    TextView currentMaxVo2TextView, currentLabelMaxVo2TextView;
    ImageView currentImageView;

    float averageVo2Max;

    /**
     * Anchor date, which is the last day of the shown range; every query is made for
     * calendar.getTime().
     */
    Calendar calendar;
    QueryDateType queryDateType;
    BaseBarChart statisticsChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vo2max);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionBar.setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.OTHERS_VO2MAX));
        }
        // Only the first chart; updateChart builds a new chart object for the same view on every
        // accepted result.
        statisticsChart = new WeeksAllDaysChart(findViewById(R.id.vo2_max_BarChart));

        currentImageView = (ImageView)findViewById(R.id.vo2_max_image_view);

        averageTextView = (TextView)findViewById(R.id.vo2_max_4weeks_total_avg_value);
        maxTextView = (TextView)findViewById(R.id.vo2_max_4weeks_max_vo2);

        currentMaxVo2TextView = (TextView)findViewById(R.id.vo2_max_current_value_text_view);
        currentLabelMaxVo2TextView = (TextView)findViewById(R.id.vo2_max_current_comment_text_view);

        calendar = Calendar.getInstance();

        // Only attaches the arrow listeners; the range label is first drawn by updateTimeBar in
        // onResume.
        loadTimeBar();

        resetView();

        Log.i(TAG, "Query Data from Cache.");
        needReQuery = false;
        hasReQueried = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting the anchor here means that returning to the screen drops any range the user
        // had browsed to, while the selected period is kept.
        calendar = Calendar.getInstance();
        updateTimeBar();
        // Reapplies the tab colours from currentTimePeriodType and reattaches both tab listeners.
        setupRangeListener();

        queryData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }
            default: {
                result = false;
            }
        }
        return result;
    }

    private void setupRangeListener() {
        final TextView rangeTextView = (TextView)findViewById(R.id.max_vo2_4weeks_text_view);
        final TextView rangeYearTextView = (TextView)findViewById(R.id.max_vo2_year_text_view);

        if(rangeTextView != null && rangeYearTextView != null) {
            // The selected period's label gets colorMihWhite and the other label gets
            // colorMihWhiteAlpha60.
            int color = ContextCompat.getColor(this, (currentTimePeriodType == TimePeriodType.TIME_PERIOD_4WEEKS)?R.color.colorMihWhite:R.color.colorMihWhiteAlpha60);
            rangeTextView.setTextColor(color);

            color = ContextCompat.getColor(this, (currentTimePeriodType == TimePeriodType.TIME_PERIOD_4WEEKS)?R.color.colorMihWhiteAlpha60:R.color.colorMihWhite);
            rangeYearTextView.setTextColor(color);
            rangeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab that is already selected does nothing; otherwise the colours
                    // swap and the period switches, and the same anchor date is redrawn and
                    // queried again.
                    if(currentTimePeriodType != TimePeriodType.TIME_PERIOD_4WEEKS) {
                        rangeTextView.setTextColor(ContextCompat.getColor(Vo2MaxActivity.this, R.color.colorMihWhite));
                        currentTimePeriodType = TimePeriodType.TIME_PERIOD_4WEEKS;
                        rangeYearTextView.setTextColor(ContextCompat.getColor(Vo2MaxActivity.this, R.color.colorMihWhiteAlpha60));
                        updateTimeBar();
                        resetView();
                        queryData(false);
                    }
                }
            });
            rangeYearTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(currentTimePeriodType != TimePeriodType.TIME_PERIOD_YEAR) {
                        rangeYearTextView.setTextColor(ContextCompat.getColor(Vo2MaxActivity.this, R.color.colorMihWhite));
                        currentTimePeriodType = TimePeriodType.TIME_PERIOD_YEAR;
                        rangeTextView.setTextColor(ContextCompat.getColor(Vo2MaxActivity.this, R.color.colorMihWhiteAlpha60));
                        updateTimeBar();
                        resetView();
                        queryData(false);
                    }
                }
            });
        }
    }

    private void loadTimeBar() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.time_arrow_back) {
                    switch (currentTimePeriodType) {
                        case TIME_PERIOD_4WEEKS: {
                            // A 28-day step matches the label span, which runs from the anchor
                            // minus 27 days to the anchor, so the pages do not overlap.
                            calendar.add(Calendar.DATE, -28);
                            break;
                        }
                        case TIME_PERIOD_YEAR: {
                            calendar.add(Calendar.YEAR, -1);
                            break;
                        }
                    }
                } else if(id == R.id.time_arrow_next) {
                    switch (currentTimePeriodType) {
                        case TIME_PERIOD_4WEEKS: {
                            calendar.add(Calendar.DATE, 28);
                            break;
                        }
                        case TIME_PERIOD_YEAR: {
                            calendar.add(Calendar.YEAR, 1);
                            break;
                        }
                    }
                }
                // Stepping forward past today is undone inside updateTimeBar, which runs before
                // queryData reads calendar.
                updateTimeBar();
                resetView();
                queryData(false);
            }
        };
        ImageView v = (ImageView)findViewById(R.id.time_arrow_back);
        if(v != null) {
            v.setOnClickListener(listener);
        }
        v = (ImageView)findViewById(R.id.time_arrow_next);
        if(v != null) {
            v.setOnClickListener(listener);
        }
    }

    private void updateTimeBar() {
        TextView timeTextView = (TextView)findViewById(R.id.time_description);
        if(timeTextView != null) {
            ImageView forwardArrowImageView = (ImageView)findViewById(R.id.time_arrow_next);
            if(forwardArrowImageView != null) {
                Date today = new Date(System.currentTimeMillis());
                Calendar todayCalendar = Calendar.getInstance();
                Date date = calendar.getTime();
                todayCalendar.setTime(date);
                DateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                DateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());
                // Never browse past today
                if(date.after(today) == true) {
                    date = today;
                    todayCalendar.setTime(date);
                    calendar.setTime(date);
                }

                // The forward arrow is hidden once the anchor is today, so it cannot be stepped
                // further forward.
                forwardArrowImageView.setVisibility(DateUtils.isToday(date) ? View.INVISIBLE : View.VISIBLE);
                queryDateType = (DateUtils.isToday(date)) ? QueryDateType.TODAY : (DateUtils.isYesterday(date)) ? QueryDateType.YESTERDAY : QueryDateType.OTHER;

                switch (currentTimePeriodType) {
                    case TIME_PERIOD_4WEEKS: {
                        // Both ends are counted: with anchor day D the label runs from D-27 to D,
                        // which is 28 days.
                        todayCalendar.add(Calendar.DATE, -27);
                        date = todayCalendar.getTime();
                        String currentDate = getString(R.string.DASHBOARD_4WEEKS) + " " + sdf1.format(date) + " ~ " + sdf1.format(calendar.getTime());
                        timeTextView.setText(currentDate);
                        break;
                    }
                    case TIME_PERIOD_YEAR: {
                        // DateFormat.format accepts a Number as epoch millis. The label shows the
                        // anchor's year with months 1 to 12, whatever the day within that year.
                        String currentDate = sdf2.format(Long.valueOf(calendar.getTimeInMillis()));
                        currentDate = getString(R.string.DASHBOARD_YEAR) + " " + currentDate + "/1 ~ " + currentDate + "/12";
                        timeTextView.setText(currentDate);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears the chart with four zero bars, shows "--" for the average, hides the maximum and, for
     * the 28-day period, clears the current value while a query is in progress.
     */
    private void resetView() {
        resetData();

        statisticsChart.setDrawLimitLine(true);
        // A new float[4] holds four zeros, which gives an empty chart while a query is pending.
        statisticsChart.setData(calendar.getTime(), new float[4]);
        statisticsChart.show();

        averageTextView.setText("--");
        maxTextView.setText("--");
        maxTextView.setVisibility(View.INVISIBLE);
        // In the year view the current value and fit level are left as they were, because only the
        // 28-day view updates them.
        if(currentTimePeriodType == TimePeriodType.TIME_PERIOD_4WEEKS) {
            currentVo2Max = -1;
            currentVo2MaxFitLevel = -1;
            updateCurrent();
        }
    }

    private void resetData() {
        averageVo2Max = 0;
    }

    /**
     * Builds one bar per sample, with a -1 sample drawn as 0, and tracks the maximum. Because the
     * comparison is >=, a tie takes the later sample's fit level: 40, -1, 40 gives bars 40, 0, 40
     * and a maximum of 40 with the third sample's level. A -1 sample compared with the starting -1
     * sets the maximum to 0. An empty list returns (-1, -1).
     */
    private Pair<Integer, Integer> updateChart(StatisticsResults statisticsResults) {
        int vo2Max = -1;
        int vo2MaxFitLevel = -1;

        final List<Vo2MaxData.Raw> rawList = statisticsResults.getVo2MaxRawList(currentTimePeriodType);
        int rawListCount = rawList.size();
        float[] value = new float[rawListCount];
        for(int idx=0; idx<rawListCount; idx++) {
            Vo2MaxData.Raw raw = rawList.get(idx);
            value[idx] = (raw.vo2Max == -1) ? 0 : raw.vo2Max;
            if(raw.vo2Max >= vo2Max) {
                vo2Max = (int)value[idx];
                vo2MaxFitLevel = raw.fitLevel;
            }
        }

        View view = findViewById(R.id.vo2_max_BarChart);
        // The chart class follows the period: WeeksAllDaysChart for 28 days, YearChart otherwise.
        statisticsChart = (currentTimePeriodType == TimePeriodType.TIME_PERIOD_4WEEKS) ? new WeeksAllDaysChart(view) : new YearChart(view);
        statisticsChart.setData(calendar.getTime(), value);
        statisticsChart.show();

        {
            // The maximum is hidden for both -1 and 0, although the text is still set.
            int visibility = (vo2Max == -1 || vo2Max == 0) ? View.INVISIBLE : View.VISIBLE;
            String vo2MaxString = (vo2Max == -1) ? "--" : String.valueOf(vo2Max);
            maxTextView.setText(vo2MaxString);
            maxTextView.setVisibility(visibility);
        }

        return Pair.create(vo2Max, vo2MaxFitLevel);
    }

    private void updateCurrent() {
        if(currentMaxVo2TextView != null) {
            String vo2MaxString = (currentVo2Max == -1) ? "--" : String.valueOf(currentVo2Max);
            currentMaxVo2TextView.setText(String.valueOf(vo2MaxString));
        }

        // Fit levels 1 to 7 each have their own image and label string; any other value, including
        // -1, uses the level-0 image and an empty label.
        switch (currentVo2MaxFitLevel) {
            case 1: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_1);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L1);
                break;
            }
            case 2: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_2);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L2);
                break;
            }
            case 3: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_3);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L3);
                break;
            }
            case 4: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_4);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L4);
                break;
            }
            case 5: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_5);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L5);
                break;
            }
            case 6: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_6);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L6);
                break;
            }
            case 7: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_7);
                currentLabelMaxVo2TextView.setText(R.string.OTHER_VO2_L7);
                break;
            }
            default: {
                currentImageView.setImageResource(R.drawable.bg_vo2_max_level_0);
                currentLabelMaxVo2TextView.setText("");
                break;
            }
        }
    }

    private void updateDate(final StatisticsResults statisticsResults) {
        // Clearing first means no average, maximum or current value from an earlier result
        // survives if this result lacks one.
        resetView();

        averageVo2Max = (float)statisticsResults.getAverageVo2Max();
        // An average of -1 shows "--"; any other value is truncated, so 42.8 shows as 42.
        String vo2MaxString = (averageVo2Max == -1) ? "--" : String.valueOf((int)averageVo2Max);
        averageTextView.setText(vo2MaxString);

        Pair<Integer, Integer> vo2MaxPair = updateChart(statisticsResults);

        switch (currentTimePeriodType) {
            case TIME_PERIOD_4WEEKS: {
                // Takes the first sample that ends today. resetView has already cleared
                // currentVo2Max, so no earlier value carries over when today has none.
                for(Vo2MaxData.Raw raw : statisticsResults.getVo2MaxRawList(currentTimePeriodType)) {
                    Date date = new Date(raw.endTimestamp.getTime());
                    if(DateUtils.isToday(date)) {
                        currentVo2Max = raw.vo2Max;
                        currentVo2MaxFitLevel = raw.fitLevel;
                        break;
                    }
                }

                // Fall back to the period maximum when today has no value
                if(currentVo2Max == -1 && vo2MaxPair.first != -1) {
                    currentVo2Max = vo2MaxPair.first;
                    currentVo2MaxFitLevel = vo2MaxPair.second;
                }
                updateCurrent();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * fromCache chooses the cache lookup over the full query. The query is posted to a Handler on
     * the current thread's looper, so it runs after the current event. The wait state goes on
     * before the request and off in the callback.
     */
    private void queryData(final boolean fromCache){
        final QueryResultsCallback historyCallback = new QueryResultsCallback() {
            @Override
            public void onCompleted(Object object) {
                // The wait state is cleared on every completion, including null results and
                // results that are then ignored.
                setUiWait(Vo2MaxActivity.this, false);
                if(object != null && object instanceof StatisticsResults) {
                    StatisticsResults statisticsResults = (StatisticsResults)object;
                    // Results for a period the user has since left, or results without VO2 max
                    // data, leave the reset screen as it is.
                    if(statisticsResults.timePeriodType == currentTimePeriodType && statisticsResults.hasVo2MaxData){
                        updateDate(statisticsResults);
                    }
                }
            }
        };

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setUiWait(Vo2MaxActivity.this, true);

                DataCenter dc = MyParameters.getInstance().getDataCenter();
                if(fromCache) {
                    dc.getStatisticsDataFromCache(QUERY_STATISTIC_TYPE, currentTimePeriodType, calendar.getTime(), historyCallback);
                } else {
                    dc.getStatisticsData(QUERY_STATISTIC_TYPE, currentTimePeriodType, calendar.getTime(), historyCallback);
                }
            }
        });
    }
}
