/*
 * Screen behind the drawer's more entry. It inflates its own layout into the base activity's
 * content area, fills a list with the feature manager's more-feature entries, and opens the chosen
 * feature's activity through reflection. While resumed it listens for two broadcast actions and
 * refreshes the list when either arrives. Back closes an open drawer first and otherwise leaves
 * for the dashboard. onCreate must inflate the content before building the list, and onResume
 * depends on the adapter set there.
 */
package com.quanotra.mih.Controllers.Others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotra.mih.Controllers.NavigationActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceFlow;
import com.quanotra.mih.Models.Feature;
import com.quanotra.mih.Models.FeatureAdapter;
import com.quanotra.mih.Models.FeatureManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

import java.util.ArrayList;

public class OthersActivity extends NavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
		// Marks the more entry as the checked drawer item for this screen.
		MenuItem m = nv.getMenu().findItem(R.id.nav_more);
		m.setCheckable(true);
		m.setChecked(true);

		setFuncTitle(R.string.COMMON_OTHERS);
		
		// Must run before prepareMoreMenu, because the list view lives in the inflated layout.
		loadContent();

		prepareMoreMenu();
	}

	@Override
	public void onBackPressed() {
		Log.i(getClass().getSimpleName(), "onBackPressed");

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
		else {
			// This is 'Others' activity; onBackPressed will get back to Dashboard function.
			finish();
			// finish runs first so this screen is dropped, then the base class opens the dashboard
			// function.
			super.startFunction(R.id.nav_dashboard);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Paired with the registration in onResume, so the receiver is registered only while the
		// screen is resumed.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
		// Re-applied on every resume, not only in onCreate.
		nv.setCheckedItem(R.id.nav_more);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mio.mih.BleHelper.MESSAGE");
		filter.addAction("com.mio.mih.SearchingDeviceActivity.MESSAGE");
		registerReceiver(broadcastReceiver, filter);

		// Refreshing on resume covers any broadcasts that were sent while the receiver was
		// unregistered.
		updateListDisplay();
	}

	/**
	 * Created as a field initializer, so the same receiver instance is registered and unregistered
	 * across every pause and resume cycle.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.mio.mih.BleHelper.MESSAGE") ||
					action.equals("com.mio.mih.SearchingDeviceActivity.MESSAGE")) //device name of some modes may need update
			{
				updateListDisplay();
			}
		}
	};

	private void updateListDisplay() {
		ViewGroup layoutContent = (ViewGroup)findViewById(R.id.layout_nav_contnet);
		ListView listView = (ListView)layoutContent.findViewById(R.id.morefunclist);

		// Relies on prepareMoreMenu having set a FeatureAdapter in onCreate. It only notifies the
		// adapter and does not reload the feature list.
		FeatureAdapter adapter = (FeatureAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	private void prepareMoreMenu(){

		FeatureManager featureManager = FeatureManager.getInstance();
		ArrayList<Feature> featureList = featureManager.getMoreFeatureList();

		ViewGroup layoutContent = (ViewGroup)findViewById(R.id.layout_nav_contnet);
		ListView listView = (ListView)layoutContent.findViewById(R.id.morefunclist);

		FeatureAdapter adapter = new FeatureAdapter(getApplicationContext(), featureList);
		// When the list view is absent, no adapter or click handler is set and the feature manager
		// is not given the adapter.
		if(listView != null)
		{
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Items come from the adapter, so each one is a Feature from the more-feature
					// list.
					Feature feature = (Feature) parent.getItemAtPosition(position);

					// The MiviaRun feature is only started while the device is connected
					String featureName= FeatureManager.getInstance().getFeatureTitleText(feature.classname);
					// The match is a substring test of the feature's title against the device name
					// string.
					if (featureName != null && featureName.contains(getString(R.string.COMMON_DEVICE_NAME_MIVIA_RUN))) {
						Log.i(getClass().getSimpleName(), "click on " + getString(R.string.COMMON_DEVICE_NAME_MIVIA_RUN));
						if ( BleHelper.getInstance().isDeviceConnected() ) // still connected: start the function; otherwise request the abnormal disconnect hint.
							startFunction(feature.classname);
						else
							BleHelper.needShowAbnormalHint = true;
					}
					else
						startFunction(feature.classname);
				}

			});

			// The feature manager keeps this adapter alongside the list it supplied.
			featureManager.setMoreMenuAdapter(adapter);
		}
	}

	// Load and add back activity_others content to the white area under toolbar
	protected void loadContent() {
		ViewGroup insertpoint = (ViewGroup) findViewById(R.id.layout_nav_contnet);
		// Inflated without a parent, so full-size layout params are supplied when it is added.
		View layout = getLayoutInflater().inflate(R.layout.activity_others, null);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		insertpoint.addView(layout, param);
	}

	// Start the class by "String classname"
	protected void startFunction(String classname) {

		FeatureManager featureManager = FeatureManager.getInstance();

		// The full class name is the package resource, a dot, then the name the feature manager
		// maps classname to. For example, package p and mapped name Q.R give p.Q.R.
		String pkgStr = getResources().getString(R.string.PackageName) + ".";
		String ActivityName = featureManager.getActivityClassName(classname);
        String fullClassName = pkgStr + ActivityName;
        try {
                Class<?> newclas = Class.forName(fullClassName);
                Intent intent = new Intent();
                intent.setClass(this, newclas);
                // The device search reads its flow; from this menu it is the normal one.
                intent.putExtra("FLOW", SearchingDeviceFlow.NORMAL.getValue());
				startActivity(intent);
				// The slide animation plays for every feature started here.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } catch (ClassNotFoundException e) {
                // If the mapped class is not found, this only logs and no screen opens.
                Log.e("MiH", "Class not available");
        }
    }
}
