/*
 * Turns each decoded monitoring message into one MonitorRawData and appends it to the owning
 * Monitoring's data, so the list keeps decode order.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.MonitoringMesg;
import com.garmin.fit.MonitoringMesgListener;

public class MonitoringListener implements MonitoringMesgListener {
    Monitoring monitoring;

    MonitoringListener(Monitoring monitoring) {
        this.monitoring = monitoring;
    }


    @Override
    public void onMesg(MonitoringMesg mesg) {
        MonitorRawData monitorRawData = new MonitorRawData(mesg);
        monitoring.getMonitoringData().rawDataList.add(monitorRawData);
    }
}
