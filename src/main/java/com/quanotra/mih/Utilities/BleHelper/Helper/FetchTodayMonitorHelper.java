/*
 * Fetches today's monitoring file from the device. It first pauses background syncing and, if a
 * device sync is running, waits for that sync's broadcast. It then lists the device's monitoring
 * files, picks the one named for the current day and downloads it. The download is verified as a
 * FIT file, then saved as a temporary file with a database record. Success and each failure set
 * the shared result before control passes to the next helper.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileListCallback;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.SyncDeviceService;
import com.quanotra.mih.Utilities.SyncDevice.SyncProcessorBase;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FetchTodayMonitorHelper extends Helper {
    private BleHelper bleHelper;
    private DataCenter dataCenter;

    public FetchTodayMonitorHelper(Helper next, BleHelper bleHelper, DataCenter dataCenter) {
        super(next);
        this.bleHelper = bleHelper;
        this.dataCenter = dataCenter;
    }

    /**
     * Reads the whole stream into memory, then builds two independent streams over the same bytes:
     * the integrity check consumes one, and the other, still at position zero, is returned for
     * saving. Returns null when reading throws or the check fails.
     */
    private InputStream checkFitIntegrity(InputStream inputStream) {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            int bytesRead;
            byte[] data = new byte[1024];
            while ((bytesRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, bytesRead);
                buffer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(getClass().getSimpleName(), "check integrity fail, do not save");
            inputStream = null;
            return inputStream;
        }

        ByteArrayInputStream inputStream1 = new ByteArrayInputStream(buffer.toByteArray());
        inputStream = new ByteArrayInputStream(buffer.toByteArray());

        if(!FitFile.checkFileIntegrity(inputStream1)) {
            Log.i(getClass().getSimpleName(), "check integrity fail, do not save");
            inputStream = null;
        }

        return inputStream;
    }

    private void saveFile(String filename, InputStream inputStream, long crc) {

        // On a failed check nothing is written and no database record is added.
        inputStream = checkFitIntegrity(inputStream);
        if(inputStream == null) {
            result = HandleResult.FETCH_MONITORING_FILE_FAIL;
            doNext();
            return;
        }

        String postfix = ".fit";
        // Monitoring files go in a MON subdirectory of the data root, created if absent; if the
        // file still cannot be opened, saveFile catches the IOException and the step reports
        // FETCH_MONITORING_FILE_FAIL.
        String filePath = CommonDefine.getDataFileRootPath() + "MON";

        File file = new File(filePath);
        if(!file.exists()) {
            file.mkdirs();
        }

        filename += postfix;
        // Example: a name of MON, six date digits and six zeros becomes root + MON/ + name + .fit,
        // and saveAsTemp then writes that path with .tmp added.
        String filenameWithPath = filePath + File.separator + filename;

        boolean saveResult = saveAsTemp(inputStream, filenameWithPath);
        if(saveResult) {
            // The record stores only the file name with .fit.tmp, not its directory.
            updateDataBaseWithTempFile(FileType.MONITOR, filename, crc, dataCenter);
            result = HandleResult.FETCH_MONITORING_FILE_SUCCESS;
        }
        else
            result = HandleResult.FETCH_MONITORING_FILE_FAIL;

        doNext();
    }

    private void getFile(final String fileName) {

        FetchFileCallback fetchFileCallback = new FetchFileCallback() {
            @Override
            public void onGotFile(Error error, int progress, InputStream inputStream, long crc) {
                // Progress reports below 100, or ones without a stream, are ignored; saving starts
                // only once both are present.
                if(error != null) {
                    result = HandleResult.FETCH_MONITORING_FILE_FAIL;
                    doNext();
                }
                else if(progress >= 100 && inputStream != null) {
                    saveFile(fileName, inputStream, crc);
                }
            }
        };
        bleHelper.fetchMonitoringFile(fileName, fetchFileCallback);
    }

    private void getFile(List<FileInfo> list) {

        // The name is built from the phone's current date in its default time zone, so the
        // expected name is MON, six yyMMdd digits, then six zeros: 15 characters in all.
        final String DATE_FORMAT = "yyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date date = new Date();
        String dateTime = sdf.format(date);
        final String todayMonitorFileName = "MON" + dateTime + "000000";

        // Only an exact name match counts, and the first match ends the search; an empty list or
        // no match ends the step with FETCH_MONITORING_FILE_FAIL.
        for(FileInfo fileInfo : list) {
            if(fileInfo.getFileName().equals(todayMonitorFileName)) {
                getFile(todayMonitorFileName);
                return;
            }
        }

        result = HandleResult.FETCH_MONITORING_FILE_FAIL;
        doNext();
    }

    private void fetchFileList() {
        FetchFileListCallback fetchFileListCallback = new FetchFileListCallback() {
            @Override
            public void onGotFileList(Error error, List<FileInfo> list) {
                if(error != null) {
                    // A listing error gets its own FETCH_MONITORING_FILE_LIST_FAIL, which
                    // FinalHelper also maps to failure.
                    result = HandleResult.FETCH_MONITORING_FILE_LIST_FAIL;
                    doNext();
                }else{
                    getFile(list);
                }
            }
        };
        bleHelper.fetchMonitoringFileList(fetchFileListCallback);
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "start to get today's monitor");
        if(result == HandleResult.CONNECT_DEVICE_FAIL) {
            doNext();
        } else {

            // Both static flags are set before the sync status is checked, on either branch;
            // nothing in this helper clears them.
            SyncProcessorBase.setForeStop(true);
            SyncDeviceService.setAvailable(false);
            SyncProcessStatus status = CommonDefine.getSyncProcessStatus();

            // While a device sync is running, the file list is requested only after a SyncDevice
            // broadcast arrives; the one-shot receiver unregisters itself on that first broadcast.
            if(status == SyncProcessStatus.PROCESS_SYNC_DEVICE) {
                Log.i(getClass().getSimpleName(), "Sync device on working, wait it finished");
                BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals("com.mio.mih.SyncDevice.MESSAGE")) {
                            fetchFileList();
                            MyParameters.getInstance().getApplicationContext().unregisterReceiver(this);
                        }
                    }
                };

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.mio.mih.SyncDevice.MESSAGE");
                // Registered on the application context, the same one onReceive uses to unregister
                // it.
                MyParameters.getInstance().getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
            }else{
                fetchFileList();
            }
        }
    }
}
