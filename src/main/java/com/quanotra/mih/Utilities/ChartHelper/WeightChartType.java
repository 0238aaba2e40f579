/*
 * Selects whether a WeightChart draws weight targets or plain BMI data.
 */
package com.quanotra.mih.Utilities.ChartHelper;

public enum WeightChartType {
    WEIGHT,
    BMI,
}
