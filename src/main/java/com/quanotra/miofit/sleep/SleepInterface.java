/*
 * Get and replace the SleepData that a sleep file decodes into and encodes from.
 */
package com.quanotra.miofit.sleep;

public interface SleepInterface {
    SleepData getSleepData();
    void setSleepData(SleepData sd);
}
