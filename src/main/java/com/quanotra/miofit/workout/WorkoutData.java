/*
 * Holds the workout message fields on top of the file id data, with the steps kept in stepList.
 * fromMessage fills it from a decoded message and toWorkoutMesg builds one for encoding.
 */
package com.quanotra.miofit.workout;

import com.garmin.fit.WorkoutCapabilities;
import com.garmin.fit.WorkoutMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Sport;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkoutData extends FileIdData implements Serializable {
    public List<WorkoutStepData> stepList = new ArrayList<>();

    public Sport sport = Sport.INVALID;
    public long capabilities = WorkoutCapabilities.INVALID;
    public int numValidSteps = -1;
    public String name = FitValues.EMPTY_STRING;

    public WorkoutData() {
        super(FileType.WORKOUT);
    }

    /**
     * Fields absent from the message keep their current values, while sport is always reassigned
     * from the lookup.
     */
    public void fromMessage(WorkoutMesg mesg) {
        sport = Sport.getByFitSport(mesg.getSport());

        Long value = mesg.getCapabilities();
        if (value != null) {
            capabilities = value;
        }

        Integer value2 = mesg.getNumValidSteps();
        if (value2 != null) {
            numValidSteps = value2;
        }

        name = mesg.getWktName();
        if (name == null) {
            name = FitValues.EMPTY_STRING;
        }
    }

    public WorkoutMesg toWorkoutMesg() {
        WorkoutMesg mesg = new WorkoutMesg();

        mesg.setSport(com.garmin.fit.Sport.getByValue(sport.getValue()));
        mesg.setCapabilities(capabilities);
        // A count above the 16-bit maximum is reset to -1 on this object as well as in the
        // message, so it stays reset after encoding.
        if (numValidSteps > 65535) {
            numValidSteps = -1;
        }
        mesg.setNumValidSteps(numValidSteps);
        if (name != null) {
            mesg.setWktName(name);
        }

        return mesg;
    }
}
