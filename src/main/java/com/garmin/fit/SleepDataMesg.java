package com.garmin.fit;

/**
 * Typed accessors over the sleep_data message, numbered 65534.
 */
public class SleepDataMesg extends MioMesg{
    protected static final Mesg sleepDataMesg;
    public static final int TimestampFieldNum = 253;
    public static final int SleepStageFieldNum = 1;

    static {
        // sleep data message
        sleepDataMesg = new Mesg("sleep_data", 65534);
        {      // sleep data message fields
            sleepDataMesg.addField(new Field("timestamp", TimestampFieldNum, 134, 1, 0, "s", false, Profile.Type.DATE_TIME));
            sleepDataMesg.addField(new Field("sleep_stage", SleepStageFieldNum, 13, 1, 0, "", false, Profile.Type.BYTE));
        }
    }

    public SleepDataMesg()
    {
        // This must use the same message number as the static definition above.
        super(Factory.createMesg(65534));
    }

    public SleepDataMesg(final Mesg mesg)
    {
        super(mesg);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for the UTC timestamp in seconds associated with the data in the fields of this message.
    ///////////////////////////////////////////////////////////////////////////
    public DateTime getTimestamp()
    {
        // The stored value is seconds, converted to a DateTime on read.
        return timestampToDateTime(
                getFieldLongValue(TimestampFieldNum, 0, 65535));
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for the UTC timestamp in seconds associated with the data in the fields of this message.
    ///////////////////////////////////////////////////////////////////////////
    public void setTimestamp(DateTime timestamp)
    {
        // A null timestamp throws NullPointerException before anything is stored.
        setFieldValue(TimestampFieldNum, 0, timestamp.getTimestamp(), 65535);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Get methods for field valueSleepStage
    ///////////////////////////////////////////////////////////////////////////
    public Byte[] getSleepStage()
    {
        // Every accessor here passes 65535 as its last argument; keep it the same for new fields.
        return getFieldByteValues(SleepStageFieldNum, 65535);
    }

    public int getNumSleepStage()
    {
        return getNumFieldValues(SleepStageFieldNum, 65535);
    }
    /**
     * Reads one stage by position; getNumSleepStage gives how many are held.
     */
    public Byte getSleepStage(final int index)
    {
        return getFieldByteValue(SleepStageFieldNum, index, 65535);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Set methods for field valueSleepStage
    ///////////////////////////////////////////////////////////////////////////
    public void setSleepStage(final int index, Byte SleepStage)
    {
        setFieldValue(SleepStageFieldNum, index, SleepStage, 65535);
    }

}
