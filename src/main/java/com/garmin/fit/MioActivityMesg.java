/*
 * Adds a string getter and setter for field 240 of activity messages; the static block registers
 * that field's definition through MioProfile when the class loads, before any accessor can run.
 */
package com.garmin.fit;

/**
 * activity with the maker's field: subject (MioProfile defines it).
 */
public class MioActivityMesg extends ActivityMesg {
    public static final int SubjectFieldNum = 240;

    static {
        MioProfile.addFields();
    }

    public MioActivityMesg() {
        super();
    }

    public MioActivityMesg(final Mesg mesg) {
        super(mesg);
    }

    public String getSubject() {
        return getFieldStringValue(SubjectFieldNum, 0, 65535);
    }

    public void setSubject(String subject) {
        setFieldValue(SubjectFieldNum, 0, subject, 65535);
    }
}
