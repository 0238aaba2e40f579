/*
 * Receives each decoded monitoring info message and wraps it as a MioMonitoringInfoMesg so the
 * Mio-specific fields can be read. It then merges the result in place into the owning Monitoring's
 * current data.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.MioMonitoringInfoMesg;
import com.garmin.fit.MonitoringInfoMesg;
import com.garmin.fit.MonitoringInfoMesgListener;

public class MonitoringInfoListener implements MonitoringInfoMesgListener {
    Monitoring monitoring;

    MonitoringInfoListener(Monitoring monitoring) {
        this.monitoring = monitoring;
    }

    @Override
    public void onMesg(MonitoringInfoMesg message) {
        MonitoringData monitoringData = monitoring.getMonitoringData();
        monitoringData.fromMessage(new MioMonitoringInfoMesg(message));
    }
}
