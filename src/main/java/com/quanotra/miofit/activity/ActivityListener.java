/*
 * Copies each FIT activity message into the target this listener was built for: an Activity's data
 * or an ActivitySummary's data. Each constructor sets only one target, so only one branch of
 * onMesg runs for an instance.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;

public class ActivityListener implements ActivityMesgListener {
    Activity        activity;
    ActivitySummary activitySummary;

    ActivityListener(Activity activity)
    {
        this.activity = activity;
    }

    ActivityListener(ActivitySummary activitySummary)
    {
        this.activitySummary = activitySummary;
    }

    @Override
    public void onMesg(ActivityMesg mesg)
    {
        // The data object is fetched, filled in place by fromMessage, then passed back through the
        // setter.
        if (activity != null) {
            ActivityData activityData = activity.getActivityData();
            activityData.fromMessage(mesg);
            activity.setActivityData(activityData);
        }

        if (activitySummary != null) {
            ActivitySummaryData activitySummaryData = activitySummary.getActivitySummaryData();
            activitySummaryData.fromMessage(mesg);
            activitySummary.setActivitySummaryData(activitySummaryData);
        }
    }
}
