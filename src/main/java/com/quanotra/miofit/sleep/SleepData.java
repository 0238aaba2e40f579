/*
 * Holds a sleep summary and the RawData segments that belong to it. A value of -1 or null means
 * not available. fromMessage overwrites only the fields that are present in the message.
 * toSleepInfoMesg replaces values that are out of range with -1 before writing them.
 * collectToArray joins the values of all segments, in list order, into one byte array.
 */
package com.quanotra.miofit.sleep;

import com.garmin.fit.DateTime;
import com.garmin.fit.LocalDateTime;
import com.garmin.fit.SleepInfoMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FileIdData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sleep summary data
 *
 * Including the summary in the day
 *
 */
public class SleepData extends FileIdData {
    public List<RawData> rawDataList;
    public Date localTimestamp;
    public Date timestamp;
    public Date goBedTime;
    public Date wakeupTime;
    public int tossTurnsNumber;
    public float quality;
    public short recordInterval;

    public SleepData() {
        super(FileType.SLEEP);
        rawDataList = new ArrayList<>();
        localTimestamp = new Date();
        // Both fields refer to the same Date object until one of them is reassigned.
        timestamp = localTimestamp;
        goBedTime = null;
        wakeupTime = null;
        tossTurnsNumber = -1;       // Mean not available
        quality = -1;
        recordInterval = -1;        // Need to configure it
    }

    /**
     * A field that is null in the message keeps its current value, so on a new object it keeps its
     * -1 or null default.
     */
    public void fromMessage(SleepInfoMesg msg) {
        DateTime time = msg.getTimestamp();
        if (time != null) {
            timestamp = time.getDate();
        }
        Long ltime = msg.getLocalTimestamp();
        if (ltime != null) {
            // The local timestamp arrives as a raw count, and LocalDateTime turns it into a Date.
            localTimestamp = new LocalDateTime(ltime).getDate();
        }
        time = msg.getGoBedTime();
        if (time != null) {
            goBedTime = time.getDate();
        }
        time = msg.getWakeupTime();
        if (time != null) {
            wakeupTime = time.getDate();
        }
        Integer ii = msg.getTossTurnsNumber();
        if (ii != null) {
            tossTurnsNumber = ii;
        }
        Float ff = msg.getQuality();
        if (ff != null) {
            quality = ff;
        }
        Short ss = msg.getRecordInterval();
        if (ss != null) {
            recordInterval = ss;
        }
    }

    public SleepInfoMesg toSleepInfoMesg() {
        SleepInfoMesg mesg = new SleepInfoMesg();
        mesg.setTimestamp(new DateTime(timestamp));
        mesg.setLocalTimestamp(new LocalDateTime(localTimestamp).getTimestamp());
        if (goBedTime != null) {
            mesg.setGoBedTime(new DateTime(goBedTime));
        }
        if (wakeupTime != null) {
            mesg.setWakeupTime(new DateTime(wakeupTime));
        }
        // Values above 65535 are written as -1, and the field itself is overwritten. For example,
        // 70000 becomes -1 both here and on the object.
        if (tossTurnsNumber > 0xffff) {
            tossTurnsNumber = -1;
        }
        mesg.setTossTurnsNumber(tossTurnsNumber);
        // Quality above 255 becomes -1 in the same way, and the field is changed as well.
        if (quality > 0xff) {
            quality = -1;
        }
        mesg.setQuality(quality);
        // recordInterval above 255 becomes -1, and the field is changed.
        if (recordInterval > 0xff) {
            recordInterval = -1;
        }
        mesg.setRecordInterval(recordInterval);
        return mesg;
    }

    public byte[] collectToArray() {
        Calendar c = Calendar.getInstance();
        List<Byte> lb = new ArrayList<>();
        // Integer division: 60 gives 30, and the default -1 gives 0.
        int deltaSecond = recordInterval / 2;
        for (RawData rd: rawDataList) {
            c.setTime(rd.timestamp);
            for (Byte b : rd.values) {
                // Keep only values below 15 (0x0f)
                if (b < 0x0f) {
                    lb.add(b);
                }
                c.add(Calendar.SECOND, deltaSecond);
            }
        }
        int numItem = lb.size();
        // The length equals the number of values kept. It is 0 when rawDataList is empty.
        byte[] results = new byte[numItem];
        for (int i = 0; i < numItem; i++) {
            results[i] = lb.get(i);
        }

        return results;
    }
}
