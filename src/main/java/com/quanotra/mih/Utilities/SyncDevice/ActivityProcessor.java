/*
 * One step of the device sync chain: it downloads activity files from the connected device over
 * BLE. handle opens a list statistic and starts the list fetch through the base class. The
 * overrides then let the base filter the list, choose files by size, fetch each file, and
 * optionally delete it from the device. Deletion depends on a setting that is read once, when the
 * processor is built.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.DeleteDeviceFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileListCallback;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Type;
import com.quanotra.miofit.FileType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

class ActivityProcessor extends FetchProcessorBase {

    private final static String TAG = ActivityProcessor.class.getSimpleName();

    /**
     * Read once in the constructor, so a change to the setting takes effect only for processors
     * built afterwards.
     */
    private boolean hasDeleteRemote;

    ActivityProcessor(SyncProcessorBase nextProcessor, Context context, BleHelper bleHelper) {
        super(nextProcessor, context, bleHelper, FileType.ACTIVITY);

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
        String key = context.getString(R.string.ID_STRING_DEVICE_SETTING_REMOVE_HISTORY_AFTER_SYNC);
        hasDeleteRemote = pref.getBoolean(key, false);
    }

    @Override
    Date getDate(String filename) {
        // No date is derived from activity file names.
        return null;
    }

    @Override
    String getBaseDirectory() {
        return CommonDefine.getDataFileRootPath() + "ACT";
    }

    @Override
    void fetchFile(String filename, FetchFileCallback callback) {
        // The start time is reset before each BLE request, so timing covers only that request.
        startTime = new Date();
        bleHelper.fetchActivityFile(filename, callback);
    }

    @Override
    void fetchRemoteFileList(FetchFileListCallback callback) {
        startTime = new Date();
        bleHelper.fetchActivityFileList(callback);
    }

    @Override
    void filterFileList(List<FileInfo> fileList) {
        // Removes items through the iterator, which allows in-place removal during the loop. Every
        // file whose name contains "ACS" is dropped.
        Iterator<FileInfo> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            FileInfo fileInfo = iterator.next();
            if (fileInfo.getFileName().contains("ACS")) {
                iterator.remove();
            }
        }
    }

    @Override
    boolean isNeedGetFromRemote(String filename, long filesize) {
        // The base class's size comparison against the local copy decides whether a file is
        // fetched.
        return isSameFileSize(filename, filesize);
    }

    @Override
    boolean isNeedDelete(String filename) {
        // The same answer applies to every file, whatever its name.
        return hasDeleteRemote;
    }

    @Override
    void deleteRemoteFile(String filename, DeleteDeviceFileCallback callback) {
        bleHelper.deleteActivity(filename, callback);
    }

    @Override
    void createFileStatistic() {
        statistic = new Statistic(Type.ACT);
        syncRecord.addStatistic(statistic);
    }

    @Override
    protected void handle() {
        Log.i(TAG, "start ActivityProcessor");
        // The list step gets its own statistic, separate from the per-file ones that
        // createFileStatistic makes. The file counter is reset before the fetch starts.
        statistic = new Statistic(Type.ACT_LIST);
        syncRecord.addStatistic(statistic);
        fileCount = 0;
        fetchFileList();
    }
}
