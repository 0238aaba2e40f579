/*
 * Lap record that adds an end position and a workout step index to the shared base data. It is
 * built from a LapMesg and written back on top of the base class's lap message.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.LapMesg;
import com.quanotra.miofit.Position;

public class LapData extends BaseData {
    public Position endPosition;
    public int workoutStepIndex;    //The workout step index at which a lap object was concluded, if a workout is underway.

    LapData() {
        super();
        this.endPosition = new Position();
        this.workoutStepIndex = 0;
    }

    /**
     * endPosition is set only when both coordinates are present; otherwise it stays null, unlike
     * the empty Position from the other constructor. A missing step index leaves 0.
     */
    LapData(LapMesg lapMesg) {
        super(lapMesg);

        Integer endPositionLatNulable = lapMesg.getEndPositionLat();
        Integer endPositionLongNulable = lapMesg.getEndPositionLong();
        this.endPosition = null;
        if (((endPositionLatNulable != null) & (endPositionLongNulable!= null))) {
            this.endPosition = new Position(lapMesg.getEndPositionLat(), lapMesg.getEndPositionLong());
        }

        Integer workoutStepIndexNullable = lapMesg.getWktStepIndex();
        if (workoutStepIndexNullable != null) {
            this.workoutStepIndex = workoutStepIndexNullable;
        }
    }


    @Override
    public LapMesg toLapMesg() {
        LapMesg lapMesg = super.toLapMesg();

        // A null endPosition leaves both coordinate fields unset in the message.
        if (this.endPosition != null) {
            lapMesg.setEndPositionLat(this.endPosition.latitude);
            lapMesg.setEndPositionLong(this.endPosition.longtitude);
        }

        lapMesg.setWktStepIndex(this.workoutStepIndex);

        return lapMesg;
    }
}
