/*
 * Immutable, serializable snapshot of accumulated distance, steps, active period and two calorie
 * counters, filled by the versioned decoders.
 */
package com.quanotra.ble.mercury.Instantaneous;

import java.io.Serializable;

public class InstantaneousData implements Serializable{
    private static final long serialVersionUID = 7921977142281138632L;
    public final long accumulatedDistance;
    public final long accumulateSteps;
    public final long activePeriod;
    public final int accumulatedCalories;
    public final int accumulatedCaloriesFromActive;

    /**
     * Arguments map in order: acc to distance, stp to steps, act to active period, cal to
     * calories, and calbase to accumulatedCaloriesFromActive.
     */
    public InstantaneousData(final long acc, final long stp, final long act, final int cal,
                             final int calbase) {

        accumulatedDistance = acc;
        accumulateSteps = stp;
        activePeriod = act;
        accumulatedCalories = cal;
        accumulatedCaloriesFromActive = calbase;
    }

    @Override
    public String toString() {
        // Output is the simple class name followed by braces listing each field, such as
        // InstantaneousData{ accumulated distance=10, steps=20, and so on.
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{")
          .append(" accumulated distance=").append(accumulatedDistance)
          .append(", steps=").append(accumulateSteps)
          .append(", activePeriod=").append(activePeriod)
          .append(", calories =").append(accumulatedCalories)
          .append(", CaloriesFromBasalMetabolicRate =").append(accumulatedCaloriesFromActive)
          .append(" }");

        return sb.toString();
    }

}
