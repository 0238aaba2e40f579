/*
 * Wraps one WorkoutStepData with factories for the default work, rest, warm-up and cool-down
 * steps. It also has helpers that turn the step's duration into seconds or display text. TIME
 * durations are stored in milliseconds, as the factory values show. A step built from existing
 * WorkoutStepData shares that object, while the copy constructor and copyWorkoutStep build new
 * data.
 */
package com.quanotra.mih.Models.IntervalTraining;

import com.garmin.fit.WorkoutStepMesg;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;
import com.quanotra.miofit.workout.WorkoutStepData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The only state is the wrapped WorkoutStepData, and every getter and setter reads or writes it
 * directly.
 */
public class WorkoutStep implements Serializable {
    private WorkoutStepData workoutStepData;

    /**
     * Returns a 5-minute ACTIVE step at messageIndex and a 1-minute REST step at the next index,
     * both with repeat 1 and heart-rate targets. WorkoutSet(int) uses this pair.
     */
    static List<WorkoutStep> createDefaultSets(int messageIndex) {
        List<WorkoutStep> sets = new ArrayList<>();

        // workout
        WorkoutStep workoutStep = new WorkoutStep(messageIndex);
        workoutStep.setDurationType(DurationType.TIME);
        workoutStep.setDurationValue(5 * 60 * 1000L); // (5 min)
        workoutStep.setTargetType(TargetType.HEART_RATE);
        workoutStep.setTargetValue(3);
        workoutStep.setIntensity(Intensity.ACTIVE);
        workoutStep.setRepeat(1);
        sets.add(workoutStep);

        // rest
        WorkoutStep restStep = new WorkoutStep(messageIndex + 1);
        restStep.setDurationType(DurationType.TIME);
        restStep.setDurationValue(1 * 60 * 1000L); // (1 min)
        restStep.setTargetType(TargetType.HEART_RATE);
        restStep.setTargetValue(1);
        restStep.setIntensity(Intensity.REST);
        restStep.setRepeat(1);
        sets.add(restStep);

        return sets;
    }

    static WorkoutStep copyWorkoutStep(int messageIndex, WorkoutStep srcStep) {
        // Copies duration, target and intensity but not customTargetValueLow or
        // customTargetValueHigh, and sets repeat to 1 whatever the source had.
        WorkoutStep step = new WorkoutStep(messageIndex);
        step.setDurationType(srcStep.getDurationType());
        step.setDurationValue(srcStep.getDurationValue());
        step.setTargetType(srcStep.getTargetType());
        step.setTargetValue(srcStep.getTargetValue());
        step.setIntensity(srcStep.getIntensity());
        step.setRepeat(1);

        return step;
    }

    public static WorkoutStep createWarmUpStep(int messageIndex) {
        WorkoutStep workoutStep = new WorkoutStep(messageIndex);
        workoutStep.setDurationType(DurationType.TIME);
        workoutStep.setDurationValue(10 * 60 * 1000L); // (10 min)
        workoutStep.setTargetType(TargetType.HEART_RATE);
        workoutStep.setTargetValue(1);
        workoutStep.setIntensity(Intensity.WARMUP);
        workoutStep.setRepeat(1);

        return workoutStep;
    }

    public static WorkoutStep createCoolDownStep(int messageIndex) {
        WorkoutStep workoutStep = new WorkoutStep(messageIndex);
        workoutStep.setDurationType(DurationType.TIME);
        workoutStep.setDurationValue(10 * 60 * 1000L); // (10 min)
        workoutStep.setTargetType(TargetType.HEART_RATE);
        workoutStep.setTargetValue(1);
        workoutStep.setIntensity(Intensity.COOLDOWN);
        workoutStep.setRepeat(1);

        return workoutStep;
    }

    private WorkoutStep(int messageIndex) {
        // Every field except messageIndex keeps its WorkoutStepData default, and the factories
        // fill in the rest.
        workoutStepData = new WorkoutStepData();
        workoutStepData.messageIndex = messageIndex;
    }

    WorkoutStep(WorkoutStep item) {
        // Deep copy field by field, including the custom target bounds, so the new step can be
        // edited without touching the source.
        workoutStepData = new WorkoutStepData();
        workoutStepData.messageIndex = item.workoutStepData.messageIndex;
        workoutStepData.durationType = item.workoutStepData.durationType;
        workoutStepData.durationValue = item.workoutStepData.durationValue;
        workoutStepData.targetType = item.workoutStepData.targetType;
        workoutStepData.targetValue = item.workoutStepData.targetValue;
        workoutStepData.customTargetValueLow = item.workoutStepData.customTargetValueLow;
        workoutStepData.customTargetValueHigh = item.workoutStepData.customTargetValueHigh;
        workoutStepData.repeat = item.workoutStepData.repeat;
        workoutStepData.intensity = item.workoutStepData.intensity;
    }

    WorkoutStep(WorkoutStepData workoutStepData) {
        // No copy is made, so edits through this step change the caller's WorkoutStepData.
        // getWorkoutStepData hands back that same object, which lets IntervalTrainingCase remove
        // it from the original list.
        this.workoutStepData = workoutStepData;
    }

    WorkoutStepMesg toFitWorkoutStepMessage(int messageIndex) {
        // A copy of the step's data is used, so only the message's index differs from this step.
        WorkoutStepData stepData = new WorkoutStep(this).getWorkoutStepData();
        stepData.messageIndex = messageIndex;
        return stepData.toWorkoutStepMesg();
    }

    WorkoutStepData getWorkoutStepData() {
        return workoutStepData;
    }

    public Intensity getIntensity() {
        return workoutStepData.intensity;
    }

    long getDurationValueInSec() {
        // TIME and every other type except DISTANCE divide by 1000, e.g. 90500 gives 90. DISTANCE
        // is multiplied by 36 and then divided by 100 twice, e.g. 500000 gives 18000000, then
        // 180000, then 1800.
        long result = workoutStepData.durationValue;
        if (workoutStepData.durationType == DurationType.DISTANCE) {
            result = result * 36 / 100 / 100;
        } else {
            result /= 1000;
        }

        return result;
    }

    public DurationType getDurationType() {
        return workoutStepData.durationType;
    }

    private long getDurationValue() {
        return workoutStepData.durationValue;
    }

    private long toImperial(long distanceInMeter) {
        String mileString = String.valueOf(UnitFormatConverter.getMileFromKilometer(distanceInMeter));
        BigDecimal decimal = new BigDecimal(mileString);

        // round half up to the nearest thousand
        Double result = decimal.setScale(-3, BigDecimal.ROUND_HALF_UP).doubleValue();

        return result.longValue();
    }

    public String getDurationString(int unitType) {
        // TIME is shown as minutes and seconds with a colon, and every other type uses the dotted
        // format.
        String CONST_FORMAT = this.getDurationType() == DurationType.TIME
                                ? "%02d:%02d"
                                : "%02d.%02d";

        int unit1 = 0;
        int unit2 = 0;
        long durationValue = workoutStepData.durationValue;
        switch (this.getDurationType()) {
            case TIME:
                // Example: 330000 ms becomes 330 s, shown as 05:30.
                durationValue /= 1000;
                unit1 = (int) (durationValue / 60);
                unit2 = (int)(durationValue - unit1 * 60);
                break;

            case DISTANCE:
                // unit type 1 is imperial
                if (unitType == 1) {
                    durationValue = toImperial(durationValue);
                }

                // After the division by 100, unit1 holds the thousands and unit2 the next two
                // digits. For example, 523400 becomes 5234 and is shown as 05.23. Imperial values
                // are rounded by toImperial before this step.
                durationValue /= 100;

                unit1 = (int)(durationValue / 1000);
                unit2 = ((int)(durationValue - unit1 * 1000)) / 10;
                break;
        }

        // Types other than TIME and DISTANCE leave both units at 0, giving 00.00.
        return String.format(CONST_FORMAT, unit1, unit2);
    }

    public TargetType getTargetType() {
        return workoutStepData.targetType;
    }

    public long getTargetValue() {
        return workoutStepData.targetValue;
    }

    long getRepeat() {
        return workoutStepData.repeat;
    }

    public void setDurationType(DurationType type) {
        workoutStepData.durationType = type;
    }

    public void setDurationValue(long value) {
        workoutStepData.durationValue = value;
    }

    public void setTargetType(TargetType type) {
        workoutStepData.targetType = type;
    }

    public void setTargetValue(long value) {
        workoutStepData.targetValue = value;
    }

    public void setIntensity(Intensity intensity) {
        workoutStepData.intensity = intensity;
    }

    private void setRepeat(int repeat) {
        workoutStepData.repeat = repeat;
    }
}
