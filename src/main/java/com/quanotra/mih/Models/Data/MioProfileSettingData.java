/*
 * Plain holder for the profile, with the defaults a new profile starts from.
 */
package com.quanotra.mih.Models.Data;

import com.quanotra.miofit.Bool;

/**
 * The user's profile as SettingManager keeps it beside settings.fit. A new profile holds the same
 * values as a new settings file (SettingsData).
 */
public class MioProfileSettingData {
    public String  firstname = "";
    public String  lastname = "";
    public int     birthYear = 1989;
    /**
     * 0 male, 1 female.
     */
    public int     gender = 0;
    /**
     * Metres.
     */
    public float   height = 1.70f;
    /**
     * Kilograms.
     */
    public float   weight = 66.6f;
    /**
     * 0 metric, 1 statute.
     */
    public int     unitType = 0;
    public int     activityClass = -1;
    public int     maxHeartRate = 222;
    /**
     * True while maxHeartRate is the one worked out from the age (220 - age).
     */
    public boolean isDefaultMHR = false;
    /**
     * Lower limits of the heart rate zones, in percent of maxHeartRate.
     */
    public int     heartRateZone1 = 50;
    public int     heartRateZone2 = 60;
    public int     heartRateZone3 = 70;
    public int     heartRateZone4 = 80;
    public int     heartRateZone5 = 90;
    public Bool    isPrivate = Bool.TRUE;
}
