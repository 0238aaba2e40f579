/*
 * Shows the GPS track of one recorded run on a Google map. onCreate reads the record details from
 * the intent and, if Google Play services is available, requests the map asynchronously.
 * onMapReady then stores the map, shows the zoom button and sets mapFragmentReady. Each onResume
 * registers a receiver and starts a getActivityData task, whose callback converts record positions
 * into trackPoints and broadcasts ACTIVITY_DATA_READY. The receiver draws the track only when both
 * the map and the data are ready; otherwise the zoom button draws it on tap.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.GooglePlayUtil;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.activity.RecordData;

import java.util.ArrayList;
import java.util.List;

public class RunningRecordMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    // Member variables
    String recordName;
    String recordDatetime;
    String ACTfilename;
    DataCenter dataCenter;
    IntentFilter dataReadyFilter;
    ActivityDataReadyReceiver dataReadyReceiver;
    /**
     * Action string used only by this screen, so broadcasts from the laps screen's separate action
     * do not reach this receiver.
     */
    String ActionDataReady = "com.quanotra.mih.RunningRecordMap.ACTIVITY_DATA_READY";
    /**
     * Set only by onMapReady. It gates drawing in the receiver because DrawTrack uses mMap, which
     * stays null until then.
     */
    boolean mapFragmentReady;

    ActivityData activityData;
    /**
     * Filled by the data callback with points in degrees, and read by DrawTrack to build the line,
     * the bounds and the markers.
     */
    ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();
    LatLng defaultPoint = new LatLng(23.87, 120.975);

    /**
     * Null until onMapReady, and every DrawTrack call relies on it being set.
     */
    private GoogleMap mMap;
    ImageView ivZoom;
    View mapFragmentView;

    // ////////////////////////  Lifecycle  ///////////////////////////// //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_record_map);

        // Setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the back arrow on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_left_arrow);

        // Get the parameters from the activity which launch this one
        Bundle extras = getIntent().getExtras();
        recordName = extras.getString("recordName");
        recordDatetime = extras.getString("recordDatetime");
        ACTfilename = extras.getString("filename");

        dataCenter = MyParameters.getInstance().getDataCenter();

        TextView nameTextView = (TextView)findViewById(R.id.running_record_map_name);
        nameTextView.setText(recordName);
        TextView datetimeTextView = (TextView)findViewById(R.id.running_record_map_datetime);
        datetimeTextView.setText(recordDatetime);

        // Setup the button
        ivZoom = (ImageView)findViewById(R.id.running_record_map_zoom);
        ivZoom.setOnClickListener(this);
        // Hidden until onMapReady, so a tap can never reach DrawTrack before mMap exists.
        ivZoom.setVisibility(View.INVISIBLE);

        // Obtain the SupportMapFragment
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            mapFragmentReady = false;
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map arrives later through onMapReady, and the activity data may arrive before or
            // after it.
            mapFragment.getMapAsync(this);
        } else if (!GooglePlayUtil.GooglePlayStoreAppInstalled(this)) {
            // Hide the map when Google Play Store is not installed
            mapFragmentView = findViewById(R.id.map);
            mapFragmentView.setVisibility(View.INVISIBLE);

            // getErrorString turns the availability code into a readable message for the debug
            // log.
            String errString = GoogleApiAvailability.getInstance().getErrorString(result);
            Log.d("RunningRecordMap", "Google Play Service error String: " + errString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver and filter are built once and reused; registration pairs with the
        // unregister in onPause.
        if (dataReadyReceiver == null) {
            dataReadyReceiver = new ActivityDataReadyReceiver();
            dataReadyFilter = new IntentFilter();
            dataReadyFilter.addAction(ActionDataReady);
        }
        registerReceiver(dataReadyReceiver, dataReadyFilter);

        // Load the activity data in the background
        if ((ACTfilename != null) && (ACTfilename.length() > 0)) {
            CommonDefine.setUIToWait(this, true);
            getActivityData getActData = new getActivityData();
            getActData.execute(dataCenter, ACTfilename);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(dataReadyReceiver);
    }

    // ////////////////////////  Callbacks ///////////////////////////// //
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Go back to previous activity
                this.onBackPressed();
                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Showing the button here is what lets a user draw the track when the data arrived before
        // the map.
        ivZoom.setVisibility(View.VISIBLE);
        mapFragmentReady = true;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////
    private void getTrack() {
        LatLng trackPoint0 = new LatLng(25.08, 121.21);
        LatLng trackPoint1 = new LatLng(25.08, 121.22);
        LatLng trackPoint2 = new LatLng(25.08, 121.23);
        LatLng trackPoint3 = new LatLng(25.09, 121.23);
        LatLng trackPoint4 = new LatLng(25.10, 121.23);

        trackPoints.add(trackPoint0);
        trackPoints.add(trackPoint1);
        trackPoints.add(trackPoint2);
        trackPoints.add(trackPoint3);
        trackPoints.add(trackPoint4);

    }

    /**
     * Assumes mMap is set. It is reached only from the receiver, after checking mapFragmentReady,
     * or from the zoom button, which appears in onMapReady.
     */
    private void DrawTrack() {
        // The size check matters because LatLngBounds.Builder.build throws when no point was
        // included.
        if (trackPoints.size() > 0) {
            PolylineOptions trackOpt = new PolylineOptions();
            trackOpt.color(getResources().getColor(R.color.colorMihRed));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // A single pass adds each point to the line and widens the bounds, so the camera can
            // fit the whole track.
            for (LatLng point : trackPoints) {
                trackOpt.add(point);
                builder.include(point);
            }
            LatLngBounds bounds = builder.build();

            MarkerOptions markopt_start = new MarkerOptions();
            BitmapDescriptor ic_start = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
            markopt_start.icon(ic_start);
            // The start marker goes on the first point and the end marker on the last. With a
            // single point, both sit at the same place.
            markopt_start.position(trackPoints.get(0));

            MarkerOptions markopt_end = new MarkerOptions();
            BitmapDescriptor ic_end = BitmapDescriptorFactory.fromResource(R.drawable.ic_end);
            markopt_end.icon(ic_end);
            markopt_end.position(trackPoints.get(trackPoints.size() - 1));

            // Each call adds a fresh polyline and two markers without removing earlier ones, then
            // fits the camera to the track again.
            mMap.addPolyline(trackOpt);         // Draw the travel track
            mMap.addMarker(markopt_start);      // Add start-point Marker
            mMap.addMarker(markopt_end);        // Add end-point Marker
            // 50 is the padding in pixels kept between the track's bounds and the map edges.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            mMap.moveCamera(cameraUpdate);

        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.running_record_map_zoom:
                // Zoom to track
                DrawTrack();
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////
    class getActivityData extends AsyncTask implements QueryResultsCallback {
        /**
         * params must be the DataCenter followed by the filename, as passed by onResume. The
         * result arrives through onCompleted, not the return value.
         */
        protected Object doInBackground(Object... params) {
            DataCenter dc = (DataCenter)params[0];
            String actfilename = (String)params[1];

            // Request the activity data; the result arrives in onCompleted
            dc.getActivityData(actfilename, this);

            return null;
        }

        @Override
        public void onCompleted(Object results) {
            if (results instanceof ActivityData) {
                activityData = (ActivityData) results;

                List<RecordData> recordlist = activityData.recordList;
                String logStr = String.format("Count of track points: %d", recordlist.size());
                Log.i("RunningRecordSummary", logStr);

                // An empty record list keeps any previous trackPoints and reports failure, while a
                // non-empty one replaces them.
                if (recordlist.size() > 0) {
                    trackPoints.clear();
                    for (int index = 0; index < recordlist.size(); ++index) {
                        RecordData record = recordlist.get(index);
                        // Records without a position are skipped. trackPoints can therefore end up
                        // empty while success is still reported, and DrawTrack then draws nothing.
                        if ((record != null) && (record.position != null)) {
                            // Latitude and longitude are converted with SemiCirclesToLatLongDegree
                            // before each LatLng is built.
                            double lat = UnitFormatConverter.SemiCirclesToLatLongDegree(record.position.latitude);
                            double lon = UnitFormatConverter.SemiCirclesToLatLongDegree(record.position.longtitude);
                            logStr = String.format("Postion[%d]: (%d, %d) -> (%f, %f)",
                                    index, record.position.latitude, record.position.longtitude, lat, lon);
                            LatLng point = new LatLng(lat, lon);
                            trackPoints.add(point);
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra("DataReady", true);
                    sendBroadcast(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra("DataReady", false);
                    sendBroadcast(intent);
                }
            } else {
                // Any result that is not ActivityData, including null, reports failure so the
                // receiver still ends the wait state.
                Intent intent = new Intent();
                intent.setAction(ActionDataReady);
                intent.putExtra("DataReady", false);
                sendBroadcast(intent);
            }
        }
    }

    class ActivityDataReadyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean dataReady = intent.getBooleanExtra("DataReady", false);
            // If the data arrives before the map, nothing is drawn here and the zoom button draws
            // it later. If the map is already ready, the track is drawn on this broadcast.
            if (mapFragmentReady && dataReady) {
                DrawTrack();
            }
            // The wait state is cleared in every case, after any drawing.
            CommonDefine.setUIToWait(context, false);
        }
    }

}
