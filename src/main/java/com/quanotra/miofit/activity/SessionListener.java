/*
 * Wraps each decoded session message in a MioSessionMesg and converts it to SessionData. It adds
 * that one instance to the ActivitySummary's data or the Activity's data, depending on which
 * constructor built the listener. The unset target stays null and is skipped.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.MioSessionMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;

public class SessionListener implements SessionMesgListener {
    Activity activity;
    ActivitySummary activitySummary;

    SessionListener(Activity activity) {
        this.activity = activity;
    }

    SessionListener(ActivitySummary activitySummary) {
        this.activitySummary = activitySummary;
    }

    @Override
    public void onMesg(SessionMesg mesg) {
        SessionData sessionData = new SessionData(new MioSessionMesg(mesg));
        if (this.activitySummary != null) {
            ActivitySummaryData activitySummaryData = this.activitySummary.getActivitySummaryData();
            activitySummaryData.addSession(sessionData);
        }

        if (this.activity != null) {
            ActivityData activityData = this.activity.getActivityData();
            activityData.addSession(sessionData);
        }
    }
}
