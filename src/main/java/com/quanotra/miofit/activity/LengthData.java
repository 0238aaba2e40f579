/*
 * Pool length record that adds a LengthType to the common data and maps it to and from the
 * library's length type.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.LengthMesg;

public class LengthData extends CommonData {
    LengthType type;

    LengthData() {
        super();
        this.type = LengthType.INVALID;
    }

    LengthData(LengthMesg lengthMesg) {
        super(lengthMesg);

        // A null length type in the message maps to INVALID.
        this.type = LengthType.getByFitLength(lengthMesg.getLengthType());
    }

    @Override
    public LengthMesg toLengthMesg() {
        LengthMesg lengthMesg = super.toLengthMesg();
        lengthMesg.setLengthType(this.type.toFitLengthType());
        return lengthMesg;
    }

}
