/*
 * Fetches sleep files from the device as one step of the sync chain. It supplies the
 * sleep-specific pieces that FetchProcessorBase calls: list and file requests, the local
 * directory, date parsing from file names, and the rules for refetching and for deleting device
 * files. handle records a list statistic and starts the list fetch, while createFileStatistic
 * provides a separate statistic for file transfers.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SleepProcessor extends FetchProcessorBase {

    private static final String TAG = SleepProcessor.class.getSimpleName();
    SleepProcessor(SyncProcessorBase nextHandler, Context context, BleHelper bleHelper) {
        super(nextHandler, context, bleHelper, FileType.SLEEP);
    }

    @Override
    Date getDate(String fileName) {
        final int DATE_START_INDEX = 3;
        final String DATE_FORMAT = "yyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date date = null;
        try {
            date = sdf.parse(fileName.substring(DATE_START_INDEX));
        } catch (ParseException e) {
            broadcastDataCrash(fileName);
        }
        return date;
    }

    @Override
    String getBaseDirectory() {
        return CommonDefine.getDataFileRootPath() + "SLP";
    }

    @Override
    void fetchFile(String fileName, FetchFileCallback fetchFileCallback) {
        // The start time lets the response time of this fetch be measured.
        startTime = new Date();
        bleHelper.fetchSleepFile(fileName, fetchFileCallback);
    }

    @Override
    void fetchRemoteFileList(FetchFileListCallback callback) {
        startTime = new Date();
        bleHelper.fetchSleepFileList(callback);
    }

    @Override
    void filterFileList(List<FileInfo> fileList) {

    }

    @Override
    boolean isNeedGetFromRemote (String fileName, long fileSize) {
        return isExpired(fileName, FileType.SLEEP);
    }

    @Override
    boolean isNeedDelete(String fileName) {
        Date today = new Date();
        Date fileDate = getDate(fileName);
        if (null != fileDate) {
            Log.i(this.getClass().getSimpleName(), "today date : " + today.toString());
            Log.i(this.getClass().getSimpleName(), "file  date : " + fileDate.toString());
            // The L suffix makes the last multiplication use long arithmetic.
            if (today.getTime() - fileDate.getTime() > 1000 * 60 * 60 * 24 * 7L) return true;
        }
        return false;
    }

    @Override
    void deleteRemoteFile(String fileName, DeleteDeviceFileCallback callback) {
        bleHelper.deleteSleep(fileName, callback);
    }

    @Override
    void createFileStatistic() {
        statistic = new Statistic(Type.SLP);
        syncRecord.addStatistic(statistic);
    }

    @Override
    protected void handle() {
        Log.i(TAG, "start SleepProcessor");
        statistic = new Statistic(Type.SLP_LIST);
        syncRecord.addStatistic(statistic);
        fileCount = 0;
        fetchFileList();
    }
}
