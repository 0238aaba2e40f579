/*
 * Typed accessors for three extra user_profile fields, 240 to 242, defined by MioProfile when this
 * class loads. Info privacy is converted between the Bool enum and its stored code.
 */
package com.garmin.fit;

/**
 * user_profile with the maker's fields: birthday (a year), info privacy and last name (MioProfile
 * defines them).
 */
public class MioUserProfileMesg extends UserProfileMesg {
    public static final int BirthdayFieldNum = 240;
    public static final int InfoPrivacyFieldNum = 241;
    public static final int LastNameFieldNum = 242;

    static {
        MioProfile.addFields();
    }

    public MioUserProfileMesg() {
        super();
    }

    public MioUserProfileMesg(final Mesg mesg) {
        super(mesg);
    }

    public Integer getBirthday() {
        return getFieldIntegerValue(BirthdayFieldNum, 0, 65535);
    }

    public void setBirthday(Integer birthday) {
        setFieldValue(BirthdayFieldNum, 0, birthday, 65535);
    }

    public Bool getInfoPrivacy() {
        // Read as a Short code. Absent gives null; otherwise the code is mapped back through
        // Bool.getByValue.
        Short value = getFieldShortValue(InfoPrivacyFieldNum, 0, 65535);
        return (value == null) ? null : Bool.getByValue(value);
    }

    public void setInfoPrivacy(Bool infoPrivacy) {
        // infoPrivacy must not be null, because its code is taken before anything is stored.
        setFieldValue(InfoPrivacyFieldNum, 0, infoPrivacy.getValue(), 65535);
    }

    public String getLastName() {
        return getFieldStringValue(LastNameFieldNum, 0, 65535);
    }

    public void setLastName(String lastName) {
        setFieldValue(LastNameFieldNum, 0, lastName, 65535);
    }
}
