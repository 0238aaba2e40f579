/*
 * Holds one heart-rate zone read from a FIT HrZoneMesg and writes it back out as a new HrZoneMesg.
 * The no-argument constructor marks every field unset with -1 or the empty-string constant.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.HrZoneMesg;
import com.quanotra.miofit.messagecommon.FitValues;

public class HrZoneData {
    public int index;              // 区间的位置.
    public short highBpm;          // 区间的结束heart rate(bpm).
    public String name;            // 区间名.

    public HrZoneData() {
        this.index = -1;
        this.highBpm = -1;
        this.name = FitValues.EMPTY_STRING;
    }

    /**
     * Fields the message lacks keep Java defaults, so index and highBpm stay 0 rather than -1. A
     * null name becomes the empty-string constant.
     */
    public HrZoneData(HrZoneMesg hrZoneMesg) {
        Integer indexNullable = hrZoneMesg.getMessageIndex();
        if (indexNullable != null) {
            this.index = indexNullable;
        }

        Short highBpmNullable = hrZoneMesg.getHighBpm();
        if (highBpmNullable != null) {
            this.highBpm = highBpmNullable;
        }

        this.name = hrZoneMesg.getName();
        if (this.name == null) {
            this.name = FitValues.EMPTY_STRING;
        }

    }


    public HrZoneMesg toHrZoneMesg() {
        HrZoneMesg hrZoneMesg = new HrZoneMesg();

        // Values above the unsigned 16-bit limit are replaced with -1 on this object as well as in
        // the message, so later calls also see -1.
        if (this.index > 65535) {
            this.index = -1;
        }
        hrZoneMesg.setMessageIndex(this.index);

        // Applies the same clamp for the 8-bit limit, so a highBpm of 300 is written as -1.
        if (this.highBpm > 255) {
            this.highBpm = -1;
        }
        hrZoneMesg.setHighBpm(this.highBpm);

        if (this.name != null) {
            hrZoneMesg.setName(this.name);
        }


        return hrZoneMesg;
    }
}
