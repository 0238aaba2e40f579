/*
 * Receives decoded FIT sport messages and copies each one into the data of the owner it was built
 * for, either a Settings or an Activity.
 */
package com.quanotra.miofit;

import com.garmin.fit.SportMesg;
import com.garmin.fit.SportMesgListener;
import com.quanotra.miofit.activity.Activity;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.settings.SettingsData;

public class SportListener implements SportMesgListener {
	Settings settings;
	Activity activity;

	/**
	 * Each constructor sets only one owner and leaves the other null, so onMesg updates just that
	 * one.
	 */
	public SportListener(Settings settings) {
		this.settings = settings;
	}

	public SportListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onMesg(SportMesg mesg) {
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
