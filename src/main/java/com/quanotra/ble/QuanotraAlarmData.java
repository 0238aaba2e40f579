/*
 * Holds one alarm setting as public mutable fields: hour, minute and an enabled flag.
 */
package com.quanotra.ble;

public class QuanotraAlarmData
{
    public int mHr;
    public int mMin;
    public boolean mIsEnable;

    public QuanotraAlarmData(int iHr, int iMin, boolean bIsEnable)
    {
        mHr = iHr;
        mMin = iMin;
        mIsEnable = bIsEnable;
    }
}
