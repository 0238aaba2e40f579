/*
 * Names the sleep stages; SLEEP_STATE_MAX has ordinal 3, equal to the number of stages before it.
 */
package com.quanotra.mih.Models.Data;

/**
 * Sleep stages; the ordinal is the column in the sleep charts' stacked bars (deep, light, awake).
 */
public enum SleepState {
    SLEEP_STATE_DEEP,
    SLEEP_STATE_LIGHT,
    SLEEP_STATE_AWAKE,
    SLEEP_STATE_MAX
}
