/*
 * Typed getters and setters for six extra session fields, 240 to 245, each a single value at index
 * 0. Loading the class runs MioProfile.addFields, so the definitions, including the scale of max
 * VO2 and training effect, exist before any accessor runs.
 */
package com.garmin.fit;

/**
 * session with the maker's fields: coaching advice (a CoachingAdvice code), FIT and FIT level,
 * max VO2, training effect and the user's max heart rate (MioProfile defines them).
 */
public class MioSessionMesg extends SessionMesg {
    /**
     * Must stay equal to the numbers in MioProfile's session definitions, which are looked up by
     * number.
     */
    public static final int CoachingAdviceFieldNum = 240;
    public static final int FITFieldNum = 241;
    public static final int FITLevelFieldNum = 242;
    public static final int MaxVo2FieldNum = 243;
    public static final int TrainingEffectFieldNum = 244;
    public static final int UserMaxHeartRateFieldNum = 245;

    static {
        MioProfile.addFields();
    }

    public MioSessionMesg() {
        super();
    }

    public MioSessionMesg(final Mesg mesg) {
        super(mesg);
    }

    /**
     * Returns the raw code as a Short; it is not converted to a CoachingAdvice here.
     */
    public Short getCoachingAdvice() {
        return getFieldShortValue(CoachingAdviceFieldNum, 0, 65535);
    }

    public void setCoachingAdvice(Short coachingAdvice) {
        setFieldValue(CoachingAdviceFieldNum, 0, coachingAdvice, 65535);
    }

    public Short getFIT() {
        return getFieldShortValue(FITFieldNum, 0, 65535);
    }

    public void setFIT(Short fit) {
        setFieldValue(FITFieldNum, 0, fit, 65535);
    }

    public Short getFITLevel() {
        return getFieldShortValue(FITLevelFieldNum, 0, 65535);
    }

    public void setFITLevel(Short fitLevel) {
        setFieldValue(FITLevelFieldNum, 0, fitLevel, 65535);
    }

    /**
     * Float because the field has scale 10: the stored value is divided by 10 on read and
     * multiplied on write.
     */
    public Float getMaxVo2() {
        return getFieldFloatValue(MaxVo2FieldNum, 0, 65535);
    }

    public void setMaxVo2(Float maxVo2) {
        setFieldValue(MaxVo2FieldNum, 0, maxVo2, 65535);
    }

    /**
     * Scaled by 10 like max VO2, so setting 2.5 stores 25.
     */
    public Float getTrainingEffect() {
        return getFieldFloatValue(TrainingEffectFieldNum, 0, 65535);
    }

    public void setTrainingEffect(Float trainingEffect) {
        setFieldValue(TrainingEffectFieldNum, 0, trainingEffect, 65535);
    }

    public Short getUserMaxHeartRate() {
        return getFieldShortValue(UserMaxHeartRateFieldNum, 0, 65535);
    }

    public void setUserMaxHeartRate(Short userMaxHeartRate) {
        setFieldValue(UserMaxHeartRateFieldNum, 0, userMaxHeartRate, 65535);
    }
}
