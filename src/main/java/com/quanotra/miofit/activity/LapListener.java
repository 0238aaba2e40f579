/*
 * Turns each lap message into a LapData and appends it to the temporary lap list of the target the
 * listener was built for: an ActivitySummary's data or an Activity's data. Each constructor sets
 * only one target, so the other stays null and is skipped.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;

public class LapListener implements LapMesgListener {
    Activity activity;
    ActivitySummary activitySummary;

    LapListener(Activity activity) {
        this.activity = activity;
    }

    LapListener(ActivitySummary activitySummary) {
        this.activitySummary = activitySummary;
    }

    @Override
    public void onMesg(LapMesg mesg) {
        LapData lapData = new LapData(mesg);

        if (this.activitySummary != null) {
            ActivitySummaryData activitySummaryData = this.activitySummary.getActivitySummaryData();
            activitySummaryData.addLapToTempList(lapData);
        }

        if (this.activity != null) {
            ActivityData activityData = this.activity.getActivityData();
            activityData.addLapToTempList(lapData);
        }
    }
}
