/*
 * Lists the dashboard types passed in the launching intent for one date, and opens the matching
 * day dashboard for that date when a row is tapped. The toolbar title shows the date, and the Back
 * arrow and hardware Back both finish with a slide-out animation.
 */
package com.quanotra.mih.Controllers.Calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectDashboardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView lvDashboard;
    AvailableDashboardAdapter adapter;

    Date date;
    List<DashboardType> dashboardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set View System.
        setContentView(R.layout.activity_select_dashboard);

        // Set Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);  // Use the toolbar as the action bar.

        // Get data.
        date = (Date) getIntent().getExtras().getSerializable("date");

        // Set toolbar.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String timeString = df.format(date.getTime());
        getSupportActionBar().setTitle(timeString);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // Add "Back" icon".
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_left_arrow);  // Change "Back" icon".

        // Get the available dashboard types.
        dashboardList = new ArrayList<>();
        // Replaces the empty list created above; the size log requires the extra to be present.
        dashboardList = (List<DashboardType>) getIntent().getSerializableExtra("typelist");
        Log.i("SelectDashboard", String.format("typeNum: %d", dashboardList.size()));

        // Create an adapter to present the available dashboards.
        adapter = new AvailableDashboardAdapter(this, dashboardList);

        // Register listener to listen the user's operation.
        lvDashboard = (ListView) findViewById(R.id.dashboard_list);
        lvDashboard.setAdapter(adapter);
        lvDashboard.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Clears dashboardList in place, refills it with fitness and sleep, and passes it to the
     * adapter currently set on the ListView.
     */
    private void updateAvailableDashboard() {

        // Create a temp dashboard dataset.
        dashboardList.clear();
        dashboardList.add(DashboardType.DASHBOARD_FITNESS);
        dashboardList.add(DashboardType.DASHBOARD_SLEEP);

        AvailableDashboardAdapter tempAdapter = (AvailableDashboardAdapter) lvDashboard.getAdapter();  // get current adapter
        tempAdapter.updateAvailableDashboard(dashboardList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes dashboardList directly, which matches the rows only while the
        // adapter is built from this list.
        DashboardType type = dashboardList.get(position);

        Intent showDayDashboard = new Intent();
        switch (type) {
            case DASHBOARD_RUNNING:
                showDayDashboard.setClass(this, RunningDayDashboard.class);
                break;
            case DASHBOARD_FITNESS:
                showDayDashboard.setClass(this, FitnessDayDashboard.class);
                break;
            case DASHBOARD_SLEEP:
                showDayDashboard.setClass(this, SleepDayDashboard.class);
                break;
        }

        Bundle extras = new Bundle();
        // Each day dashboard reads this Date under "date" in its onCreate.
        extras.putSerializable("date", date);
        showDayDashboard.putExtras(extras);
        startActivity(showDayDashboard);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
