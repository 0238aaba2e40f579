/*
 * Passes each decoded zones target message to the owning Settings' current data. That data updates
 * its max and threshold heart rates and calculation type in place.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.ZonesTargetMesg;
import com.garmin.fit.ZonesTargetMesgListener;

public class ZoneTargetListener implements ZonesTargetMesgListener {
    Settings settings;

    public ZoneTargetListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onMesg(ZonesTargetMesg message) {
        SettingsData settingsData = settings.getSettingsData();
        settingsData.fromMessage(message);
    }
}
