/*
 * Reads and writes a weight scale FIT file through a single WeightData object, which is both where
 * decoding puts its results and where encoding takes its data. The constructor copies the options
 * and creates an empty WeightData. Only when given an existing regular file does it register
 * listeners and decode, and the listener callbacks fill weightData. encode writes the file id
 * part, then one weight scale message for each WeightScaleData in list order. getFileIdData
 * returns weightData itself, so the file id fields and the readings are held in one object.
 */
package com.quanotra.miofit.weight;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.quanotra.miofit.activity.DeviceInfoListener;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;
import com.quanotra.miofit.settings.UserProfileListener;

import java.io.File;

/**
 * Weight scale data file
 */

public class Weight extends FitFile implements WeightInterface {
    protected WeightData weightData;

    DeviceInfoListener deviceInfoListener;
    UserProfileListener userProfileListener;
    WeightScaleListener weightScaleListener;

    WeightParameter parameter;

    public Weight() {
        this(null, null);
    }

    public Weight(File file) {
        this(file, null);
    }

    public Weight(File file, WeightParameter wp) {
        super(file);
        // The options are copied, so later changes to the caller's object do not affect this file.
        // With null, only the weight scale listener is enabled.
        parameter = (wp == null)? new WeightParameter(): new WeightParameter(wp);
        // This must run before decode, so that callbacks find a non-null WeightData.
        initData();
        if (file != null && file.exists() && file.isFile()) {
            // Listeners are added before decoding, so they are already in place when messages are
            // dispatched.
            setupListener();
            decode();
        }
    }

    private void initData() {
        weightData = new WeightData();
    }

    @Override
    protected void setupListener() {
        super.setupListener();
        // The user profile listener is off by default and is added only when the caller sets
        // userProfile.
        if (parameter.userProfile) {
            userProfileListener = new UserProfileListener(this);
            mesgBroadcaster.addListener(userProfileListener);
        }
        if (parameter.weightScale) {
            weightScaleListener = new WeightScaleListener(this);
            mesgBroadcaster.addListener(weightScaleListener);
        }
        if (parameter.deviceInfo) {
        }
    }

    @Override
    public WeightData getWeightData() {
        return weightData;
    }

    @Override
    public void setWeightData(WeightData wd) {
        weightData = wd;
    }

    @Override
    public void encode(File f) {
        FileEncoder fe;
        try {
            fe = new FileEncoder(f);

            // The file id messages are written before any weight scale message.
            super.encode(fe, weightData);

            // An empty list produces a file that has only the file id part.
            for (WeightScaleData wd: weightData.weightScaleDataList) {
                fe.write(wd.toWeightScaleMesg());
            }
        } catch (FitRuntimeException e) {
            System.err.println("Error opening file" + f.toString());
            return;
        }

        try {
            fe.close();
        } catch (FitRuntimeException e) {
            System.err.println("Error closing encode.");
        }
    }

    @Override
    public FileIdData getFileIdData() {
        return weightData;
    }

    @Override
    public void setFileIdData(FileIdData activityData) {
        // The values are passed to weightData instead of replacing the weightData object, so
        // readings collected earlier stay.
        weightData.setFileIdData(activityData);
    }

    /**
     * This is a non-static inner class, so it is created through an existing Weight, as in
     * weight.new WeightParameter().
     */
    public class WeightParameter {
        public boolean userProfile;
        public boolean weightScale;
        public boolean deviceInfo;

        public WeightParameter() {
            userProfile = false;
            weightScale = true;
            deviceInfo = false;
        }

        public WeightParameter(WeightParameter wp) {
            userProfile = wp.userProfile;
            weightScale = wp.weightScale;
            deviceInfo = wp.deviceInfo;
        }
    }
}
