/*
 * Reads and replaces the monitoring data object that a monitoring file holds.
 */
package com.quanotra.miofit.monitoring;

public interface MonitoringInterface {
    MonitoringData getMonitoringData();
    void setMonitoringData(MonitoringData monitoringData);
}
