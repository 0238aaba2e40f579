/*
 * Models an interval workout as optional warm-up and cool-down steps around a list of repeated
 * sets. When built from WorkoutData, it pulls the warm-up and cool-down steps out of the step list
 * and lets WorkoutCase.init group the remaining steps into sets. toWorkoutData flattens the sets
 * through the parent, then places the warm-up and cool-down and renumbers the steps. The
 * WorkoutData passed in is kept and mutated.
 */
package com.quanotra.mih.Models.IntervalTraining;

import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.WorkoutData;
import com.quanotra.miofit.workout.WorkoutStepData;

import java.io.Serializable;

public class IntervalTrainingCase extends WorkoutCase implements Serializable {
    private boolean enableWarmUp;
    private boolean enableCoolDown;
    private WorkoutStep warmUpStep;
    private WorkoutStep coolDownStep;

    public IntervalTrainingCase(String title) {
        super(title);

        // A new case gets fresh warm-up and cool-down steps at indexes 0 and 1, both enabled,
        // while the parent starts with no sets.
        int messageIndex = 0;
        warmUpStep = WorkoutStep.createWarmUpStep(messageIndex);
        coolDownStep = WorkoutStep.createCoolDownStep(messageIndex + 1);

        enableWarmUp = true;
        enableCoolDown = true;
    }

    public IntervalTrainingCase(String title, IntervalTrainingCase item) {
        super(title, item);

        // Both copied steps take the source's getLastMessageIndex as their index, and a null step
        // in the source stays null here.
        if (item.warmUpStep != null) {
            warmUpStep = WorkoutStep.copyWorkoutStep(item.getLastMessageIndex(), item.warmUpStep);
        }

        if (item.coolDownStep != null) {
            coolDownStep = WorkoutStep.copyWorkoutStep(item.getLastMessageIndex(), item.coolDownStep);
        }

        enableWarmUp = item.enableWarmUp;
        enableCoolDown = item.enableCoolDown;
    }

    public IntervalTrainingCase(WorkoutData workoutData) {
        super(workoutData.name);
        enableWarmUp = false;
        enableCoolDown = false;

        // If several steps share an intensity, the last one wins. WARMUP and COOLDOWN enable the
        // matching step, while the _TEMP variants store the step but leave it disabled.
        for (WorkoutStepData workoutStepData: workoutData.stepList) {
            if (workoutStepData.intensity == Intensity.WARMUP) {
                warmUpStep = new WorkoutStep(workoutStepData);
                enableWarmUp = true;
            }
            if (workoutStepData.intensity == Intensity.WARMUP_TEMP) {
                warmUpStep = new WorkoutStep(workoutStepData);
            }
            if (workoutStepData.intensity == Intensity.COOLDOWN) {
                coolDownStep = new WorkoutStep(workoutStepData);
                enableCoolDown = true;
            }
            if (workoutStepData.intensity == Intensity.COOLDOWN_TEMP) {
                coolDownStep = new WorkoutStep(workoutStepData);
            }
        }

        if (warmUpStep != null) {
            workoutData.stepList.remove(warmUpStep.getWorkoutStepData());
        }

        if (coolDownStep != null) {
            workoutData.stepList.remove(coolDownStep.getWorkoutStepData());
        }

        init(workoutData);
    }

    public boolean isEnableWarmUp() {
        return enableWarmUp;
    }

    public boolean isEnableCoolDown() {
        return enableCoolDown;
    }

    public WorkoutStep getWarUpStep() {
        return warmUpStep;
    }

    public WorkoutStep getCoolDownStep() {
        return coolDownStep;
    }

    public void setEnableWarmUp(boolean enableWarmUp) {
        this.enableWarmUp = enableWarmUp;
    }

    public void setEnableCoolDown(boolean enableCoolDown) {
        this.enableCoolDown = enableCoolDown;
    }

    public void setWarmUpStep(WorkoutStep warmUpStep) {
        this.warmUpStep = warmUpStep;
    }

    public void setCoolDownStep(WorkoutStep colDownStep) {
        this.coolDownStep = colDownStep;
    }

    public int addNewWorkoutSet(WorkoutSet newWorkoutSet) {
        // The set is copied, and the return value is its position in sets. sortMessageIndex
        // renumbers only the step data already in workoutData, so the new steps get numbers on the
        // next toWorkoutData.
        WorkoutSet newSet = new WorkoutSet(newWorkoutSet);
        sets.add(newSet);
        sortMessageIndex();

        return sets.size() - 1;
    }

    public WorkoutSet getWorkoutSet(final int index) {
        return sets.get(index);
    }

    @Override
    public WorkoutData toWorkoutData() {
        // The parent rebuilds stepList from the sets, so the order below matters. An enabled
        // warm-up goes first and a disabled one goes after the sets. The cool-down is appended
        // last whatever enableCoolDown says.
        super.toWorkoutData();

        if (warmUpStep != null) {
            if (enableWarmUp) {
                workoutData.stepList.add(0, warmUpStep.getWorkoutStepData());
            } else {
                workoutData.stepList.add(workoutData.stepList.size(), warmUpStep.getWorkoutStepData());
            }
        }

        if (coolDownStep != null) {
            workoutData.stepList.add(workoutData.stepList.size(), coolDownStep.getWorkoutStepData());
        }

        // update messageIndex
        sortMessageIndex();

        // update numValidSteps
        int lastStepIndex = workoutData.stepList.size() - 1;
        // Example: an enabled warm-up, one work/rest set repeated 4 times and a cool-down get
        // indexes 0, 1, 2 and 4, so numValidSteps is 5. An empty list leaves numValidSteps
        // unchanged.
        if (lastStepIndex >= 0) {
            WorkoutStepData workoutStepData = workoutData.stepList.get(lastStepIndex);
            workoutData.numValidSteps = workoutStepData.messageIndex + 1;
        }

        return workoutData;
    }
}
