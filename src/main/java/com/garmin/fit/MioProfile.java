/*
 * Registers fifteen extra field definitions on six static message definitions of the profile, once
 * per class loader, behind a synchronized flag. Encode and decode then find these fields by number
 * like served ones.
 */
package com.garmin.fit;

/**
 * The maker's fields in messages of the served profile. They are added once to the profile's own
 * message definitions, which Factory copies, so that encode and decode both know their name, base
 * type and scale. The accessors are in the Mio*Mesg classes beside this one.
 */
public class MioProfile {
    /**
     * Read and written only inside the synchronized method, so concurrent first calls still add
     * the fields just once.
     */
    private static boolean added = false;

    /**
     * Called by every class that reads or writes these fields, before it does; later calls do
     * nothing.
     */
    public static synchronized void addFields() {
        if (added) {
            return;
        }
        added = true;

        // Each Field takes name, number, base type, scale, offset, units, accumulated flag and
        // profile type. The numbers come from the accessor classes' constants, so the two cannot
        // drift apart.
        ActivityMesg.activityMesg.addField(new Field("subject", MioActivityMesg.SubjectFieldNum, 7, 1, 0, "", false, Profile.Type.STRING));

        MonitoringInfoMesg.monitoringInfoMesg.addField(new Field("goal_steps", MioMonitoringInfoMesg.GoalStepsFieldNum, 134, 1, 0, "steps", false, Profile.Type.UINT32));
        MonitoringInfoMesg.monitoringInfoMesg.addField(new Field("goal_calories", MioMonitoringInfoMesg.GoalCaloriesFieldNum, 132, 1, 0, "kcal", false, Profile.Type.UINT16));

        RecordMesg.recordMesg.addField(new Field("gps_accuracy_info", MioRecordMesg.GpsAccuracyInfoFieldNum, 2, 1, 0, "m", false, Profile.Type.UINT8));
        RecordMesg.recordMesg.addField(new Field("ohr_info", MioRecordMesg.OhrInfoFieldNum, 2, 1, 0, "", false, Profile.Type.UINT8));

        SessionMesg.sessionMesg.addField(new Field("coaching_advice", MioSessionMesg.CoachingAdviceFieldNum, 2, 1, 0, "", false, Profile.Type.UINT8));
        SessionMesg.sessionMesg.addField(new Field("fit", MioSessionMesg.FITFieldNum, 2, 1, 0, "", false, Profile.Type.UINT8));
        SessionMesg.sessionMesg.addField(new Field("fit_level", MioSessionMesg.FITLevelFieldNum, 2, 1, 0, "", false, Profile.Type.UINT8));
        // With scale 10, a stored 452 reads back as 45.2 mL/kg/min, and setting 45.2 stores 452.
        SessionMesg.sessionMesg.addField(new Field("max_vo2", MioSessionMesg.MaxVo2FieldNum, 132, 10, 0, "mL/kg/min", false, Profile.Type.UINT16));
        // Also scale 10, so a stored 31 reads as 3.1.
        SessionMesg.sessionMesg.addField(new Field("training_effect", MioSessionMesg.TrainingEffectFieldNum, 2, 10, 0, "", false, Profile.Type.UINT8));
        SessionMesg.sessionMesg.addField(new Field("user_max_heart_rate", MioSessionMesg.UserMaxHeartRateFieldNum, 2, 1, 0, "bpm", false, Profile.Type.UINT8));

        UserProfileMesg.userProfileMesg.addField(new Field("birthday", MioUserProfileMesg.BirthdayFieldNum, 132, 1, 0, "", false, Profile.Type.UINT16));
        // Typed BOOL, so MioUserProfileMesg maps it to and from the Bool enum.
        UserProfileMesg.userProfileMesg.addField(new Field("info_privacy", MioUserProfileMesg.InfoPrivacyFieldNum, 0, 1, 0, "", false, Profile.Type.BOOL));
        UserProfileMesg.userProfileMesg.addField(new Field("last_name", MioUserProfileMesg.LastNameFieldNum, 7, 1, 0, "", false, Profile.Type.STRING));

        // Scale 100 keeps two decimals: 70.25 kg is stored as 7025.
        WeightScaleMesg.weightScaleMesg.addField(new Field("goal_weight", MioWeightScaleMesg.GoalWeightFieldNum, 132, 100, 0, "kg", false, Profile.Type.UINT16));
    }
}
