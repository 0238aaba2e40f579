package com.quanotra.miofit.workout;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.WorkoutStepMesg;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

/**
 * FIT workout file. Decoding fills workoutData through listeners, and encoding writes it back out
 * with repeat steps rebuilt.
 */
public class Workout extends FitFile implements WorkoutInterface {
    protected WorkoutData workoutData;

    WorkoutListener workoutListener;
    WorkoutStepListener workoutStepListener;

    WorkoutParameter parameter;

    public Workout() {
        this(null, null);
    }

    public Workout(File file) {
        this(file, null);
    }

    public Workout(File file, WorkoutParameter parameter) {
        super(file);
        // Copied so later changes to the caller's object don't change which listeners get
        // registered.
        this.parameter = (parameter == null) ? new WorkoutParameter() : new WorkoutParameter(parameter);

        // Data must exist before decode, because the listeners write into it.
        initData();

        // Listeners and decode only run for an existing regular file. Otherwise the object starts
        // empty, ready to be filled and encoded.
        if ( (file != null) && file.exists() && file.isFile() ) {
            setupListener();

            decode();
        }
    }

    private void initData() {
        workoutData = new WorkoutData();
    }

    @Override
    protected void setupListener() {
        super.setupListener();

        // Each message type is decoded only when its flag is set. An unset flag leaves that part
        // of workoutData at its defaults.
        if (parameter.workout) {
            workoutListener = new WorkoutListener(this);
            mesgBroadcaster.addListener(workoutListener);
        }

        if (parameter.workoutStep) {
            workoutStepListener = new WorkoutStepListener(this);
            mesgBroadcaster.addListener(workoutStepListener);
        }
    }

    @Override
    public WorkoutData getWorkoutData() {
        return workoutData;
    }

    @Override
    public void setWorkoutData(WorkoutData data) {
        workoutData = data;
    }

    @Override
    public void encode(File file) {
        // Writes the file id, then the workout message, then the steps. A step with repeat > 1 is
        // followed by a repeat step that loops back to the first non-warm-up or cool-down step
        // since the previous repeat or rest step, or to the step itself when there is none.
        FileEncoder encode;

        try {
            encode = new FileEncoder(file);

            super.encode(encode, workoutData);

            encode.write(workoutData.toWorkoutMesg());
            // The first step that is not warm-up or cool-down starts the next repeat block
            WorkoutStepData repeatStartSteps = null;
            for (WorkoutStepData i: workoutData.stepList) {
                short intense = i.intensity.getValue();
                if ((repeatStartSteps == null) && (intense != Intensity.WARMUP.getValue()) && (intense != Intensity.COOLDOWN.getValue()) &&
                        (intense != Intensity.WARMUP_TEMP.getValue()) && (intense != Intensity.COOLDOWN_TEMP.getValue())) {
                    repeatStartSteps = i;
                }

                encode.write(i.toWorkoutStepMesg());
                if (i.repeat > 1) {
                    // The repeat step takes the index right after the repeated step. Step indices
                    // must leave that slot free, e.g. steps 0 and 1 with repeat 3 on step 1 give a
                    // repeat step at index 2 pointing back to 0.
                    WorkoutStepMesg repeatStep = i.createRepeatWorkoutStepMesg((repeatStartSteps == null ? i : repeatStartSteps).messageIndex, i.messageIndex + 1);
                    encode.write(repeatStep);

                    // Cleared so the next qualifying step starts a new repeat block.
                    repeatStartSteps = null;
                } else if (i.intensity == Intensity.REST) {
                    // A rest step ends its set, so a set run once is not taken into the next
                    // set's repeat block.
                    repeatStartSteps = null;
                }
            }

            if (encode == null) {
                return;
            }
        } catch (FitRuntimeException e) {
            System.err.println("Error opening file" + file.toString());
            return;
        }

        try {
            encode.close();
        } catch (FitRuntimeException e) {
            System.err.println("Error closing encode.");
        }
    }

    @Override
    public FileIdData getFileIdData() {
        return workoutData;
    }

    @Override
    public void setFileIdData(FileIdData data) {
        workoutData.setFileIdData(data);
    }

    /**
     * Chooses which message types are decoded. Both are on by default.
     */
    public class WorkoutParameter {
        boolean workout;
        boolean workoutStep;

        WorkoutParameter() {
            workout = true;
            workoutStep = true;
        }

        WorkoutParameter(WorkoutParameter parameter) {
            this.workout = parameter.workout;
            this.workoutStep = parameter.workoutStep;
        }
    }
}
