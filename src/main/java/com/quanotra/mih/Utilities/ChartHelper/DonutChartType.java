/*
 * Kinds of donut gauge. DonutChart uses them to choose the icon and the lower caption.
 */
package com.quanotra.mih.Utilities.ChartHelper;

public enum DonutChartType {
    STEP,
    HEART_RATE,
    FIT,
    SLEEP,
    TRAINING_EFFECT
}
