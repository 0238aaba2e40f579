/*
 * Reads and writes a FIT monitoring file. When built with an existing regular file, it registers
 * the common listeners plus the monitoring_info and monitoring listeners enabled in
 * MonitoringParameter. It then decodes the file straight away into a MonitoringData, which also
 * serves as the file's FileIdData. Without a file, or when the path is missing or is not a regular
 * file, it starts with empty data ready to fill and encode. encode writes the file-level messages,
 * then one monitoring_info message, then one monitoring message per raw record in list order.
 */
package com.quanotra.miofit.monitoring;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.MonitoringMesg;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.File;

public class Monitoring extends FitFile implements MonitoringInterface {
    MonitoringParameter parameter;
    MonitoringData monitoringData;

    MonitoringInfoListener monitoringInfoListener;          //refer to FIT message "monitoring_info"
    MonitoringListener monitoringListener;                  //refer to FIT message "monitoring"

    /* constructor. */
    public Monitoring() {
        this(null, null);
    }

    /* constructor. */
    public Monitoring(File file) {
        this(file, null);
    }

    /* constructor. */
    public Monitoring(File file, MonitoringParameter monitoringParameter) {
        super(file);

        // A null parameter gives the defaults; otherwise a copy is taken, so later changes to the
        // caller's object have no effect here.
        this.parameter = (monitoringParameter == null) ?
                new MonitoringParameter() : new MonitoringParameter(monitoringParameter);

        // Must come before setupListener and decode, because the listeners write into
        // monitoringData through getFileIdData.
        initData();

        if (file != null && file.exists() && file.isFile()) {
            setupListener();
            decode();
        }
    }

    private void initData() {
        this.monitoringData = new MonitoringData();
    }

    /**
     * setup all supported listeners
     */
    @Override
    protected void setupListener() {
        super.setupListener();

        // Each flag decides whether that message type is collected; a disabled listener means
        // those messages are decoded but ignored.
        if (parameter.info) {
            monitoringInfoListener = new MonitoringInfoListener(this);
            mesgBroadcaster.addListener(monitoringInfoListener);
        }

        if (parameter.monitoring) {
            monitoringListener = new MonitoringListener(this);
            mesgBroadcaster.addListener(monitoringListener);
        }
    }

    @Override
    public MonitoringData getMonitoringData() {
        return monitoringData;
    }

    @Override
    public void setMonitoringData(MonitoringData monitoringData) {
        this.monitoringData = monitoringData;
    }

    @Override
    public void encode(File file) {
        FileEncoder fileEncoder;

        // A FitRuntimeException while creating the encoder or writing is reported as an opening
        // error and returns without calling close.
        try {
            fileEncoder = new FileEncoder(file);

            //Encode the file id
            super.encode(fileEncoder, this.monitoringData);

            // Write monitoring_info mesg
            fileEncoder.write(this.monitoringData.toMonitoringInfoMesg());

            // Write monitoring data
            for (MonitorRawData monitorRawData : this.monitoringData.rawDataList) {
                MonitoringMesg monitoringMesg;
                monitoringMesg = monitorRawData.toMonitoringMesg();
                fileEncoder.write(monitoringMesg);
            }

            if (fileEncoder == null) {
                return;
            }
        } catch (FitRuntimeException fitException) {
            System.err.println("Error opening file" + file.toString());
            return;
        }

        // close runs only after every message has been written; its own failure is printed and not
        // rethrown.
        try {
            fileEncoder.close();
        } catch (FitRuntimeException fitException) {
            System.err.println("Error closing encode.");
        }
    }

    /**
     * The monitoring data doubles as the file-level data, so the shared listeners write straight
     * into it.
     */
    @Override
    public FileIdData getFileIdData() {
        return monitoringData;
    }

    /**
     * Copies only the identity fields into the existing monitoringData rather than replacing it,
     * so the raw records and the software list survive.
     */
    @Override
    public void setFileIdData(FileIdData fileIdData) {
        this.monitoringData.setFileIdData(fileIdData);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing Monitoring. By default info
     * and monitoring are on and hr is off.
     */
    public class MonitoringParameter {
        boolean info;
        boolean monitoring;
        boolean hr;

        /* constructor */
        MonitoringParameter() {
            info = true;
            monitoring = true;
            hr = false;
        }

        /* constructor */
        MonitoringParameter(MonitoringParameter monitoringParameter) {
            this.info = monitoringParameter.info;
            this.monitoring = monitoringParameter.monitoring;
            this.hr = monitoringParameter.hr;
        }
    }
}
