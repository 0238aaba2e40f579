/*
 * Stores each FIT device-info message as the device info of the given activity's data.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;

public class DeviceInfoListener implements DeviceInfoMesgListener {
    Activity activity;

    public DeviceInfoListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMesg(DeviceInfoMesg mesg)
    {
        if (activity != null) {
            ActivityData activityData = activity.getActivityData();
            DeviceInfoData deviceInfo = new DeviceInfoData(mesg);
            // Each message replaces the previous one, so after decoding only the last device-info
            // message is kept.
            activityData.deviceInfo = deviceInfo;
            activity.setActivityData(activityData);
        }
    }

}
