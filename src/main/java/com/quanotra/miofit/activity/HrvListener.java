/*
 * Receives each decoded HRV message and hands it to the bound Activity's data, which parses it in
 * fromMessage.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.HrvMesg;
import com.garmin.fit.HrvMesgListener;

public class HrvListener implements HrvMesgListener {
    Activity activity;

    HrvListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMesg(HrvMesg mesg) {
        ActivityData activityData = this.activity.getActivityData();
        activityData.fromMessage(mesg);
    }
}
