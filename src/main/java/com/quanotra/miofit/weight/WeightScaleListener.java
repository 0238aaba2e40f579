/*
 * Wraps each decoded weight scale message as a MioWeightScaleMesg, which the WeightScaleData
 * constructor requires, and adds the resulting reading to the owning Weight's WeightData.
 */
package com.quanotra.miofit.weight;

import com.garmin.fit.MioWeightScaleMesg;
import com.garmin.fit.WeightScaleMesg;
import com.garmin.fit.WeightScaleMesgListener;

public class WeightScaleListener implements WeightScaleMesgListener {
    Weight weight;

    public WeightScaleListener(Weight weight) {
        super();
        this.weight = weight;
    }

    @Override
    public void onMesg(WeightScaleMesg mesg) {
        WeightScaleData ws = new WeightScaleData(new MioWeightScaleMesg(mesg));
        WeightData wd =  weight.getWeightData();
        wd.addWeightScaleData(ws);
    }
}
