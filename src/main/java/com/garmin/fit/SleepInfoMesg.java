package com.garmin.fit;

/**
 * Typed accessors over the sleep_info message, numbered 65533. Field 253 is the timestamp, as in
 * sleep_data.
 */
public class SleepInfoMesg extends MioMesg{
    protected static final Mesg sleepInfoMesg;
    public static final int TimestampFieldNum = 253;
    public static final int LocalTimestampFieldNum = 0;
    public static final int GoBedTimeFieldNum = 1;
    public static final int WakeupTimeFieldNum = 2;
    public static final int TossTurnsNumberFieldNum = 3;
    public static final int QualityFieldNum = 4;
    public static final int RecordIntervalFieldNum = 5;

    static {
        // sleep info message
        sleepInfoMesg = new Mesg("sleep_info", 65533);
        {      // sleep info message fields
            sleepInfoMesg.addField(new Field("timestamp", TimestampFieldNum, 134, 1, 0, "s", false, Profile.Type.DATE_TIME));
            // The local timestamp stays as raw seconds: unlike the other time fields, its
            // accessors do no DateTime conversion.
            sleepInfoMesg.addField(new Field("local_timestamp", LocalTimestampFieldNum, 134, 1, 0, "s", false, Profile.Type.LOCAL_DATE_TIME));
            // Bed and wake times carry no unit string but are still read and written as DateTime
            // seconds.
            sleepInfoMesg.addField(new Field("go_bed_time", GoBedTimeFieldNum, 134, 1, 0, "", false, Profile.Type.DATE_TIME));
            sleepInfoMesg.addField(new Field("wakeup_time", WakeupTimeFieldNum, 134, 1, 0, "", false, Profile.Type.DATE_TIME));
            sleepInfoMesg.addField(new Field("toss_turns_number", TossTurnsNumberFieldNum, 132, 1, 0, "", false, Profile.Type.UINT16));
            // Quality is declared with a scale of 100 and percent units, and is read as a Float.
            sleepInfoMesg.addField(new Field("quality", QualityFieldNum, 2, 100, 0, "%", false, Profile.Type.UINT8));
            sleepInfoMesg.addField(new Field("record_interval", RecordIntervalFieldNum, 2, 1, 0, "sec", false, Profile.Type.UINT8));
        }
    }

    public SleepInfoMesg()
    {
        // This must use the same message number as the static definition above.
        super(Factory.createMesg(65533));
    }

    public SleepInfoMesg(final Mesg mesg)
    {
        super(mesg);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg UTC timestamp in seconds associated with the data in the fields of this message.
    ///////////////////////////////////////////////////////////////////////////
    public DateTime getTimestamp()
    {
        // Seconds are converted to a DateTime on read, as for bed and wake times.
        return timestampToDateTime(
                getFieldLongValue(TimestampFieldNum, 0, 65535));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg UTC timestamp in seconds associated with the data in the fields of this message.
    ///////////////////////////////////////////////////////////////////////////
    public void setTimestamp(DateTime timestamp)
    {
        // A null timestamp throws NullPointerException before anything is stored.
        setFieldValue(TimestampFieldNum, 0, timestamp.getTimestamp(), 65535);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg local timestamp
    ///////////////////////////////////////////////////////////////////////////
    public Long getLocalTimestamp()
    {
        // Returns the stored value as is; callers convert it themselves if they need a date.
        return (getFieldLongValue(LocalTimestampFieldNum, 0, 65535));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg local timestamp
    ///////////////////////////////////////////////////////////////////////////
    public void setLocalTimestamp( Long value)
    {
        setFieldValue(LocalTimestampFieldNum, 0, value, 65535);
    }
    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg go bed time
    ///////////////////////////////////////////////////////////////////////////
    public DateTime  getGoBedTime()
    {
        return (timestampToDateTime(getFieldLongValue(GoBedTimeFieldNum, 0, 65535)));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg go bed time
    ///////////////////////////////////////////////////////////////////////////
    public void setGoBedTime(DateTime time)
    {
        // A null time throws NullPointerException before anything is stored; setWakeupTime behaves
        // the same.
        setFieldValue(GoBedTimeFieldNum, 0, time.getTimestamp(), 65535);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg wakeup time
    ///////////////////////////////////////////////////////////////////////////
    public DateTime  getWakeupTime()
    {
        return (timestampToDateTime(getFieldLongValue(WakeupTimeFieldNum, 0, 65535)));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg  wakeup time
    ///////////////////////////////////////////////////////////////////////////
    public void setWakeupTime(DateTime time)
    {
        setFieldValue(WakeupTimeFieldNum, 0, time.getTimestamp(), 65535);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg  Toss Turns NUmber
    ///////////////////////////////////////////////////////////////////////////
    public Integer getTossTurnsNumber()
    {
        // Declared as UINT16 and returned as an Integer.
        return (getFieldIntegerValue(TossTurnsNumberFieldNum, 0, 65535));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg  Toss Turns NUmber
    ///////////////////////////////////////////////////////////////////////////
    public void  setTossTurnsNumber(Integer num)
    {
        setFieldValue(TossTurnsNumberFieldNum, 0, num, 65535);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg quality
    ///////////////////////////////////////////////////////////////////////////
    public Float getQuality()
    {
        return (getFieldFloatValue(QualityFieldNum, 0, 65535));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg quality
    ///////////////////////////////////////////////////////////////////////////
    public void setQuality(Float quality)
    {
        setFieldValue(QualityFieldNum, 0, quality, 65535);
    }


    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the SleepInfoMesg record interval
    ///////////////////////////////////////////////////////////////////////////
    public Short getRecordInterval()
    {
        // Declared as UINT8 in seconds and returned as a Short.
        return (getFieldShortValue(RecordIntervalFieldNum, 0, 65535));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the SleepInfoMesg record interval
    ///////////////////////////////////////////////////////////////////////////
    public void setRecordInterval(Short time)
    {
        setFieldValue(RecordIntervalFieldNum, 0, time, 65535);
    }
}
