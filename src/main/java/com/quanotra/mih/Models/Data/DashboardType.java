/*
 * Ties each dashboard to its name string; code that walks the dashboards can stop at
 * DASHBOARD_MAX.
 */
package com.quanotra.mih.Models.Data;

import com.quanotra.mih.R;

/**
 * The dashboards, in their default order; DASHBOARD_MAX marks the end. The ordinal is a
 * dashboard's id in the edit list.
 */
public enum DashboardType {
    DASHBOARD_FITNESS(R.string.DASHBOARD_FITNESS),
    DASHBOARD_SLEEP(R.string.DASHBOARD_SLEEP),
    DASHBOARD_WEIGHT(R.string.DASHBOARD_WEIGHT),
    DASHBOARD_RUNNING(R.string.DASHBOARD_RUNNING),
    /**
     * Its resource id 0 names no string, so it only marks the end.
     */
    DASHBOARD_MAX(0);

    private final int resourceId;

    DashboardType(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The string resource of the dashboard's name.
     */
    public int getResourceId() {
        return resourceId;
    }
}
