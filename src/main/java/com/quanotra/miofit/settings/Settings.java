/*
 * Reads and writes a FIT settings file. When constructed with an existing regular file, it
 * registers one listener per enabled message type on the inherited broadcaster and then decodes;
 * each listener merges its message into the single SettingsData. Without such a file the defaults
 * stay. encode writes the file id first, then the user profile, HRM profile, zones target, sport
 * and heart-rate zone messages.
 */
package com.quanotra.miofit.settings;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.HrZoneMesg;
import com.quanotra.miofit.HeartRateZoneListener;
import com.quanotra.miofit.SportListener;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

public class Settings extends FitFile implements SettingsInterface {
    protected SettingsData settingsData;
    SettingsParameter parameter;
    UserProfileListener userProfileListener;
    HrmProfileListener hrmProfileListener;
    ZoneTargetListener zoneTargetListener;
    SportListener sportListener;
    HeartRateZoneListener heartRateZoneListener;

    /**
     * Chooses which message types decoding reads; a disabled type leaves its SettingsData fields
     * at their defaults. All five flags default to true.
     */
    public class SettingsParameter {
        public boolean userProfile;
        public boolean hrmProfile;
        public boolean zoneTarget;
        public boolean sport;
        public boolean heartRateZone;

        SettingsParameter() {
            userProfile = true;
            hrmProfile = true;
            zoneTarget = true;
            sport = true;
            heartRateZone = true;
        }

        /**
         * Copies the flags so that later changes to the caller's object do not affect this
         * Settings.
         */
        SettingsParameter(SettingsParameter settingsParameter) {
            userProfile = settingsParameter.userProfile;
            hrmProfile = settingsParameter.hrmProfile;
            zoneTarget = settingsParameter.zoneTarget;
            sport = settingsParameter.sport;
            heartRateZone = settingsParameter.heartRateZone;
        }
    }

    public Settings() {
        this(null, null);
    }

    public Settings(File file) {
        this(file, null);
    }

    public Settings(File file, SettingsParameter settingsParameter) {
        super(file);
        parameter = (settingsParameter == null) ? new SettingsParameter() : new SettingsParameter(settingsParameter);
        // The data object is created before decoding because the listeners fetch it through
        // getSettingsData while decoding.
        initData();

        // A missing path or a directory skips both listener setup and decoding.
        if (file != null && (file.exists() && file.isFile())) {
            setupListener();
            decode();
        }
    }

    private void initData() {
        settingsData = new SettingsData();
    }

    @Override
    protected void setupListener() {
        // The base class's listeners are kept; each enabled flag then adds its own listener.
        super.setupListener();
        if (parameter.userProfile) {
            userProfileListener = new UserProfileListener(this);
            mesgBroadcaster.addListener(userProfileListener);
        }
        if (parameter.hrmProfile) {
            hrmProfileListener = new HrmProfileListener(this);
            mesgBroadcaster.addListener(hrmProfileListener);
        }
        if (parameter.zoneTarget) {
            zoneTargetListener = new ZoneTargetListener(this);
            mesgBroadcaster.addListener(zoneTargetListener);
        }
        if (parameter.sport) {
            sportListener = new SportListener(this);
            mesgBroadcaster.addListener(sportListener);
        }
        if (parameter.heartRateZone) {
            heartRateZoneListener = new HeartRateZoneListener(this);
            mesgBroadcaster.addListener(heartRateZoneListener);
        }
    }

    @Override
    public SettingsData getSettingsData() {
        return settingsData;
    }

    @Override
    public void setSettingsData(SettingsData settingsData) {
        this.settingsData = settingsData;
    }

    @Override
    public void encode(File file) {
        FileEncoder fileEncoder;
        try {
            fileEncoder = new FileEncoder(file);

            // The file id header is written from settingsData itself, since SettingsData extends
            // FileIdData.
            super.encode(fileEncoder, settingsData);

            fileEncoder.write(settingsData.toUserProfileMesg());
            fileEncoder.write(settingsData.toHrmProfileMesg());
            // The to…Mesg calls may overwrite out-of-range fields in settingsData with -1 as a
            // side effect of writing.
            fileEncoder.write(settingsData.toZonesTargetMesg());
            fileEncoder.write(settingsData.toSportMesg());
            // Writes one HrZoneMesg per map entry, ordered by zone name.
            for (HrZoneMesg hrZoneMesg : settingsData.toHrZoneMesgs()) {
                fileEncoder.write(hrZoneMesg);
            }
        } catch (FitRuntimeException e) {
            System.err.println("Error opening file" + file.toString());
            return;
        }

        try {
            if (fileEncoder != null) {
                fileEncoder.close();
            }
        } catch (FitRuntimeException e) {
            System.err.println("Error closing encode.");
        }
    }

    @Override
    public FileIdData getFileIdData() {
        return settingsData;
    }

    @Override
    public void setFileIdData(FileIdData fileIdData) {
        // The given file id is handed to the existing data object; the settingsData reference is
        // not replaced.
        settingsData.setFileIdData(fileIdData);
    }



}
