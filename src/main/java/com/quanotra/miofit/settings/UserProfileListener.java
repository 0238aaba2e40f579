/*
 * Merges each decoded user profile message into the owning Settings' data, wrapping it as a
 * MioUserProfileMesg so Mio-specific fields can be read. Each constructor sets only one of the two
 * targets.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.MioUserProfileMesg;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;
import com.quanotra.miofit.weight.Weight;

public class UserProfileListener implements UserProfileMesgListener {
    Settings settings;
    Weight weight;

    public UserProfileListener(Settings settings) {
        this.settings = settings;
    }

    public UserProfileListener(Weight weight) {
        this.weight = weight;
    }

    @Override
    public void onMesg(UserProfileMesg message) {
        if (settings != null) {
            SettingsData settingsData = settings.getSettingsData();
            settingsData.fromMessage(new MioUserProfileMesg(message));
            // Stores back the same object it just updated.
            settings.setSettingsData(settingsData);
        }

        if (weight != null) {
        }
    }
}
