/*
 * Get and replace the WeightData that a weight file decodes into and encodes from.
 */
package com.quanotra.miofit.weight;

public interface WeightInterface {
    WeightData getWeightData();
    void setWeightData(WeightData wd);
}
