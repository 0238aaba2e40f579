/*
 * Holds one workout step, built from a decoded step message or filled in directly, and turns it
 * back into a step message. Unset fields start at -1 or INVALID. A repeat count above 1 is not
 * part of the step's own message; createRepeatWorkoutStepMesg builds the separate repeat step that
 * follows it.
 */
package com.quanotra.miofit.workout;

import com.garmin.fit.WktStepDuration;
import com.garmin.fit.WktStepTarget;
import com.garmin.fit.WorkoutStepMesg;
import com.quanotra.miofit.Intensity;

import java.io.Serializable;

public class WorkoutStepData implements Serializable {
    /**
     * Number of times the step block runs; at 1 or less createRepeatWorkoutStepMesg builds no
     * repeat step.
     */
    public long repeat = 1;
    public int messageIndex = -1;
    public DurationType durationType = DurationType.INVALID;
    public long durationValue = -1L;
    public TargetType targetType = TargetType.INVALID;
    public long targetValue = -1L;
    public long customTargetValueLow = -1L;
    public long customTargetValueHigh = -1L;
    public Intensity intensity = Intensity.INVALID;

    public WorkoutStepData() {
    }

    public WorkoutStepData(WorkoutStepMesg mesg) {
        Integer value1 = mesg.getMessageIndex();
        if (value1 != null) {
            messageIndex = value1;
        }

        durationType = DurationType.getByFitWktStepDuration(mesg.getDurationType());
        Long value2 = mesg.getDurationValue();
        if (value2 != null) {
            durationValue = value2;
        }

        targetType = TargetType.getByValueFitWktStepTarget(mesg.getTargetType());
        value2 = mesg.getTargetValue();
        if (value2 != null) {
            targetValue = value2;
        }
        value2 = mesg.getCustomTargetValueLow();
        if (value2 != null) {
            customTargetValueLow = value2;
        }
        value2 = mesg.getCustomTargetValueHigh();
        if (value2 != null) {
            customTargetValueHigh = value2;
        }

        // Intensity is read as its raw field code and mapped through Intensity.getByValue; an
        // absent field gives INVALID.
        Short intensityCode = mesg.getFieldShortValue(WorkoutStepMesg.IntensityFieldNum);
        intensity = (intensityCode == null) ? Intensity.INVALID : Intensity.getByValue(intensityCode);
    }

    public WorkoutStepMesg toWorkoutStepMesg() {
        WorkoutStepMesg mesg = new WorkoutStepMesg();

        // Each range check resets this object's field as well, so a messageIndex of 70000 becomes
        // -1 here and stays -1; the duration and target checks below do the same above the 32-bit
        // unsigned maximum.
        if (messageIndex > 65535) {
            messageIndex = -1;
        }
        mesg.setMessageIndex(messageIndex);
        mesg.setDurationType(durationType.toFitDuration());
        if (durationValue > 4294967295L) {
            durationValue = -1;
        }
        mesg.setDurationValue(durationValue);
        mesg.setTargetType(targetType.toFitTarget());
        if (targetValue > 4294967295L) {
            targetValue = -1;
        }
        mesg.setTargetValue(targetValue);
        if (customTargetValueLow > 4294967295L) {
            customTargetValueLow = -1;
        }
        mesg.setCustomTargetValueLow(customTargetValueLow);
        if (customTargetValueHigh > 4294967295L) {
            customTargetValueHigh = -1;
        }
        mesg.setCustomTargetValueHigh(customTargetValueHigh);
        mesg.setFieldValue(WorkoutStepMesg.IntensityFieldNum, intensity.getValue());

        return mesg;
    }

    /**
     * Returns null when repeat is 1 or less. Otherwise the step loops back to messageIndexStart
     * through its duration value and carries the count as its target value: start 2 with repeat 3
     * gives duration value 2 and target value 3.
     */
    public WorkoutStepMesg createRepeatWorkoutStepMesg(long messageIndexStart, int messageIndexRepeat) {
        WorkoutStepMesg repeatStep = null;

        if (repeat > 1) {
            repeatStep = new WorkoutStepMesg();
            repeatStep.setMessageIndex(messageIndexRepeat);
            repeatStep.setDurationType(WktStepDuration.REPEAT_UNTIL_STEPS_CMPLT);
            repeatStep.setDurationValue(messageIndexStart);
            repeatStep.setTargetType(WktStepTarget.OPEN);
            repeatStep.setTargetValue(repeat);
            repeatStep.setIntensity(Intensity.ACTIVE.toFitIntensity());
        }

        return repeatStep;
    }
}
