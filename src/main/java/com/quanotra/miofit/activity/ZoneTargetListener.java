/*
 * Forwards each decoded zones-target message to the bound Activity's data, which reads it in
 * fromMessage; no local data object is built here.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.ZonesTargetMesg;
import com.garmin.fit.ZonesTargetMesgListener;

public class ZoneTargetListener implements ZonesTargetMesgListener {
    Activity activity;

    ZoneTargetListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMesg(ZonesTargetMesg mesg) {
        ActivityData activityData = this.activity.getActivityData();
        activityData.fromMessage(mesg);
    }
}
