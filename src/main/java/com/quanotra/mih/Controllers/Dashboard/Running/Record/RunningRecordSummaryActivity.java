/*
 * Shows the summary of one recorded run. It reads the record name, date/time text and activity
 * file name from the launching intent, then builds a toolbar with an editable name field, two
 * donut charts, a coaching-advice area and a thumbnail map, and fills them once the activity data
 * arrives. Each onResume re-reads the unit setting, registers a broadcast receiver and, when a
 * file name is present, starts getActivityData. That task asks DataCenter for the data; its
 * onCompleted callback copies the first session's figures and positions into fields and broadcasts
 * ActionDataReady with a DataReady flag. ActivityDataReadyReceiver clears the wait UI and, on
 * true, calls RefreshView, while renames go through UpdateSubjectTask.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BuildInfo;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.FacebookUtils;
import com.quanotra.mih.Utilities.GooglePlayUtil;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.activity.RecordData;
import com.quanotra.miofit.activity.SessionData;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens for its own button and name-field clicks, the map-ready callback and the
 * IME Done action; onClick and onEditorAction tell their sources apart by view id.
 */
public class RunningRecordSummaryActivity extends AppCompatActivity
        implements View.OnClickListener ,
        OnMapReadyCallback,
        TextView.OnEditorActionListener
{

    /**
     * Seeded from the "activityName" extra and overwritten by the TextWatcher on every edit, so
     * the Details, Laps and Map screens receive the current text even when it has not been saved.
     */
    String recordName;
    String recordDatetime;
    /**
     * Key of the activity file. It drives the data load in onResume, the server check for the
     * share item and renames; when it is null or empty the load is skipped.
     */
    String ACTfilename;
    /**
     * Recomputed each time the options menu is prepared; when false, the share item is disabled.
     */
    boolean isACTFileOnServer;
    /**
     * 0 selects kilometres, and any other value selects miles for the unit label and pace; the
     * distance conversion in onCompleted tests for 1 specifically.
     */
    int unitType;
    TextView tvDatetime;
    TextView tvTotalTime;
    TextView tvDistance;
    TextView tvDistanceUnit;
    TextView tvPaceInfo;
    EditText etRecordNameView;
    /**
     * The name field is created in code and has no layout id, so this generated id is what onClick
     * and onEditorAction compare against.
     */
    int RecordNameViewId = 0;
    DonutChart HRChart;
    DonutChart TrainingEffectChart;
    View detailBtn;
    View lapsBtn;
    Button mapBtn;
    /**
     * Created once and reused; it copies the field text into recordName after each change.
     */
    TextWatcher watcher;

    ImageView ivCoachIcon;
    ImageView ivTEInfoIcon;
    TextView tvCoachAdvice;
    TextView tvCoachLiteral;

    /**
     * Track in degrees, filled by onCompleted from record positions and read by DrawTrack, where
     * the first and last entries get the start and end markers.
     */
    ArrayList<LatLng> trackPoints = new ArrayList<>();
    ActivityDataReadyReceiver dataReadyReceiver;
    IntentFilter dataReadyFilter;
    /**
     * Action used to hand the load result from getActivityData back to this screen's receiver; the
     * receiver's filter contains only this action.
     */
    String ActionDataReady = "com.quanotra.mih.RunningRecordSummary.ACTIVITY_DATA_READY";

    int avgHR;
    int maxHR;
    /**
     * Average heart rate as an integer percent of the session maximum, truncated; for example avg
     * 150 and max 180 give (int)(15000/180) = 83.
     */
    int heartRatePercentage;
    float avgSpeed;
    /**
     * Already in the display unit: the session distance divided by 1000, then converted to miles
     * when unitType is 1.
     */
    float totalDist;
    /**
     * Session timer time; DrawDuration shows it in whole seconds.
     */
    float duration;
    float total_training_effect;
    int total_training_effect_percentage;
    /**
     * Full scale of the training-effect donut; an effect of 3.5 becomes (3.5 / 5.0) * 100 = 70
     * percent.
     */
    public static float TRAINING_EFFECT_MAX = 5.0f;

    /**
     * Coaching code copied from the session and mapped to an icon and text by setCoachAdvice.
     */
    int CoachPhraseNumber;
    int fitScore;
    /**
     * Thumbnail map container; it is hidden together with the map button when Play services are
     * not available and the Play Store app is not installed.
     */
    View mapView;
    GoogleMap mMap;
    /**
     * Set only by onMapReady; RefreshView calls DrawTrack only when this is true, so mMap is set
     * whenever the track is drawn from there.
     */
    boolean mapfragmentReady;
    DataCenter dataCenter;
    SettingManager settingManager;

    /**
     * Last result kept by onCompleted.
     */
    ActivityData activityData;
    private FacebookUtils mFbUtils = null;
    LatLng defaultPoint = new LatLng(23.97, 120.975);
    /**
     * Next phrase shown by the debug long press on the total time; it cycles from 1 to 15.
     */
    int debugCoachPhraseNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_record);
        // The toolbar acts as the action bar, so initEditableRecordName can later install the name
        // field as its custom view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.btn_more));
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // The extras bundle is read without a null check, so the launching intent must carry
        // extras; a missing key leaves its field null.
        Bundle extra = intent.getExtras();
        recordName = extra.getString("activityName");
        recordDatetime = extra.getString("datetime");
        ACTfilename = extra.getString("filename");
        // Stays false until onPrepareOptionsMenu queries DataCenter.
        isACTFileOnServer = false;
        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();

        // Metric until onResume replaces it with the profile setting, which happens only when a
        // SettingManager is available.
        unitType = 0; // metric
        ActionBar bar = getSupportActionBar();
        if(bar != null)
        {
            bar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }

        tvDatetime = (TextView)findViewById(R.id.time_description);
        tvDatetime.setText(recordDatetime);
        tvTotalTime = (TextView)findViewById(R.id.running_day_total_time);

        // In debug builds, a long press on the total time steps through coaching phrases 1 to 15
        // and shows the phrase number in the seconds slot; for example the seventh press shows
        // --:--:07 with phrase 7.
        if(BuildInfo.isDebugBuild(this))
        {
            debugCoachPhraseNumber = 1;
            tvTotalTime.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    setCoachAdvice(debugCoachPhraseNumber);
                    String time = String.format("--:--:%02d", debugCoachPhraseNumber);
                    tvTotalTime.setText(time);
                    tvTotalTime.invalidate();
                    // After 15 the counter wraps back to 1, so the preview repeats.
                    if(debugCoachPhraseNumber == 15)
                    {
                        debugCoachPhraseNumber = 1; //set to phrase[1]
                    }
                    else
                    {
                        debugCoachPhraseNumber++;
                    }
                    return false;
                }
            });
        }

        tvDistance = (TextView)findViewById(R.id.running_day_total_dist_value);
        tvDistanceUnit = (TextView)findViewById(R.id.running_day_total_dist_unit);
        tvPaceInfo = (TextView)findViewById(R.id.running_day_total_pace_value);

        // In debug builds, tapping the pace restores the loaded phrase and duration after a
        // long-press preview.
        if(BuildInfo.isDebugBuild(this))
        {
            tvPaceInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    setCoachAdvice(CoachPhraseNumber);
                    DrawDuration(duration);
                }
            });
        }

        ivTEInfoIcon = (ImageView) findViewById(R.id.te_info_icon);
        ivTEInfoIcon.setOnClickListener(this);

        detailBtn = findViewById(R.id.running_day_record_detail_btn);
        detailBtn.setOnClickListener(this);
        lapsBtn = findViewById(R.id.running_day_record_laps_btn);
        lapsBtn.setOnClickListener(this);

        // These steps set up the name field, the placeholder charts, the hidden advice and the
        // map; the real values arrive later through RefreshView.
        initEditableRecordName();
        initChart();
        intCoachAdvice();
        initMap();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so load results are only received while the
        // screen is in the foreground.
        unregisterReceiver(dataReadyReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Update profile config/data/etc.
        if(settingManager != null)
        {
            // Re-read on each resume, so a unit change made on another screen takes effect when
            // the user returns.
            unitType = settingManager.getSettingData().unitType;
        }

        if(unitType == 0)
        {
            tvDistanceUnit.setText(getString(R.string.COMMON_UNIT_KM));
        }
        else
        {
            tvDistanceUnit.setText(getString(R.string.DASHBOARD_UNIT_MI));
        }

        // The receiver and filter are created once and registered again on every resume.
        if(dataReadyReceiver == null)
        {
            dataReadyReceiver = new ActivityDataReadyReceiver();
            dataReadyFilter = new IntentFilter();
            dataReadyFilter.addAction(ActionDataReady);
        }
        registerReceiver(dataReadyReceiver, dataReadyFilter);

        // Every resume reloads the data and shows the wait UI; the receiver clears it when the
        // result broadcast arrives.
        if(ACTfilename != null && ACTfilename.length() > 0)
        {
            CommonDefine.setUIToWait(this, true);
            getActivityData getActData = new getActivityData();
            getActData.execute(dataCenter, ACTfilename);
        }
        // Makes onPrepareOptionsMenu run again, so the share item follows the server check.
        invalidateOptionsMenu();
    }

    /**
     * When Play services report SUCCESS, the map fragment loads asynchronously and onMapReady
     * stores the map. Otherwise the thumbnail and button are hidden only if the Play Store app is
     * absent; if it is installed, the button still opens the map screen.
     */
    private void initMap()
    {
        mapBtn = (Button) findViewById(R.id.running_day_record_map_btn);
        mapView = findViewById(R.id.running_day_track_thumbnail_map);
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if(result == ConnectionResult.SUCCESS)
        {
            mapfragmentReady = false;
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.running_day_track_thumbnail_map);
            // The map is delivered to this activity's onMapReady.
            mapFragment.getMapAsync(this);

            mapBtn.setOnClickListener(this);
        }
        else
        {
            if(!GooglePlayUtil.GooglePlayStoreAppInstalled(this))
            {
                mapView.setVisibility(View.GONE);
                mapBtn.setVisibility(View.GONE);
            }
            else
            {
                mapBtn.setOnClickListener(this);
            }
        }
    }

    /**
     * Looks up the advice views and starts with phrase 1, which hides the icon and text until data
     * loads.
     */
    private void intCoachAdvice()
    {
        tvCoachAdvice = (TextView) findViewById(R.id.running_day_record_coaching_advice_title);
        ivCoachIcon = (ImageView) findViewById(R.id.running_day_record_coaching_advice_icon);
        tvCoachLiteral = (TextView) findViewById(R.id.running_day_record_coaching_advice_literal);
        setCoachAdvice(1);
    }

    /**
     * Maps a coaching code to an icon and a string and shows both, or hides both for codes 1, 11
     * and 12, for zero or negative codes, and for codes above 15. The text size is 14 or 18 dip
     * depending on the language and the phrase; for example, German gives phrase 10 a size of 14
     * and phrase 8 a size of 18. Both views are invalidated at the end in either case.
     */
    private void setCoachAdvice(int phraseNumber)
    {
        if(phraseNumber <= 0 || phraseNumber == 1 || phraseNumber == 11 || phraseNumber == 12 || phraseNumber > 15)
        {
            ivCoachIcon.setVisibility(View.INVISIBLE);
            tvCoachLiteral.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Codes that reach this switch are 2 to 10 or 13 to 15, and each has a case, so these
            // defaults are always replaced.
            int IconResId = R.drawable.ic_noneed;
            int StringResId = R.string.COACHING_ADVICE_FB2;

            switch (phraseNumber)
            {
                case 2:
                    IconResId = R.drawable.ic_lvup;
                    StringResId = R.string.COACHING_ADVICE_FB2;
                    break;
                case 3:
                    IconResId = R.drawable.ic_increasing;
                    StringResId = R.string.COACHING_ADVICE_FB3;
                    break;
                case 4:
                    IconResId = R.drawable.ic_run;
                    StringResId = R.string.COACHING_ADVICE_FB4;
                    break;
                case 5:
                    IconResId = R.drawable.ic_run;
                    StringResId = R.string.COACHING_ADVICE_FB5;
                    break;
                case 6:
                    IconResId = R.drawable.ic_run;
                    StringResId = R.string.COACHING_ADVICE_FB6;
                    break;
                case 7:
                    IconResId = R.drawable.ic_run;
                    StringResId = R.string.COACHING_ADVICE_FB7;
                    break;
                case 8:
                    IconResId = R.drawable.ic_trophy;
                    StringResId = R.string.COACHING_ADVICE_FB9;
                    break;
                case 9:
                    IconResId = R.drawable.ic_trophy;
                    StringResId = R.string.COACHING_ADVICE_FB9;
                    break;
                case 10:
                    IconResId = R.drawable.ic_trophy;
                    StringResId = R.string.COACHING_ADVICE_FB10;
                    break;
                case 13:
                    IconResId = R.drawable.ic_red;
                    StringResId = R.string.COACHING_ADVICE_FB13;
                    break;
                case 14:
                    IconResId = R.drawable.ic_yellow;
                    StringResId = R.string.COACHING_ADVICE_FB14;
                    break;
                case 15:
                    IconResId = R.drawable.ic_green;
                    StringResId = R.string.COACHING_ADVICE_FB15;
                    break;
            }
            ivCoachIcon.setImageResource(IconResId);
            tvCoachLiteral.setText(StringResId);

            // set font size by language
            String currLangCode = BuildInfo.getCurrentLanguageCode(this);
            Log.i("RunningRecordSummary", "currLangCode: " + currLangCode);
            // Each branch lists the phrases that take that language's non-default size. For ru,
            // es, fr and cs the listed phrases get 18 and the rest 14; for the other listed
            // languages the listed phrases get 14 and the rest 18. Any other language always gets
            // 18.
            if(currLangCode.equals("ru") || currLangCode.equals("es"))
            {
                if((phraseNumber == 8) || (phraseNumber == 9) || (phraseNumber == 15))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            else if(currLangCode.equals("fr"))
            {
                if((phraseNumber == 4) || (phraseNumber == 8) || (phraseNumber == 9) || (phraseNumber == 15))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            else if(currLangCode.equals("cs"))
            {
                if((phraseNumber == 4) || (phraseNumber == 7) || (phraseNumber == 8) ||
                   (phraseNumber == 9) || (phraseNumber == 14) || (phraseNumber == 15))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            else if(currLangCode.equals("it"))
            {
                if((phraseNumber == 2) || (phraseNumber == 3) || (phraseNumber == 5) ||
                    (phraseNumber == 6) || (phraseNumber == 10) || (phraseNumber == 13))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else if(currLangCode.equals("pl"))
            {
                if((phraseNumber == 3) || (phraseNumber == 6) || (phraseNumber == 10))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else if(currLangCode.equals("nl"))
            {
                if((phraseNumber == 2) || (phraseNumber == 3) || (phraseNumber == 10))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else if(currLangCode.equals("hu"))
            {
                if((phraseNumber == 3) || (phraseNumber == 10) || (phraseNumber == 14))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else if(currLangCode.equals("ro"))
            {
                if((phraseNumber == 10) || (phraseNumber == 13) || (phraseNumber == 14))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else if(currLangCode.equals("en"))
            {
                if((phraseNumber == 3) || (phraseNumber == 10))
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else if(currLangCode.equals("de"))
            {
                if(phraseNumber == 10)
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                else
                    tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            else
            {
                tvCoachLiteral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            // The icon and text are shown only on this branch, after they have been set.
            ivCoachIcon.setVisibility(View.VISIBLE);
            tvCoachLiteral.setVisibility(View.VISIBLE);
        }
        ivCoachIcon.invalidate();
        tvCoachLiteral.invalidate();
    }

    /**
     * Creates the name EditText once, styles it as a borderless single-line orange title of at
     * most 128 characters, and installs it as the action bar's custom view. The guards keep the
     * same view and generated id when the method is called again.
     */
    private void initEditableRecordName()
    {
        if(etRecordNameView == null)
        {
            etRecordNameView = new EditText(this);
            // The generated id lets the click and editor callbacks recognise this view.
            RecordNameViewId = View.generateViewId();
            etRecordNameView.setId(RecordNameViewId);
        }

        if(watcher == null)
        {
            watcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){}
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count){}
                @Override
                public void afterTextChanged(Editable editable)
                {
                    // Keeps recordName current on every edit, so navigation extras carry unsaved
                    // text; saving happens only on the Done action.
                    recordName = etRecordNameView.getText().toString();
                }
            };
        }

        InputFilter[] filterArray = new InputFilter[1];
        // Input beyond 128 characters is rejected by the filter.
        filterArray[0] = new InputFilter.LengthFilter(128);
        etRecordNameView.setFilters(filterArray);

        etRecordNameView.setMaxWidth(500);
        etRecordNameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        etRecordNameView.setText(recordName);
        etRecordNameView.setPadding(0, 0, 0, 0);
        etRecordNameView.setEllipsize(TextUtils.TruncateAt.END);
        etRecordNameView.setTextColor(getResources().getColor(R.color.colorMihOrange));
        etRecordNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        etRecordNameView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The cursor stays hidden until the user taps the field or picks Edit name.
        etRecordNameView.setCursorVisible(false);
        // Done goes to onEditorAction, which saves the name.
        etRecordNameView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etRecordNameView.setSingleLine(true);
        etRecordNameView.setOnClickListener(this);
        etRecordNameView.setOnEditorActionListener(this);
        etRecordNameView.addTextChangedListener(watcher);

        ActionBar bar = getSupportActionBar();
        if(bar != null)
        {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            bar.setCustomView(etRecordNameView, layoutParams);
            bar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Both donuts start with dash text and 0 percent until RefreshView supplies values; avgHR,
     * maxHR and the training-effect fields are reset to match.
     */
    private void initChart()
    {
        HRChart = new DonutChart(findViewById(R.id.running_day_avg_heart_rate_chart), DonutChartType.HEART_RATE, true);
        avgHR = 0;
        maxHR = 0;
        HRChart.setCenterText("---");
        HRChart.setPercentage(0);
        HRChart.show();

        TrainingEffectChart = new DonutChart(findViewById(R.id.running_day_training_effect_chart), DonutChartType.TRAINING_EFFECT, false);
        total_training_effect = 0;
        total_training_effect_percentage = 0;
        TrainingEffectChart.setCenterText("--");
        TrainingEffectChart.setPercentage(0);
        TrainingEffectChart.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // String resource ids double as menu item ids, and onOptionsItemSelected switches on them;
        // the share item's order of 1 places it after Edit name.
        menu.add(Menu.NONE, R.string.DASHBOARD_EDIT_NAME, Menu.NONE, R.string.DASHBOARD_EDIT_NAME);
        menu.add(Menu.NONE, R.string.DASHBOARD_SHARE_TO_FACEBOOK, 1, R.string.DASHBOARD_SHARE_TO_FACEBOOK);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each time the menu is prepared, asks DataCenter whether the activity file exists on the
     * server. If it does not, the share title is restyled in italic with a translucent colour and
     * the item is disabled.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.string.DASHBOARD_SHARE_TO_FACEBOOK);
        // Skipped when there is no file name, which leaves the flag false.
        if(ACTfilename!=null && ACTfilename.length()>0){isACTFileOnServer = dataCenter.checkActivityExistInServer(ACTfilename);}

        if(item != null && !isACTFileOnServer)
        {
            SpannableString s = new SpannableString(getString(R.string.DASHBOARD_SHARE_TO_FACEBOOK));
            // The spans cover the whole title text.
            s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorMihWhiteAlpha60)), 0, s.length(), 0);
            item.setTitle(s);
            item.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Hides the keyboard for the name field, then finishes with a slide-out-to-the-right animation
     * instead of calling super.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard(this, etRecordNameView);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        int id = item.getItemId();

        switch(id)
        {
            // The toolbar up arrow behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                return handled;

            // Focuses the field with the cursor at the end and forces the keyboard open; the
            // rename is committed later through the Done action.
            case R.string.DASHBOARD_EDIT_NAME:
                etRecordNameView.setCursorVisible(true);
                etRecordNameView.setSelection(etRecordNameView.getText().length());
                etRecordNameView.requestFocus();
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;

            case R.string.DASHBOARD_SHARE_TO_FACEBOOK:
                // FacebookUtils is created on first use and kept, so onActivityResult can forward
                // results to it.
                if (mFbUtils == null){mFbUtils = new FacebookUtils(this);}
                mFbUtils.setFacebookLogin(false);
                ShareToFacebook();
                break;

            default:
                break;
        }
        // Home returns true above; every other item ends here with false.
        return false;
    }

    /**
     * Passes the FacebookUtils helper, this activity and the file name to DataCenter, which
     * handles the share page.
     */
    private void ShareToFacebook()
    {
        MyParameters.getInstance().getDataCenter().getActivitySharePage(mFbUtils,this,ACTfilename);
    }

    /**
     * Dispatches by view id. The name field's id is generated at run time, so it cannot be a
     * switch case and is checked after the switch.
     */
    @Override
    public void onClick(View v)
    {
        int Id = v.getId();
        switch (Id)
        {
            case R.id.running_day_record_detail_btn:
                StartDetailsActivity();
                break;

            case R.id.running_day_record_laps_btn:
                StartLapsActivity();
                break;

            case R.id.running_day_record_map_btn:
                StartMapActivity();
                break;

            case R.id.te_info_icon:
                ShowTEInfoDialog();
                break;

            default:
                break;
        }

        // Tapping the name enters edit mode with the cursor at the end, but unlike Edit name it
        // does not force the keyboard open.
        if(Id == RecordNameViewId)
        {
            etRecordNameView.requestFocus();
            etRecordNameView.setCursorVisible(true);
            etRecordNameView.setSelection(etRecordNameView.getText().length());
        }
    }

    /**
     * Dialog explaining the five training-effect levels: each level string is formatted with its
     * number, 1.0 to 5.0, and each message is wrapped in parentheses. Being static, it can be
     * recreated by the fragment manager without an outer activity instance.
     */
    public static class TrainingEffectInfoDialogFragment extends DialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, because the AlertDialog hosts the view.
            View view = layoutInflater.inflate(R.layout.dialog_training_effect_info, null);

            TextView tvLV1 = (TextView) view.findViewById(R.id.te_lv1);
            String LV1 = String.format(getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV1), 1.0);
            tvLV1.setText(LV1);
            TextView tvLV1msg = (TextView) view.findViewById(R.id.te_lv1_msg);
            String LV1msg = String.format("(%s)", getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV1_MSG));
            tvLV1msg.setText(LV1msg);

            TextView tvLV2 = (TextView) view.findViewById(R.id.te_lv2);
            String LV2 = String.format(getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV2), 2.0);
            tvLV2.setText(LV2);
            TextView tvLV2msg = (TextView) view.findViewById(R.id.te_lv2_msg);
            String LV2msg = String.format("(%s)", getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV2_MSG));
            tvLV2msg.setText(LV2msg);

            TextView tvLV3 = (TextView) view.findViewById(R.id.te_lv3);
            String LV3 = String.format(getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV3), 3.0);
            tvLV3.setText(LV3);
            TextView tvLV3msg = (TextView) view.findViewById(R.id.te_lv3_msg);
            String LV3msg = String.format("(%s)", getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV3_MSG));
            tvLV3msg.setText(LV3msg);

            TextView tvLV4 = (TextView) view.findViewById(R.id.te_lv4);
            String LV4 = String.format(getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV4), 4.0);
            tvLV4.setText(LV4);
            TextView tvLV4msg = (TextView) view.findViewById(R.id.te_lv4_msg);
            String LV4msg = String.format("(%s)", getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV4_MSG));
            tvLV4msg.setText(LV4msg);

            TextView tvLV5 = (TextView) view.findViewById(R.id.te_lv5);
            String LV5 = String.format(getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV5), 5.0);
            tvLV5.setText(LV5);
            TextView tvLV5msg = (TextView) view.findViewById(R.id.te_lv5_msg);
            String LV5msg = String.format("(%s)", getString(R.string.DIALOG_TRAINING_EFFECT_INFORMATION_LV5_MSG));
            tvLV5msg.setText(LV5msg);

            Button btnPositive = (Button) view.findViewById(R.id.btn_OK);
            // The layout's own OK button dismisses the dialog; the builder adds no buttons.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            return builder.create();
        }
    } //public static class TrainingEffectInfoDialogFragment extends DialogFragment

    /**
     * The tag identifies the shown dialog in the fragment manager.
     */
    private void ShowTEInfoDialog()
    {
        TrainingEffectInfoDialogFragment dialogFragment = new TrainingEffectInfoDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "training_effect_info");
    }

    /**
     * Opens the full map screen with the same three extras as the Details and Laps screens;
     * SINGLE_TOP reuses that screen if it is already on top. Unlike those two, it catches a
     * missing activity, prints it and logs it to Crashlytics.
     */
    void StartMapActivity()
    {
        try
        {
            Intent intent = new Intent();
            intent.setClass(this, RunningRecordMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extras = new Bundle();
            extras.putString("recordName", recordName);
            extras.putString("recordDatetime", recordDatetime);
            extras.putString("filename", ACTfilename);
            intent.putExtras(extras);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        catch (ActivityNotFoundException ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Opens the details screen with the current name, date/time text and file name.
     */
    void StartDetailsActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, RunningRecordDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = new Bundle();
        extras.putString("recordName", recordName);
        extras.putString("recordDatetime", recordDatetime);
        extras.putString("filename", ACTfilename);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Opens the laps screen with the same three extras.
     */
    void StartLapsActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, RunningRecordLapsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = new Bundle();
        extras.putString("recordName", recordName);
        extras.putString("recordDatetime", recordDatetime);
        extras.putString("filename", ACTfilename);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * The track itself is drawn by the next RefreshView that sees the ready flag.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        mapfragmentReady = true;
    }

    private void getTrack()
    {
        LatLng point1 = new LatLng(25.08, 121.21);
        LatLng point2 = new LatLng(25.08, 121.22);
        LatLng point3 = new LatLng(25.08, 121.23);
        LatLng point4 = new LatLng(25.09, 121.23);
        LatLng point5 = new LatLng(25.10, 121.23);

        trackPoints.clear();
        trackPoints.add(point1);
        trackPoints.add(point2);
        trackPoints.add(point3);
        trackPoints.add(point4);
        trackPoints.add(point5);
    }

    /**
     * Draws the track as a polyline with start and end markers and moves the camera to fit every
     * point. It needs mMap to be set, and an empty list draws nothing; a single point places both
     * markers at the same position.
     */
    private void DrawTrack()
    {
        if(trackPoints.size() > 0)
        {
            PolylineOptions trackOpt = new PolylineOptions();
            trackOpt.color(getResources().getColor(R.color.colorMihRed));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LatLng point : trackPoints)
            {
                trackOpt.add(point);
                builder.include(point);
            }
            LatLngBounds bounds = builder.build();

            MarkerOptions markopt_start = new MarkerOptions();
            BitmapDescriptor ic_start = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
            markopt_start.icon(ic_start);
            markopt_start.position(trackPoints.get(0));

            MarkerOptions markopt_end = new MarkerOptions();
            BitmapDescriptor ic_end = BitmapDescriptorFactory.fromResource(R.drawable.ic_end);
            markopt_end.icon(ic_end);
            markopt_end.position(trackPoints.get(trackPoints.size() - 1));

            mMap.addPolyline(trackOpt);
            mMap.addMarker(markopt_start);
            mMap.addMarker(markopt_end);

            // 20 is the padding in pixels around the bounds.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 20);
            mMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Formats seconds as hours, minutes and seconds through UnitFormatConverter, or shows dashes
     * for zero or negative values; the fraction is dropped, so 3725.9 becomes 3725.
     */
    private void DrawDuration(float duration)
    {
        String strDuration;

        if (duration > 0)
        {
            strDuration = UnitFormatConverter.DurationSecondToHourMinSecond((int) duration, true);
        }
        else
        {
            strDuration = "--:--:--";
        }
        tvTotalTime.setText(strDuration);
    }

    /**
     * Pushes the fields set by onCompleted into the views, redraws both donuts and the coaching
     * advice, and draws the track when the map is ready; the receiver calls it on the main thread
     * after a successful load.
     */
    private void RefreshView()
    {
        DrawDuration(duration);
        // Two decimals, in the unit already chosen in onCompleted.
        tvDistance.setText(String.format("%.2f", totalDist));
        String avgPace;
        // Pace comes from avgSpeed, per kilometre when unitType is 0 and per mile otherwise.
        if (unitType == 0)
        {
            avgPace = UnitFormatConverter.getPaceMinPerKmFromMps(avgSpeed);
        }
        else
        {
            avgPace = UnitFormatConverter.getPaceMinPerMileFromMps(avgSpeed);
        }
        tvPaceInfo.setText(avgPace);
        HRChart.setPercentage(heartRatePercentage);
        HRChart.setCenterText(String.format("%d", avgHR));
        HRChart.show();
        TrainingEffectChart.setCenterText(String.format("%.1f", total_training_effect));
        TrainingEffectChart.setPercentage(total_training_effect_percentage);
        TrainingEffectChart.show();
        setCoachAdvice(CoachPhraseNumber);
        if(mapfragmentReady) DrawTrack();
    }

    /**
     * On Done in the name field, hides the cursor and saves a non-empty name in the background; an
     * empty name is not sent. Returning false leaves TextView's default Done handling in place,
     * which closes the keyboard.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        int Id = v.getId();
        if(Id == RecordNameViewId)
        {
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                etRecordNameView.setCursorVisible(false);
                String NewActivitySubject = etRecordNameView.getText().toString();

                if(NewActivitySubject.length() > 0)
                {
                    // The file name may be null here; in that case the task skips the update.
                    UpdateSubjectTask updateTask = new UpdateSubjectTask(this);
                    updateTask.execute(NewActivitySubject, ACTfilename);
                }
            }
        }
        return false;
    }

    /**
     * Hides the soft keyboard for the field's window when the input method manager reports it is
     * active. Any exception is printed and swallowed, so Back still finishes.
     */
    private void hideKeyboard(Context context, EditText edit)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean bIsOpen = imm.isActive();
            if (bIsOpen && edit != null) {
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded so FacebookUtils can complete a login or share started from the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFbUtils != null)
        {
            mFbUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves a new activity subject through DataCenter on a background thread. Params are the
     * subject, then the file name; the update is skipped if either is null or empty or no
     * DataCenter exists, and no result is reported back to the screen.
     */
    private class UpdateSubjectTask extends AsyncTask<Object, Integer, Object>
    {
        DataCenter mDataCenter;
        Context mContext;

        public UpdateSubjectTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            if(mContext!=null)
            {
                // Fetched again at run time rather than taken from the activity's field.
                mDataCenter = MyParameters.getInstance().getDataCenter();
                if(mDataCenter!=null)
                {
                    String subject = (String)params[0];
                    String ACTFileName = (String)params[1];

                    if(subject!=null && subject.length()>0 && ACTFileName!=null && ACTFileName.length()>0)
                    {
                        mDataCenter.updateActivitySubject(subject, ACTFileName);
                    }
                }
            }
            return null;
        }
    } //private class UpdateSubjectTask extends AsyncTask<Object, Integer, Object>


    /**
     * doInBackground takes a DataCenter and a file name and asks DataCenter to deliver the result
     * to onCompleted. onCompleted only fills the activity's fields and broadcasts ActionDataReady;
     * the registered receiver's onReceive runs on the main thread, where RefreshView updates the
     * views.
     */
    class getActivityData extends AsyncTask implements QueryResultsCallback
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            DataCenter dc = (DataCenter)params[0];
            String actfilename = (String)params[1];

            // The result arrives through onCompleted, not through the return value.
            dc.getActivityData(actfilename, this);

            return null;
        }

        @Override
        public void onCompleted(Object results)
        {
            // A result that is not ActivityData, including null, is reported as DataReady false.
            if(results instanceof ActivityData)
            {
                activityData = (ActivityData)results;

                // Only the first session is summarised; with no sessions the broadcast carries
                // false and the views keep their placeholders.
                if(activityData.numSessions > 0)
                {
                    SessionData sessionData = activityData.sessionList.get(0);

                    maxHR = sessionData.maxHeartRate;
                    avgHR = sessionData.avgHeartRate;
                    heartRatePercentage = (int) (avgHR * 100f / maxHR);

                    String logStr;
                    logStr = String.format("Session Num: %d", activityData.numSessions);
                    Log.i("RunningRecordSummary", logStr);
                    logStr = String.format("MaxHR: %d, AvgHR: %d, Rate: %d", maxHR, avgHR, heartRatePercentage);
                    Log.i("RunningRecordSummary", logStr);

                    duration = sessionData.totalTimerTime;
                    avgSpeed = sessionData.avgSpeed;
                    // Divided by 1000, so 5230 becomes 5.23; with unitType 1 the result is then
                    // converted to miles.
                    totalDist = sessionData.totalDistance/1000.f;
                    if (unitType == 1) totalDist = (float)UnitFormatConverter.getMileFromKilometer(totalDist);

                    total_training_effect = sessionData.totalTrainingEffect;
                    // Percent of TRAINING_EFFECT_MAX, truncated; a value above the maximum gives
                    // more than 100.
                    total_training_effect_percentage = (int) ((total_training_effect / TRAINING_EFFECT_MAX) * 100f);

                    logStr = String.format("totalTrainingEffect: %.1f, percentage (by calculation): %d%%", sessionData.totalTrainingEffect, total_training_effect_percentage);
                    Log.i("RunningRecordSummary", logStr);

                    CoachPhraseNumber = sessionData.coachingAdvice;
                    logStr = String.format("CoachingAdvice: %d", CoachPhraseNumber);
                    Log.i("RunningRecordSummary", logStr);

                    List<RecordData> recordlist = activityData.recordList;
                    logStr = String.format("Count of track points: %d", recordlist.size());
                    Log.i("RunningRecordSummary", logStr);

                    // Points are replaced only when the record list is non-empty; otherwise the
                    // previous track is kept.
                    if (recordlist.size() > 0)
                    {
                        trackPoints.clear();

                        for (int index = 0; index < recordlist.size(); index++)
                        {
                            RecordData record = recordlist.get(index);
                            // Records without a position are skipped, so trackPoints can be
                            // shorter than the record list.
                            if (record != null && record.position != null)
                            {
                                // Raw integer positions are converted to degrees by
                                // UnitFormatConverter before becoming a LatLng.
                                double lat = UnitFormatConverter.SemiCirclesToLatLongDegree(record.position.latitude);
                                double lon = UnitFormatConverter.SemiCirclesToLatLongDegree(record.position.longtitude);

                                // Only the first five indices are logged, each with its raw and
                                // converted values.
                                if(index < 5)
                                {
                                    logStr = String.format("Postion[%d]: (%d, %d) -> (%f, %f)",
                                            index, record.position.latitude, record.position.longtitude, lat, lon);
                                    Log.i("RunningRecordSummary", logStr);
                                }

                                LatLng point = new LatLng(lat, lon);
                                trackPoints.add(point);
                            }
                        }
                    }

                    // The views are not touched here; the broadcast hands the work to
                    // ActivityDataReadyReceiver while it is registered.
                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra("DataReady", true);
                    sendBroadcast(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra("DataReady", false);
                    sendBroadcast(intent);
                }
            }
            else
            {
                Intent intent = new Intent();
                intent.setAction(ActionDataReady);
                intent.putExtra("DataReady", false);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Ends the wait state started in onResume for both outcomes, and refreshes the views only when
     * DataReady is true; a missing extra counts as false.
     */
    class ActivityDataReadyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            CommonDefine.setUIToWait(context, false);
            boolean dataReady = intent.getBooleanExtra("DataReady", false);
            if(dataReady)
            {
                RefreshView();
            }
        }
    } //class ActivityDataReadyReceiver extends BroadcastReceiver
}
