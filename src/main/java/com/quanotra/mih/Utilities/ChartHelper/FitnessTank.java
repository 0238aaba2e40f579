/*
 * Wraps a WaterTank and three text views inside a RelativeLayout, passing a fill ratio and text
 * values through to them.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.R;

public class FitnessTank {
    private RelativeLayout tankLayout;
    private WaterTank tank;
    private LinearLayout contextLayout; // mapping with tank
    private TextView subjectView;
    private TextView indicatorView;
    private TextView unitView;

    public FitnessTank(View parent) {
        tankLayout = (RelativeLayout) parent;
        tank = (WaterTank) tankLayout.findViewById(R.id.waterTank);
        contextLayout = (LinearLayout) tankLayout.findViewById(R.id.tankContext);

        // The text views are searched for only inside tankContext. The setters check each one for
        // null, so a missing view is skipped.
        subjectView = (TextView) contextLayout.findViewById(R.id.subject);
        indicatorView = (TextView) contextLayout.findViewById(R.id.fitnessIndicator);
        unitView = (TextView) contextLayout.findViewById(R.id.fitnessUnit);
    }

    /**
     * Ratios outside 0–1 are ignored and the previous fill level stays. NaN fails both
     * comparisons, so it is ignored too.
     */
    public void setFilledWaterRatio(float ratio) {
        if (ratio >= 0 && ratio <= 1)
            tank.setFilledWaterRatio(ratio);
    }

    public void setSubject(String subject) {
        if (subjectView != null)
            subjectView.setText(subject);
    }

    public void setFitnessIndicator(String indicator) {
        if (indicatorView != null)
            indicatorView.setText(indicator);
    }

    public void setFitnessUnit(String unit) {
        if (unitView != null)
            unitView.setText(unit);
    }
}
