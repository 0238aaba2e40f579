/*
 * Builds a LengthData from each decoded length message and passes it to the bound Activity through
 * addLength.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.LengthMesg;
import com.garmin.fit.LengthMesgListener;

public class LengthListener implements LengthMesgListener {
    Activity activity;

    LengthListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMesg(LengthMesg mesg) {
        LengthData lengthData = new LengthData(mesg);
        this.activity.addLength(lengthData);
    }
}
