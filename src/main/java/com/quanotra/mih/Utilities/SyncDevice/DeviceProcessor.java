/*
 * Sync step that fetches the device's single root file over BLE. It skips the remote list: handle
 * builds a one-item list with a made-up "device" entry and passes it straight to the base file
 * loop. The list, filter and delete hooks are therefore empty. Every fetch is taken, nothing is
 * deleted, and the whole progress share goes to that one file.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.util.Log;

import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.DeleteDeviceFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileListCallback;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Type;
import com.quanotra.miofit.FileType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class DeviceProcessor extends FetchProcessorBase {

    private final static String TAG = DeviceProcessor.class.getSimpleName();

    DeviceProcessor(SyncProcessorBase nextProcessor, Context context, BleHelper bleHelper) {
        super(nextProcessor, context, bleHelper, FileType.DEVICE);
    }

    @Override
    Date getDate(String filename) {
        // The current time is used as the file date, since the name carries none.
        return new Date();
    }

    @Override
    String getBaseDirectory() {
        return CommonDefine.getDataFileRootPath();
    }

    @Override
    void fetchFile(String filename, FetchFileCallback callback) {
        startTime = new Date();
        // The filename is ignored, because the device file is fetched without one.
        bleHelper.fetchDeviceFile(callback);
    }

    @Override
    void fetchRemoteFileList(FetchFileListCallback callback) {
    }

    @Override
    void filterFileList(List<FileInfo> fileList) {
    }

    @Override
    boolean isNeedGetFromRemote(String filename, long filesize) {
        // No local size check is made, so the file is downloaded on every sync.
        return true;
    }

    @Override
    boolean isNeedDelete(String filename) {
        return false;
    }

    @Override
    void deleteRemoteFile(String filename, DeleteDeviceFileCallback callback) {
    }

    @Override
    void createFileStatistic() {
        statistic = new Statistic(Type.ROOT);
        syncRecord.addStatistic(statistic);
    }

    @Override
    protected void handle() {
        Log.i(TAG, "start DeviceProcessor");
        previousProgress = 0;
        // With a single file, it gets the whole task share. For example, a taskProgress of 20
        // gives 0.2 per percent of that file.
        oneFileProgress = taskProgress;
        onePercentProgress = oneFileProgress / 100f;
        statistic = new Statistic(Type.ROOT);
        syncRecord.addStatistic(statistic);

        List<FileInfo> fileList = new ArrayList<>();
        // A synthetic entry of type FIT_ROOT and size 0, used only to drive getFile.
        FileInfo info = new FileInfo("device", com.quanotra.ble.mercury.file.FileType.FIT_ROOT, 0L);
        fileList.add(info);

        // start process
        getFile(fileList.iterator());
    }
}
