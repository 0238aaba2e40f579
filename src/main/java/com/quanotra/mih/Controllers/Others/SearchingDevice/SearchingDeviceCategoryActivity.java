/*
 * Lets the user pick a device category, hands the choice to SearchingDeviceActivity and waits for
 * its result. The caller must supply the integer FLOW extra, which sets the behaviour: in the
 * sign-up flow the up arrow is hidden, back is ignored and a successful search opens
 * ProfileActivity. In every flow a successful search adds the device feature. This screen then
 * finishes and passes the search result back to its own caller.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotra.mih.Controllers.Others.Profile.ProfileActivity;
import com.quanotra.mih.Models.FeatureManager;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @class:              SearchingDeviceCategoryActivity
 * @description:        Pick up what the device you want to search
 */
public class SearchingDeviceCategoryActivity extends AppCompatActivity {

    /**
     * Extra key for the chosen category's name resource ID, which DeviceCategory.getCategory maps
     * back to a category.
     */
    public static final String CATEGORY = "Category";

    private static final int REQUEST_CODE = 1;
    private List<DeviceCategory> categoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_device_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if( null != actionBar ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // getExtras() must be non-null. A missing FLOW key reads as 0, which counts as a
            // non-sign-up flow; in sign-up the indicator is set to a transparent color so no arrow
            // shows.
            if(SearchingDeviceFlow.SIGN_UP.getValue() != getIntent().getExtras().getInt("FLOW"))
                actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            else
                actionBar.setHomeAsUpIndicator(R.color.caldroid_transparent);

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.OTHERS_SELECT_DEVICE_MSG);
        }

        /* Now, we use Mercury only */
        categoryList.add(DeviceCategory.MERCURY);

        // The adapter is built from categoryList, so a clicked position indexes categoryList
        // directly.
        DeviceCategoryAdapter adapter = new DeviceCategoryAdapter(this, categoryList);
        ListView listView = (ListView)findViewById(R.id.searchingDeviceCategoryListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchingDeviceCategoryActivity.this, SearchingDeviceActivity.class);
                intent.putExtra(CATEGORY, categoryList.get(position).getNameId());
                // FLOW is forwarded so the search screen runs in the same flow.
                intent.putExtra("FLOW", getIntent().getExtras().getInt("FLOW"));
                startActivityForResult(intent, REQUEST_CODE);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        // In the sign-up flow back does nothing, including from the up button, so this screen
        // closes only after a result returns from the search screen.
        if(SearchingDeviceFlow.SIGN_UP.getValue() != getIntent().getExtras().getInt("FLOW")) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        // The shared FeatureManager gets the application context before
                        // addDeviceFeature is called on it.
                        FeatureManager featureManager = FeatureManager.getInstance();
                        featureManager.setApplicationContext(getApplicationContext());

                        // Add device feature after search succeed
                        featureManager.addDeviceFeature();
                        int flow = getIntent().getExtras().getInt("FLOW");
                        // Only in the sign-up flow does a successful search go on to the profile
                        // screen, marked with FromLogin set to true.
                        if (SearchingDeviceFlow.SIGN_UP.getValue() == flow) {
                            Intent intent = new Intent();
                            intent.setClass(this, ProfileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FromLogin", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
                break;

                default:
                break;
        }

        // Runs for every result, including cancellation and other request codes: the result code
        // and data are passed back unchanged and this screen closes.
        setResult(resultCode, data);
        finish();
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
