/*
 * Drives the running-record screens from the FIT run that RunFixture writes. The summary loads the
 * file in the background. Its buttons then start the details, laps and map screens, each built
 * here from the intent the summary started. Every test logs in first, which resets the server; the
 * rename and share tests also upload the run so it has a server id. Map contents are counted by
 * reading GoogleMap's private lists through reflection.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.activity.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningRecordTest {

    @Before
    public void setUp() throws Exception {
        RunFixture.logIn("runner@example.com");
        RunFixture.writeRun();
    }

    /**
     * The summary fills its values after loading the file, so the wait is on the total distance
     * reaching "2.50" as the sign that loading has finished.
     */
    private RunningRecordSummaryActivity openSummary() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningRecordSummaryActivity.class)
                .putExtra("activityName", "Morning Run").putExtra("datetime", "2026/03/10 7:00")
                .putExtra("filename", RunFixture.ACT);
        final RunningRecordSummaryActivity a = Robolectric.buildActivity(RunningRecordSummaryActivity.class, intent).setup().get();
        RunFixture.waitUntil(() -> text(a, R.id.running_day_total_dist_value).equals("2.50"));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Throws before the assertion if nothing was started. Otherwise it checks the target class and
     * builds that activity from the same intent, extras included.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits up to about 10 s for the map callback and returns null if it never arrives.
     */
    private static GoogleMap mapOf(android.support.v7.app.AppCompatActivity a, int id) throws Exception {
        final AtomicReference<Object> google = new AtomicReference<>();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                google.set(googleMap);
            }
        });
        return (GoogleMap) RunFixture.await(google);
    }

    /**
     * Reads the named private List field of the map and returns its size. A field with another
     * name or type fails with an exception.
     */
    private static int drawn(GoogleMap map, String what) throws Exception {
        Field f = GoogleMap.class.getDeclaredField(what);
        f.setAccessible(true);
        return ((List<?>) f.get(map)).size();
    }

    @Test
    public void recordShowsSummaryDetailsLapsAndMapFromItsFitFile() throws Exception {
        RunningRecordSummaryActivity summary = openSummary();
        // Total time is the sum of the laps below: 5:33 + 6:40 + 1:30 = 13:43. That is 823 s over
        // 2.5 km, or 329.2 s per km, shown as 5:29.
        assertEquals("0:13:43", text(summary, R.id.running_day_total_time));
        assertEquals("5:29", text(summary, R.id.running_day_total_pace_value));
        assertEquals(80, summary.heartRatePercentage);
        assertEquals(64, summary.total_training_effect_percentage);
        assertEquals(summary.getString(R.string.COACHING_ADVICE_FB3), text(summary, R.id.running_day_record_coaching_advice_literal));
        assertEquals(5, summary.trackPoints.size());
        GoogleMap thumbnail = mapOf(summary, R.id.running_day_track_thumbnail_map);
        assertEquals(1, drawn(thumbnail, "mPolylines"));
        assertEquals(2, drawn(thumbnail, "mMarkers"));

        summary.findViewById(R.id.running_day_record_detail_btn).performClick();
        final RunningRecordDetailsActivity details = next(summary, RunningRecordDetailsActivity.class);
        // The details screen also loads in the background; max calories reaching "210" marks it
        // done.
        RunFixture.waitUntil(() -> text(details, R.id.running_record_details_max_calories).equals("210"));
        assertEquals("144", text(details, R.id.running_record_details_heartrate_avg_value));
        assertEquals("180", text(details, R.id.running_record_details_heartrate_max_value));
        assertEquals("5:29", text(details, R.id.running_record_details_pace_avg_value));
        assertEquals("2:46", text(details, R.id.running_record_details_pace_best_value));
        assertEquals("96", text(details, R.id.running_record_details_striderate_best_value));
        int[] zones = {R.id.running_record_details_zone1_percent, R.id.running_record_details_zone2_percent,
                R.id.running_record_details_zone3_percent, R.id.running_record_details_zone4_percent,
                R.id.running_record_details_zone5_percent};
        String[] percents = {"12%", "19%", "30%", "27%", "10%"};
        for (int i = 0; i < 5; i++) {
            assertEquals(percents[i], text(details, zones[i]));
        }
        assertEquals(2, details.maxHRZone);
        assertEquals(5, details.heartRateChartData.values.size());
        assertEquals(150f, details.heartRateChartData.values.get(3).second, 0.01f);
        assertEquals(5.333f, details.paceChartData.values.get(0).second, 0.01f);
        assertEquals(96f, details.strideRateChartData.values.get(4).second, 0.01f);

        summary.findViewById(R.id.running_day_record_laps_btn).performClick();
        final RunningRecordLapsActivity laps = next(summary, RunningRecordLapsActivity.class);
        RunFixture.waitUntil(() -> laps.lapAdpater.getCount() == 4);
        // Lap pace is duration per km, so lap 3 with 1:30 over 0.50 km shows 3:00. The Total row
        // repeats the summary's 13:43 and 5:29.
        String[][] rows = {{"1", "5:33", "1.00 km", "5:33"}, {"2", "6:40", "1.00 km", "6:40"},
                {"3", "1:30", "0.50 km", "3:00"}, {"Total", "13:43", "2.50 km", "5:29"}};
        for (int i = 0; i < rows.length; i++) {
            // Passing no recycled view makes the adapter build a fresh row for each position.
            View row = laps.lapAdpater.getView(i, null, laps.lapListview);
            assertEquals(rows[i][0], text(row, R.id.running_record_lap_number));
            assertEquals(rows[i][1], text(row, R.id.running_record_lap_duration));
            assertEquals(rows[i][2], text(row, R.id.running_record_lap_distance));
            assertEquals(rows[i][3], text(row, R.id.running_record_lap_pace));
        }

        summary.findViewById(R.id.running_day_record_map_btn).performClick();
        final RunningRecordMapActivity map = next(summary, RunningRecordMapActivity.class);
        GoogleMap route = mapOf(map, R.id.map);
        // Markers appear only after the route is drawn, so the test waits on them before counting
        // the polyline.
        RunFixture.waitUntil(() -> drawn(route, "mMarkers") == 2);
        assertEquals(1, drawn(route, "mPolylines"));
        assertEquals(5, map.trackPoints.size());
        assertEquals(RunFixture.LAT0, map.trackPoints.get(0).latitude, 1e-6);
        assertEquals(RunFixture.LAT0 + 0.004, map.trackPoints.get(4).latitude, 1e-6);
        assertEquals(View.VISIBLE, map.findViewById(R.id.running_record_map_zoom).getVisibility());
    }

    @Test
    public void renamedTitleReachesTheServer() throws Exception {
        RunFixture.uploadRun();
        // The id comes from the upload reply that uploadRun stored; a positive value shows the run
        // is known to the server.
        long serverId = MyParameters.getInstance().getLocalDbMgr().getServerFileIdInFiles(RunFixture.ACT);
        assertTrue(serverId > 0);
        RunningRecordSummaryActivity summary = openSummary();

        shadowOf(summary).clickMenuItem(R.string.DASHBOARD_EDIT_NAME);
        summary.etRecordNameView.setText("Lunch run");
        // The rename is committed by the keyboard's Done action, not by a button.
        summary.etRecordNameView.onEditorAction(EditorInfo.IME_ACTION_DONE);

        final String page = "/activity/" + serverId;
        // Polls the server's activity page until the new title shows. The repeated assertion turns
        // a timeout into a failure.
        RunFixture.waitUntil(() -> RunFixture.http(page, null).contains("<h1>Lunch run</h1>"));
        assertTrue(RunFixture.http(page, null).contains("<h1>Lunch run</h1>"));
        File file = new File(new File(com.quanotra.mih.Models.CommonDefine.getDataFileRootPath(), "ACT"), RunFixture.ACT);
        // The new name must also be written into the local FIT file's subject, not only sent to
        // the server.
        assertEquals("Lunch run", new Activity(file).getActivityData().subject);
    }

    @Test
    public void shareGoesToTheFacebookShareDialog() throws Exception {
        RunFixture.uploadRun();
        // INTERNET is granted before the summary opens, so the share path is not stopped by a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        RunningRecordSummaryActivity summary = openSummary();

        shadowOf(summary).clickMenuItem(R.string.DASHBOARD_SHARE_TO_FACEBOOK);

        Intent share = shadowOf(summary).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
    }
}
