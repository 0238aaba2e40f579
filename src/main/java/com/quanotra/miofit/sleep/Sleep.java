/*
 * Reads and writes a sleep FIT file through a single SleepData object, which is both where
 * decoding puts its results and where encoding takes its data. The constructor copies the options
 * and creates an empty SleepData. Only when given an existing regular file does it register
 * listeners and decode, and the listener callbacks fill sleepData. encode writes the file id part,
 * then one sleep info message, then one sleep data message for each RawData in list order.
 */
package com.quanotra.miofit.sleep;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

/**
 * Sleep data file
 *
 */

public class Sleep extends FitFile implements SleepInterface {
    protected SleepData sleepData;

    SleepRawDataListener sleepRawListener;
    SleepInfoListener sleepInfoListener;

    SleepParameter parameter;

    public Sleep() {
        this(null, null);
    }

    public Sleep(File file) {
        this(file, null);
    }

    public Sleep(File file, SleepParameter sp) {
        super(file);
        // The options are copied, so later changes to the caller's object do not affect this file.
        // With null, both listeners are enabled.
        parameter = (sp == null)? new SleepParameter(): new SleepParameter(sp);
        // This must run before decode, so that listener callbacks find a non-null SleepData to
        // fill.
        initData();
        if (file != null && file.exists() && file.isFile()) {
            // Listeners are added to the broadcaster before decoding, so they are already in place
            // when messages are dispatched.
            setupListener();
            decode();
        }
    }

    private void initData() {
        sleepData = new SleepData();
    }

    @Override
    protected void setupListener() {
        // The base class listeners are set up first. The flags then decide which sleep listeners
        // are added.
        super.setupListener();
        if (parameter.info) {
            sleepInfoListener = new SleepInfoListener(this);
            mesgBroadcaster.addListener(sleepInfoListener);
        }
        if (parameter.rawData) {
            sleepRawListener = new SleepRawDataListener(this);
            mesgBroadcaster.addListener(sleepRawListener);
        }
    }

    @Override
    public SleepData getSleepData() {
        return sleepData;
    }

    @Override
    public void setSleepData(SleepData sd) {
        sleepData = sd;
    }

    @Override
    public void encode(File f) {
        FileEncoder fe;
        try {
            fe = new FileEncoder(f);

            // The file id messages come before the sleep info and sleep data messages.
            super.encode(fe, sleepData);

            fe.write(sleepData.toSleepInfoMesg());

            for (RawData rd: sleepData.rawDataList) {
                fe.write(rd.toSleepDataMesg());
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
        // SleepData extends FileIdData, so the same object also carries the file id fields.
        return sleepData;
    }

    @Override
    public void setFileIdData(FileIdData sd) {
        sleepData.setFileIdData(sd);
    }

    /**
     * This is a non-static inner class with package-private constructors, so it can only be
     * created within this package and through a Sleep instance.
     */
    public class SleepParameter {
        boolean info;
        boolean rawData;

        SleepParameter() {
            info = true;
            rawData = true;
        }

        SleepParameter(SleepParameter sp) {
            info = sp.info;
            rawData = sp.rawData;

        }
    }
}
