/*
 * Represents one sleep data message: a timestamp plus a list of stage bytes. Each stage byte is
 * also split into two 4-bit values, high half first, and stored in values, so values holds twice
 * as many entries as there are stage bytes. When the message is encoded again, only the original
 * stage bytes are written, so changes made to values are not encoded.
 */
package com.quanotra.miofit.sleep;

import com.garmin.fit.DateTime;
import com.garmin.fit.SleepDataMesg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * Sleep data of a fixed period of time
 *
 */
public class RawData {
    public Date timestamp;              // data time
    /**
     * Holds the 0 to 15 values produced by convertValue. It stays null when the no-argument
     * constructor is used.
     */
    public Byte[] values;
    private List<Byte> stageList;

    public static final int MAX_ARRAY_SIZE = 120;

    public RawData() {
        timestamp = Calendar.getInstance().getTime();
        stageList = new ArrayList<>();
    }

    public RawData(SleepDataMesg msg) {
        DateTime time = msg.getTimestamp();
        // If the message has no timestamp, timestamp is left null.
        if (time != null) {
            timestamp = time.getDate();
        }
        stageList = new ArrayList<>();
        int numSleepStage = msg.getNumSleepStage();
        for (int i = 0; i < numSleepStage; i++) {
            stageList.add(msg.getSleepStage(i));
        }

        List<Byte> vList = new ArrayList<>();
        for (Byte b : stageList) {
            final byte[] vb = convertValue(b.byteValue());
            for (byte v : vb) {
                vList.add(v);
            }
        }
        // With stage bytes {0x3f, 0x21}, this gives values {3, 15, 2, 1}.
        values = vList.toArray(new Byte[vList.size()]);
    }

    public SleepDataMesg toSleepDataMesg() {
        SleepDataMesg mesg = new SleepDataMesg();
        mesg.setTimestamp(new DateTime(timestamp));
        int size = stageList.size();
        for (int i = 0; i < size; i++) {
            mesg.setSleepStage(i, stageList.get(i));
        }
        return mesg;
    }

    // Split a byte into two digits.
    // For example: byte= 'a4'. return {0x0a, 0x04};
    private byte[] convertValue(byte v) {
        // Masking to 0..255 treats the byte as unsigned, so 0xa4 (-92 as a signed byte) becomes
        // 164.
        int vint = v & 0xff;
        int b0 = vint & 0xf;
        int b1 = (vint >> 4) & 0xf;
        return new byte[] {(byte) b1, (byte) b0};
    }
}
