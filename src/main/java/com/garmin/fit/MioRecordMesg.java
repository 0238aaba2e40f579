/*
 * Indexed accessors for two array fields of record, numbers 240 and 241, whose definitions
 * MioProfile adds when this class loads. Each array has a count getter plus per-index get and set.
 */
package com.garmin.fit;

/**
 * record with the maker's array fields: GPS accuracy info and optical heart rate info (MioProfile
 * defines them).
 */
public class MioRecordMesg extends RecordMesg {
    public static final int GpsAccuracyInfoFieldNum = 240;
    public static final int OhrInfoFieldNum = 241;

    static {
        MioProfile.addFields();
    }

    public MioRecordMesg() {
        super();
    }

    public MioRecordMesg(final Mesg mesg) {
        super(mesg);
    }

    /**
     * Number of values the field holds; use it to bound the index passed to the getter.
     */
    public int getNumGpsAccuracyInfo() {
        return getNumFieldValues(GpsAccuracyInfoFieldNum, 65535);
    }

    public Short getGpsAccuracyInfo(int index) {
        return getFieldShortValue(GpsAccuracyInfoFieldNum, index, 65535);
    }

    /**
     * index selects the array element that is written.
     */
    public void setGpsAccuracyInfo(int index, Short gpsAccuracyInfo) {
        setFieldValue(GpsAccuracyInfoFieldNum, index, gpsAccuracyInfo, 65535);
    }

    public int getNumOhrInfo() {
        return getNumFieldValues(OhrInfoFieldNum, 65535);
    }

    public Short getOhrInfo(int index) {
        return getFieldShortValue(OhrInfoFieldNum, index, 65535);
    }

    public void setOhrInfo(int index, Short ohrInfo) {
        setFieldValue(OhrInfoFieldNum, index, ohrInfo, 65535);
    }
}
