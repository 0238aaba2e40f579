/*
 * Keeps the user's profile settings in memory in profileData and mirrors them to a FIT settings
 * file under the data root, with weight history in a separate weight.fit file. Construction picks
 * the settings file name from the DB record, loads its fields into profileData, and sets a default
 * max heart rate when the file is absent. saveSettingData compares an incoming profile with the
 * file, appends a weight record when body values change, and rewrites the file only when something
 * differs. It then records the file in the DB, uploads it and starts a sync; the single-field
 * update methods read, modify and rewrite the file before the same upload and sync. mFitFileName
 * is shared state used by every file access and by the upload callback.
 */
package com.quanotra.mih.Models;

import android.content.Context;

import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.DisplayMeasure;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Gender;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.settings.SettingsData;
import com.quanotra.miofit.weight.Weight;
import com.quanotra.miofit.weight.WeightData;
import com.quanotra.miofit.weight.WeightScaleData;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingManager {
    private Context context;
    private MioDbManager dbManager;
    private MiHServer miHServer;
    /**
     * In-memory profile; null after clearSettingData, and getSettingData rebuilds it through
     * setupData.
     */
    private MioProfileSettingData profileData = null;
    /**
     * File name relative to the data root, used by every settings read and write and by the
     * upload; replaced by loadSettingData, and by updateSettingData when the named file exists.
     */
    private String mFitFileName = "";
    /**
     * When true, updateWeightFit keeps the computed goal weight instead of the goal stored in the
     * last weight.fit entry.
     */
    private boolean mIsFromSignUp = false;

    public SettingManager(Context context, MioDbManager dbManager, MiHServer miHServer) {
        mFitFileName = "settings.fit";
        // Keeping the application context means this manager does not hold a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.dbManager = dbManager;
        this.miHServer = miHServer;
        // Runs during construction, so the DB lookup and file decoding happen on the constructing
        // thread.
        setupData();
    }

    private void setupData() {
        loadSettingData();
        File settingsFile = new File(CommonDefine.getDataFileRootPath(), mFitFileName);
        if(!settingsFile.exists()){ //When the setting file doesn't exist, it's first using app. Load default data.
            // loadSettingData has already created profileData through updateSettingData, so it is
            // non-null here; for example, an age of 30 gives 220 - 30 = 190, flagged as a default
            // value.
            int age = CommonDefine.getAge(profileData.birthYear);
            int maxHeartRate = 220 - age;
            profileData.isDefaultMHR = true;
            profileData.maxHeartRate = maxHeartRate;
        }
    }

    private void loadSettingData() {
        // Use the settings file path recorded in DB, otherwise the default file name.
        FitFileInfo[] fileInfo = dbManager.getFitFileInfo(FileType.SETTINGS.getValue());
        // When the DB returns entries, only the first entry's path is used, turned into a name
        // relative to the data root.
        if(fileInfo != null)
            mFitFileName = CommonDefine.getDataFileRelativePath(fileInfo[0].path);
        else
            mFitFileName = "settings.fit";

        // updateSettingData changes profileData and mFitFileName only if the file exists;
        // otherwise profileData stays as created.
        updateSettingData(mFitFileName);
    }

    public void setProfileFromSignUpFlag(boolean fromSignUp){
        mIsFromSignUp = fromSignUp;
    }

    /**
     * Height is in inches: a base of 50 for gender 0 or 45 otherwise, plus 2.3 per inch above 60.
     * For example, gender 0 at 70 inches gives 50 + 2.3 * 10 = 73; heights under 60 inches lower
     * the base.
     */
    private float calcGoalWeightByMifit(int genderValue, float height) {
        float goalWeight;

        if(genderValue == 0){
            goalWeight = 50f;
        }else{
            goalWeight = 45f;
        }
        goalWeight += (2.3f * (height - (5f * 12)));

        return goalWeight;
    }

    private float getHeightFormat(float height){
        String heightPattern = "%.2f";
        // Rounds to two decimals (1.756 becomes 1.76). Locale.US makes the separator '.', which
        // Float.valueOf needs; a comma from some other locale would make parsing fail.
        return Float.valueOf(String.format(Locale.US, heightPattern, height));
    }

    private float getWeightFormat(float weight){
        String weightPattern = "%.1f";
        // Rounds to one decimal, for example 72.46 becomes 72.5, with the same Locale.US reason as
        // getHeightFormat.
        return Float.valueOf(String.format(Locale.US, weightPattern, weight));
    }

    private void updateWeightFit(SettingsData settingsData, MioProfileSettingData mioProfileSettingData, Timestamp timestamp){
        float height = getHeightFormat(mioProfileSettingData.height);
        float weight = getWeightFormat(mioProfileSettingData.weight);
        Gender gender = Gender.MALE;
        if(mioProfileSettingData.gender == 0){
            gender = Gender.MALE;
        }
        else{
            gender = Gender.FEMALE;
        }

        // Compares rounded profile values with the values read from the file, so a change that
        // vanishes after rounding adds no weight record.
        if( settingsData.weight != weight ||
            settingsData.height != height ||
            settingsData.gender != gender)
        {
            int genderValue = mioProfileSettingData.gender; //0 is Male, 1 is female
            // The metre height goes through getFootFromMeter and is multiplied by 12, giving the
            // inch value that calcGoalWeightByMifit measures against 5 * 12.
            float heightToInch = (float) UnitFormatConverter.getFootFromMeter(mioProfileSettingData.height)*12;
            float goalWeight = calcGoalWeightByMifit(genderValue, heightToInch);
            // Outside sign-up, a goal weight already stored in weight.fit replaces the computed
            // one; during sign-up the computed value is kept.
            if(!mIsFromSignUp) {
                File weightFile = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
                if (weightFile.exists()) {
                    Weight weightFit = new Weight(weightFile);
                    WeightData weightData = weightFit.getWeightData();
                    List<WeightScaleData> weightScaleDataList = weightData.weightScaleDataList;
                    if (weightScaleDataList != null && !weightScaleDataList.isEmpty()) {
                        // Takes the goal weight from the last entry of the list.
                        int index = weightScaleDataList.size() - 1;
                        goalWeight = weightScaleDataList.get(index).goalWeight;
                    }
                }
            }

            int age = CommonDefine.getAge(mioProfileSettingData.birthYear);
            // Height is held in metres; it is scaled by 100 for calculateBasalMet, while the BMI
            // below divides by metres squared. For example, 70 / (1.75 * 1.75) gives about 22.86,
            // using the rounded weight but the unrounded height.
            float bodyHeight = mioProfileSettingData.height * 100.0f;
            float basalMet = CommonDefine.calculateBasalMet(weight ,bodyHeight, age, genderValue);
            float bmi = weight / (mioProfileSettingData.height * mioProfileSettingData.height);
            // The record is added only if weight.fit already exists.
            addWeightRecordIntoFitFile(timestamp, weight, goalWeight, basalMet, bmi);
        }
    }

    /**
     * Returns true if any written field differs, with height and weight rounded first. Age is not
     * compared, and the single profile max heart rate must match all four file fields. Zone keys
     * Zone0 to Zone4 pair with heartRateZone1 to heartRateZone5 and must be in the map, and the
     * file's name fields must be non-null.
     */
    private boolean isChanged(SettingsData settingsData, MioProfileSettingData mioProfileSettingData) {
        float height = getHeightFormat(mioProfileSettingData.height);
        float weight = getWeightFormat(mioProfileSettingData.weight);
        Gender gender = Gender.MALE;
        if(mioProfileSettingData.gender == 0)
            gender = Gender.MALE;
        else
            gender = Gender.FEMALE;
        DisplayMeasure measure = DisplayMeasure.METRIC;
        if(mioProfileSettingData.unitType == 0)
            measure = DisplayMeasure.METRIC;
        else
            measure = DisplayMeasure.STATUTE;

        if(!settingsData.friendlyName.equals(mioProfileSettingData.firstname) ||
                !settingsData.lastName.equals(mioProfileSettingData.lastname) ||
                settingsData.gender.equals(gender) == false ||
                settingsData.birthday != mioProfileSettingData.birthYear ||
                settingsData.height != height ||
                settingsData.weight != weight ||
                settingsData.activityClass != mioProfileSettingData.activityClass ||
                settingsData.maxHeartRate != (short)mioProfileSettingData.maxHeartRate ||
                settingsData.defaultMaxHeartRate != (short)mioProfileSettingData.maxHeartRate ||
                settingsData.defaultMaxBikingHeartRate != (short)mioProfileSettingData.maxHeartRate ||
                settingsData.defaultMaxRunningHeartRate != (short)mioProfileSettingData.maxHeartRate ||
                settingsData.heartRateZoneMap.get("Zone0").shortValue() != (short)mioProfileSettingData.heartRateZone1 ||
                settingsData.heartRateZoneMap.get("Zone1").shortValue() != (short)mioProfileSettingData.heartRateZone2 ||
                settingsData.heartRateZoneMap.get("Zone2").shortValue() != (short)mioProfileSettingData.heartRateZone3 ||
                settingsData.heartRateZoneMap.get("Zone3").shortValue() != (short)mioProfileSettingData.heartRateZone4 ||
                settingsData.heartRateZoneMap.get("Zone4").shortValue() != (short)mioProfileSettingData.heartRateZone5 ||
                settingsData.heightSetting != measure ||
                settingsData.distanceSetting != measure ||
                mioProfileSettingData.isPrivate != settingsData.infoPrivacy){
            return true;
        }

        return false;
    }

    /**
     * Overwrites every profile field in the loaded settingsData, including an age derived from
     * birthYear, and copies one max heart rate into all four heart-rate fields before encoding to
     * the file.
     */
    private void saveFitFile(File settingsFile, SettingsData settingsData, MioProfileSettingData mioProfileSettingData){
        float height = getHeightFormat(mioProfileSettingData.height);
        float weight = getWeightFormat(mioProfileSettingData.weight);

        settingsData.friendlyName = mioProfileSettingData.firstname;
        settingsData.lastName = mioProfileSettingData.lastname;
        settingsData.age = (short)CommonDefine.getAge(mioProfileSettingData.birthYear);
        settingsData.birthday = mioProfileSettingData.birthYear;
        settingsData.gender = mioProfileSettingData.gender == 0 ? Gender.MALE : Gender.FEMALE;
        settingsData.height = height;
        settingsData.weight = weight;
        settingsData.maxHeartRate = (short)mioProfileSettingData.maxHeartRate;
        settingsData.defaultMaxHeartRate = (short)mioProfileSettingData.maxHeartRate;
        settingsData.defaultMaxBikingHeartRate = (short)mioProfileSettingData.maxHeartRate;
        settingsData.defaultMaxRunningHeartRate = (short)mioProfileSettingData.maxHeartRate;
        settingsData.heartRateZoneMap.put("Zone0", (short)mioProfileSettingData.heartRateZone1);
        settingsData.heartRateZoneMap.put("Zone1", (short)mioProfileSettingData.heartRateZone2);
        settingsData.heartRateZoneMap.put("Zone2", (short)mioProfileSettingData.heartRateZone3);
        settingsData.heartRateZoneMap.put("Zone3", (short)mioProfileSettingData.heartRateZone4);
        settingsData.heartRateZoneMap.put("Zone4", (short)mioProfileSettingData.heartRateZone5);
        // A unitType of 0 means metric and any other value means statute, for both height and
        // distance.
        settingsData.heightSetting = mioProfileSettingData.unitType == 0 ? DisplayMeasure.METRIC : DisplayMeasure.STATUTE;
        settingsData.distanceSetting = mioProfileSettingData.unitType == 0 ? DisplayMeasure.METRIC : DisplayMeasure.STATUTE;
        settingsData.infoPrivacy = mioProfileSettingData.isPrivate;
        settingsData.activityClass = (short)mioProfileSettingData.activityClass;

        Settings settings = new Settings();
        settings.setSettingsData(settingsData);
        settings.encode(settingsFile);
    }

    private void updateToCloud() {
        // The upload runs with a callback. A null, empty or "NO_INTERNET_CONNECT" result records
        // nothing; any other result stamps the sync time for mFitFileName as read when the
        // callback runs.
        miHServer.updateUserInformation(mFitFileName, "", new QueryResultsCallback() {
            @Override
            public void onCompleted(Object result) {
                if(result == null || result.equals("") || result.equals("NO_INTERNET_CONNECT")){
                } else {
                    dbManager.updateFileSyncStatus(new Date(), mFitFileName);
                }
            }
        });
    }

    private void triggerFullSync(){
        // trigger sync
        String account = dbManager.getExistLoginAccount();
        // A sync starts only when a login account exists and its sign-up is completed.
        if(account != null){
            if(dbManager.isAccountSignupCompleted(account)){
                CommonDefine.startSyncServiceVisible(context);
            }
        }
    }

    public void saveSettingData(MioProfileSettingData data) {
        // The new profile replaces the in-memory copy before any file work, even if nothing is
        // written afterwards.
        profileData = data;

        File settingsFile = new File(CommonDefine.getDataFileRootPath(), mFitFileName);
        Settings settings = new Settings(settingsFile);
        SettingsData settingsData = settings.getSettingsData();

        Date now = new Date();
        // Must run before saveFitFile, because saveFitFile copies the new values into
        // settingsData, and after that the weight, height and gender comparison would never find a
        // difference.
        updateWeightFit(settingsData,data, new Timestamp(now.getTime()));

        // An unchanged profile writes nothing and skips the DB, upload and sync steps.
        if(isChanged(settingsData, data)){
            saveFitFile(settingsFile, settingsData, data);
            FitFileInfo fileInfo = new FitFileInfo();
            fileInfo.type = FileType.SETTINGS.getValue();
            // The stored path is the root plus the file name; loadSettingData converts it back
            // with getDataFileRelativePath.
            fileInfo.path = CommonDefine.getDataFileRootPath()+mFitFileName;
            fileInfo.timestamp = new Timestamp(now.getTime());
            fileInfo.lastModifiedTime = new Timestamp(now.getTime());
            fileInfo.serverFileId = 0L;
            dbManager.insertFileInfo(fileInfo);

            updateToCloud();
            triggerFullSync();
        }
    }

    private void addWeightRecordIntoFitFile(Timestamp timestamp, float weight, float goalWeight, float basalMet, float bmi) {
        File weightFile = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
        // Without an existing weight.fit the record is dropped and its modified time is not
        // touched.
        if (weightFile.exists()) {
            Weight weightFit = new Weight(weightFile);
            WeightData weightData = weightFit.getWeightData();
            WeightScaleData weightScaleData = new WeightScaleData();
            weightScaleData.timestamp = new Date(timestamp.getTime());
            weightScaleData.weight = weight;
            weightScaleData.goalWeight = goalWeight;
            weightScaleData.basalMet = basalMet;
            weightScaleData.bmi = bmi;

            weightData.addWeightScaleData(weightScaleData);
            weightFit.encode(weightFile);
            dbManager.updateFileModifiedTime(new Date(), "weight.fit");
        }
    }

    public String getSettingFileName() {
        return mFitFileName;
    }

    /**
     * Changes only the weight field of the settings file and leaves weight.fit alone. The file is
     * read and rewritten even when profileData is null.
     */
    void updateWeightInSetting(float weight) { // this function will write weight record into settings.fit and setting data.
        if (profileData != null) {
            profileData.weight = weight;
        }

        File settingsFile = new File(CommonDefine.getDataFileRootPath(), mFitFileName);
        Settings settings = new Settings(settingsFile);
        SettingsData settingsData = settings.getSettingsData();
        settingsData.weight = weight;
        settings.setSettingsData(settingsData);
        settings.encode(settingsFile);
        dbManager.updateFileModifiedTime(new Date(), mFitFileName);
        updateToCloud();
        triggerFullSync();
    }

    public void updateActivityLevel(int level) {
        // Maps a level to an activity class: 0 gives 10, 2 gives 50, 4 gives 90.
        int activityClass = level * 20 + 10;
        if (profileData != null) {
            if (profileData.activityClass != activityClass) {
                profileData.activityClass = activityClass;
            }
        }

        File settingsFile = new File(CommonDefine.getDataFileRootPath(), mFitFileName);
        Settings settings = new Settings(settingsFile);
        SettingsData settingsData = settings.getSettingsData();
        settingsData.activityClass = (short) activityClass;
        settings.setSettingsData(settingsData);
        settings.encode(settingsFile);
        dbManager.updateFileModifiedTime(new Date(), mFitFileName);
        updateToCloud();
        triggerFullSync();
    }

    /**
     * Writes one value into all four max heart-rate fields, the same way saveFitFile does.
     */
    void updateMaxHeartRate(short maxHeartRate) {
        if (profileData != null) {
            if (profileData.maxHeartRate != maxHeartRate) {
                profileData.maxHeartRate = maxHeartRate;
            }
        }

        File settingsFile = new File(CommonDefine.getDataFileRootPath(), mFitFileName);
        Settings settings = new Settings(settingsFile);
        SettingsData settingsData = settings.getSettingsData();
        settingsData.maxHeartRate = maxHeartRate;
        settingsData.defaultMaxHeartRate = maxHeartRate;
        settingsData.defaultMaxBikingHeartRate = maxHeartRate;
        settingsData.defaultMaxRunningHeartRate = maxHeartRate;
        settings.setSettingsData(settingsData);
        settings.encode(settingsFile);
        dbManager.updateFileModifiedTime(new Date(), mFitFileName);
        updateToCloud();
        triggerFullSync();
    }

    public void updatePublicDataInSetting(boolean isPublic) {
        // The file stores privacy rather than visibility, so isPublic true is stored as
        // Bool.FALSE.
        Bool value = isPublic ? Bool.FALSE : Bool.TRUE;
        if( profileData != null )
        {
            profileData.isPrivate = value;
        }

        File settingsFile = new File(CommonDefine.getDataFileRootPath(), mFitFileName);
        Settings settings = new Settings(settingsFile);
        SettingsData settingsData = settings.getSettingsData();
        settingsData.infoPrivacy = value;
        settings.setSettingsData(settingsData);
        settings.encode(settingsFile);
        dbManager.updateFileModifiedTime(new Date(), mFitFileName);
        updateToCloud();
        triggerFullSync();
    }

    void clearSettingData() {
        // The next getSettingData call then finds null and reloads through setupData.
        profileData = null;
    }

    /**
     * Returns true only when the named file exists; only then does mFitFileName switch to it. An
     * empty profile is still created when profileData was null and the file is missing.
     * maxHeartRate is read from defaultMaxHeartRate, and unitType is read from heightSetting
     * alone.
     */
    public boolean updateSettingData(String filename) {
        boolean isUpdateSuccess = false;
        if(profileData == null){
            profileData = new MioProfileSettingData();
        }

        File settings = new File(CommonDefine.getDataFileRootPath(), filename);
        if(settings.exists()){
            mFitFileName = filename;
            Settings settingsInfo = new Settings(settings);
            SettingsData settingsData = settingsInfo.getSettingsData();
            profileData.firstname = settingsData.friendlyName;
            profileData.lastname = settingsData.lastName;
            profileData.birthYear = settingsData.birthday;
            profileData.gender = settingsData.gender == Gender.MALE ? 0 : 1;
            profileData.height = settingsData.height;
            profileData.weight = settingsData.weight;
            profileData.isPrivate = settingsData.infoPrivacy;
            profileData.maxHeartRate = settingsData.defaultMaxHeartRate;
            profileData.heartRateZone1 = settingsData.heartRateZoneMap.get("Zone0").shortValue();
            profileData.heartRateZone2 = settingsData.heartRateZoneMap.get("Zone1").shortValue();
            profileData.heartRateZone3 = settingsData.heartRateZoneMap.get("Zone2").shortValue();
            profileData.heartRateZone4 = settingsData.heartRateZoneMap.get("Zone3").shortValue();
            profileData.heartRateZone5 = settingsData.heartRateZoneMap.get("Zone4").shortValue();
            profileData.unitType = (settingsData.heightSetting == DisplayMeasure.METRIC) ? 0 : 1;
            profileData.activityClass = settingsData.activityClass;

            isUpdateSuccess = true;
        }
        return isUpdateSuccess;
    }

    public MioProfileSettingData getSettingData() {
        // A null first name is replaced with "" and returned without reloading. A null profile, or
        // an empty first or last name, triggers a reload, which can still leave empty names if the
        // file holds none.
        if (profileData != null && profileData.firstname == null){
            profileData.firstname = "";
        }
        else if(profileData == null || profileData.firstname.isEmpty() || profileData.lastname.isEmpty()){
            setupData();
        }
        return profileData;
    }

}
