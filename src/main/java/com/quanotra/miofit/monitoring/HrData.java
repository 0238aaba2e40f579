/*
 * Holds one hr message: a timestamp plus its filtered BPM array as a list. It is built from a
 * decoded HrMesg and converted back for encoding.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.DateTime;
import com.garmin.fit.HrMesg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * for FIT message [hr]
 */
public class HrData {
    public Date timestamp;
    public List<Short> filteredBpm;

    /**
     * The timestamp defaults to the current time and the BPM list starts empty.
     */
    public HrData() {
        this.timestamp = Calendar.getInstance().getTime();
        this.filteredBpm = new ArrayList<>();
    }

    public HrData(HrMesg mesg) {
        // The message must carry a timestamp, because getDate is called on the result without a
        // null check.
        this.timestamp = mesg.getTimestamp().getDate();

        this.filteredBpm = new ArrayList<>();
        int numFilteredBpm = mesg.getNumFilteredBpm();
        for (int i = 0; i < numFilteredBpm; i++) {
            this.filteredBpm.add(mesg.getFilteredBpm(i));
        }
    }

    public HrMesg toHrMesg() {
        HrMesg hrMesg;

        hrMesg = new HrMesg();

        // timestamp of the first field
        hrMesg.setTimestamp(new DateTime(this.timestamp));

        // filtered BPM
        int index = 0;
        // List position i goes to array index i, so the order is kept; for example, [60, 62] sets
        // filtered_bpm[0] to 60 and filtered_bpm[1] to 62.
        for (short currentBpm : this.filteredBpm) {
            hrMesg.setFilteredBpm(index, currentBpm);
            index += 1;
        }
        return hrMesg;
    }
}
