/*
 * Receives heart-rate zone messages during a FIT decode and passes each one to fromMessage on
 * whichever target the listener was built for: a Settings object's settings data or an Activity's
 * activity data.
 */
package com.quanotra.miofit;

import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.HrZoneMesgListener;
import com.quanotra.miofit.activity.Activity;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.settings.SettingsData;

public class HeartRateZoneListener implements HrZoneMesgListener {
    Activity activity;
    Settings settings;

    public HeartRateZoneListener(Settings settings) { this.settings = settings; }
    public HeartRateZoneListener(Activity activity) {
        this.activity = activity;
    }

	/**
	 * Each constructor sets only one field, so with them just one branch runs. The null checks
	 * keep the unset target from being touched.
	 */
	public void onMesg(HrZoneMesg mesg) {
        if (settings != null) {
            SettingsData settingsData = settings.getSettingsData();
            settingsData.fromMessage(mesg);
        }
        if (activity != null) {
            ActivityData activityData = activity.getActivityData();
            activityData.fromMessage(mesg);
        }
	}
}
