/*
 * Passes each decoded HRM profile message to the owning Settings' current data, which updates its
 * enabled and HRV-logging flags in place.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.HrmProfileMesg;
import com.garmin.fit.HrmProfileMesgListener;

public class HrmProfileListener implements HrmProfileMesgListener {
    Settings settings;

    HrmProfileListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onMesg(HrmProfileMesg message) {
        SettingsData settingsData = settings.getSettingsData();
        settingsData.fromMessage(message);
    }
}
