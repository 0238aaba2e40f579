/*
 * Holds a settings file's user profile, HRM profile, zone target, sport and heart-rate zone
 * values, starting from the constructor's defaults. Each fromMessage overload merges one decoded
 * message type into these fields, and the to…Mesg methods build the messages back for
 * Settings.encode. Before writing, a number above its field's unsigned range is replaced by -1 and
 * that -1 is stored back into the field, so encoding can change the object.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.HrZoneCalc;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.HrmProfileMesg;
import com.garmin.fit.MioUserProfileMesg;
import com.garmin.fit.SportMesg;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.ZonesTargetMesg;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.DisplayHeart;
import com.quanotra.miofit.DisplayMeasure;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Gender;
import com.quanotra.miofit.Language;
import com.quanotra.miofit.Sport;
import com.quanotra.miofit.SubSport;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SettingsData extends FileIdData {
    /**
     * The scales are used only in the range checks of toUserProfileMesg, which compare the scaled
     * value with the stored field's maximum.
     */
    public final int HEIGHT_SCALE = 100;
    public final int WEIGHT_SCALE = 10;

    // UserProfile
    public String friendlyName;
    public Gender gender;
    public short age;
    public float height; // units m, scale 100
    public float weight; // units kg, scale 10
    public Language language;
    public DisplayMeasure elevSetting;
    public DisplayMeasure weightSetting;
    public short restingHeartRate; // units bpm
    public short defaultMaxRunningHeartRate; // 222
    public short defaultMaxBikingHeartRate; // 222
    public short defaultMaxHeartRate; // 222
    public DisplayHeart heartRateSetting;
    public DisplayMeasure speedSetting;
    public DisplayMeasure distanceSetting;
    public short activityClass;
    public byte[] globalId;
    public DisplayMeasure heightSetting;
    public int birthday;
    public Bool infoPrivacy;
    public String lastName;

    // HrmProfile
    public Bool hrmEnabled;
    public Bool logHrv;

    // ZonesTarget
    public short maxHeartRate;
    public short thresholdHeartRate;
    public HeartRateZoneCalcType heartRateZoneCalcType;

    // Sport
    public Sport sport;
    public SubSport subSport;

    // HrZone
    public HashMap<String, Short> heartRateZoneMap; // units %

    /**
     * globalId starts as six zero bytes, and the zone map starts with six entries, Zone0 to Zone5.
     */
    public SettingsData() {
        super(FileType.SETTINGS);
        friendlyName = FitValues.EMPTY_STRING;
        gender = Gender.MALE;
        age = 18;
        height = 1.70F;
        weight = 66.6F;
        language = Language.ENGLISH;
        elevSetting = DisplayMeasure.METRIC;
        weightSetting = DisplayMeasure.METRIC;
        restingHeartRate = 60;
        defaultMaxRunningHeartRate = 222;
        defaultMaxBikingHeartRate = 222;
        defaultMaxHeartRate = 222;
        heartRateSetting = DisplayHeart.BPM;
        speedSetting = DisplayMeasure.METRIC;
        distanceSetting = DisplayMeasure.METRIC;
        activityClass = -1;
        globalId = new byte[6];
        heightSetting = DisplayMeasure.METRIC;
        birthday = 1989;
        infoPrivacy = Bool.TRUE;
        lastName = FitValues.EMPTY_STRING;

        hrmEnabled = Bool.FALSE;
        logHrv = Bool.FALSE;

        maxHeartRate = 222;
        thresholdHeartRate = 222;
        heartRateZoneCalcType = HeartRateZoneCalcType.PERCENT_MAX_HR;

        sport = Sport.ALL;
        subSport = SubSport.ALL;

        // HashMap iteration order is unspecified, so toHrZoneMesgs sorts the names before writing.
        heartRateZoneMap = new HashMap<>();
        heartRateZoneMap.put("Zone0", (short) 50);
        heartRateZoneMap.put("Zone1", (short) 60);
        heartRateZoneMap.put("Zone2", (short) 70);
        heartRateZoneMap.put("Zone3", (short) 80);
        heartRateZoneMap.put("Zone4", (short) 90);
        heartRateZoneMap.put("Zone5", (short) 100);
    }

    public void fromMessage(MioUserProfileMesg message) {
        friendlyName = message.getFriendlyName();
        // A missing name becomes the empty string, so code that reads the object after decoding
        // sees a non-null name.
        if (friendlyName == null) friendlyName = FitValues.EMPTY_STRING;

        // Enumerated fields are always overwritten with whatever the converter returns for the
        // message value. Numeric fields below keep their current value when the message lacks
        // them.
        gender = Gender.getByFitGender(message.getGender());

        Short value = message.getAge();
        if (value != null) {
            age = value;
        }

        Float fValue = message.getHeight();
        if (fValue != null) {
            height = fValue;
        }

        fValue = message.getWeight();
        if (fValue != null) {
            weight = fValue;
        }

        language = Language.getByFitLanguage(message.getLanguage());

        elevSetting = DisplayMeasure.getByFitDisplayMeasure(message.getElevSetting());

        weightSetting = DisplayMeasure.getByFitDisplayMeasure(message.getWeightSetting());

        value = message.getRestingHeartRate();
        if (value != null) {
            restingHeartRate = value;
        }

        value = message.getDefaultMaxRunningHeartRate();
        if (value != null) {
            defaultMaxRunningHeartRate = value;
        }

        value = message.getDefaultMaxBikingHeartRate();
        if (value != null) {
            defaultMaxBikingHeartRate = value;
        }

        value = message.getDefaultMaxHeartRate();
        if (value != null) {
            defaultMaxHeartRate = value;
        }

        heartRateSetting = DisplayHeart.getByFitDisplayHeart(message.getHrSetting());

        speedSetting = DisplayMeasure.getByFitDisplayMeasure(message.getSpeedSetting());

        distanceSetting = DisplayMeasure.getByFitDisplayMeasure(message.getDistSetting());

        // Activity class is read by its field number through the generic accessor rather than a
        // typed getter; an absent field keeps the previous value.
        value = message.getFieldShortValue(UserProfileMesg.ActivityClassFieldNum);
        if (value != null) {
            activityClass = value;
        }

        // The array is reallocated to the message's count, so a message carrying no global id
        // leaves an empty array instead of the six default bytes.
        int num = message.getNumGlobalId();
        globalId = new byte[num];
        for (int i=0; i<num; i++) {
            globalId[i] = message.getGlobalId(i);
        }

        heightSetting = DisplayMeasure.getByFitDisplayMeasure(message.getHeightSetting());

        Integer iValue = message.getBirthday();
        if (iValue != null) {
            birthday = iValue;
        }

        infoPrivacy = Bool.getByFitBool(message.getInfoPrivacy());

        lastName = message.getLastName();
        if(lastName == null) lastName = FitValues.EMPTY_STRING;
    }

    /**
     * Both flags are always replaced by the converter's result for the message values.
     */
    public void fromMessage(HrmProfileMesg message) {
        hrmEnabled = Bool.getByFitBool(message.getEnabled());

        logHrv = Bool.getByFitBool(message.getLogHrv());
    }

    public void fromMessage(ZonesTargetMesg message) {
        // Absent heart rates keep their current values. The calculation type is always replaced,
        // with INVALID for a null or unknown value.
        Short value = message.getMaxHeartRate();
        if (value != null) {
            maxHeartRate = value;
        }

        value = message.getThresholdHeartRate();
        if (value != null) {
            thresholdHeartRate = value;
        }

        heartRateZoneCalcType = HeartRateZoneCalcType.getByFitHrZoneCalc(message.getHrCalcType());
    }

    /**
     * Sport and sub sport are always replaced by the converters' results.
     */
    public void fromMessage(SportMesg message) {
        sport = Sport.getByFitSport(message.getSport());
        subSport = SubSport.getByFitSubSport(message.getSubSport());
    }

    /**
     * A decoded zone with a name already present replaces that entry. New names add zones beyond
     * the defaults. A zone without a name is left out.
     */
    public void fromMessage(HrZoneMesg message) {
        String name = message.getName();
        if (name != null) heartRateZoneMap.put(name, message.getHighBpm());
    }

    /**
     * Package-private, so only code in this package, such as Settings.encode, builds the user
     * profile message.
     */
    UserProfileMesg toUserProfileMesg() {
        MioUserProfileMesg message = new MioUserProfileMesg();
        if (friendlyName != null) {
            message.setFriendlyName(friendlyName);
        }

        message.setGender(gender.toFitGender());

        // Each check only catches values above the field's unsigned maximum (255 for one-byte
        // fields, 65535 for two-byte ones). Negative values pass unchanged, and a replaced value
        // stays -1 in this object.
        if (age > 255) {
            age = -1;
        }
        message.setAge(age);

        // Height is compared after scaling: the default 1.70 m gives 170, which fits, while 2.60 m
        // gives 260, which is over 255, so height becomes -1.
        if (height * HEIGHT_SCALE > 255.0F) {
            height = -1.0F;
        }
        message.setHeight(height);

        // Weight is checked the same way: the default 66.6 kg gives 666, well under 65535.
        if (weight * WEIGHT_SCALE > 65535.0F) {
            weight = -1.0F;
        }
        message.setWeight(weight);

        message.setLanguage(language.toFitLanguage());
        message.setElevSetting(elevSetting.toFitDisplayMeasure());
        message.setWeightSetting(weightSetting.toFitDisplayMeasure());

        if (restingHeartRate > 255) {
            restingHeartRate = -1;
        }
        message.setRestingHeartRate(restingHeartRate);

        if (defaultMaxRunningHeartRate > 255) {
            defaultMaxRunningHeartRate = -1;
        }
        message.setDefaultMaxRunningHeartRate(defaultMaxRunningHeartRate);

        if (defaultMaxBikingHeartRate > 255) {
            defaultMaxBikingHeartRate = -1;
        }
        message.setDefaultMaxBikingHeartRate(defaultMaxBikingHeartRate);

        if (defaultMaxHeartRate > 255) {
            defaultMaxHeartRate = -1;
        }
        message.setDefaultMaxHeartRate(defaultMaxHeartRate);

        message.setHrSetting(heartRateSetting.toFitDisplayHeart());
        message.setSpeedSetting(speedSetting.toFitDisplayMeasure());
        message.setDistSetting(distanceSetting.toFitDisplayMeasure());

        if (activityClass > 255) {
            activityClass = -1;
        }
        message.setFieldValue(UserProfileMesg.ActivityClassFieldNum, activityClass);

        message.setHeightSetting(heightSetting.toFitDisplayMeasure());

        // Every byte currently in globalId is written at its own index, so the array's length sets
        // how many values the message carries.
        for (int i=0; i<globalId.length; i++) {
            message.setGlobalId(i, globalId[i]);
        }

        if (birthday > 65535) {
            birthday = -1;
        }
        message.setBirthday(birthday);

        message.setInfoPrivacy(infoPrivacy.toFitBool());

        if (lastName != null) {
            message.setLastName(lastName);
        }

        return message;
    }

    HrmProfileMesg toHrmProfileMesg() {
        HrmProfileMesg message = new HrmProfileMesg();
        message.setEnabled(hrmEnabled.toFitBool());
        message.setLogHrv(logHrv.toFitBool());
        return message;
    }

    public ZonesTargetMesg toZonesTargetMesg() {
        ZonesTargetMesg message = new ZonesTargetMesg();

        // As in toUserProfileMesg, values above 255 become -1 and stay -1 in this object.
        if (maxHeartRate > 255) {
            maxHeartRate = -1;
        }
        message.setMaxHeartRate(maxHeartRate);

        if (thresholdHeartRate > 255) {
            thresholdHeartRate = -1;
        }
        message.setThresholdHeartRate(thresholdHeartRate);

        // Same conversion as HeartRateZoneCalcType.toFitHrZoneCalc.
        message.setHrCalcType(HrZoneCalc.getByValue(heartRateZoneCalcType.getValue()));
        return message;
    }

    public SportMesg toSportMesg() {
        SportMesg message = new SportMesg();
        message.setSport(sport.toFitSport());
        message.setSubSport(subSport.toFitSubSport());
        return message;
    }

    public List<HrZoneMesg> toHrZoneMesgs() {
        // Names are sorted in plain String order, so a zone named Zone10 would come before Zone2.
        List<String> keys = new ArrayList<>(heartRateZoneMap.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        List<HrZoneMesg> mesgs = new ArrayList<>();
        HrZoneMesg hrZoneMesg;
        for (int index = 0; index < keys.size(); index++) {
            String key = keys.get(index);
            hrZoneMesg = new HrZoneMesg();
            // The message index is the name's position after sorting, not a number taken from the
            // name; the defaults Zone0 to Zone5 get indices 0 to 5.
            hrZoneMesg.setMessageIndex(index);
            hrZoneMesg.setName(key);
            // Each map value is written unchanged as the zone's high bpm.
            hrZoneMesg.setHighBpm(heartRateZoneMap.get(key));

            mesgs.add(hrZoneMesg);
        }

        return mesgs;
    }
}
