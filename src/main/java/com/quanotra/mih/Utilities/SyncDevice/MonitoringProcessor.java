/*
 * Fetches monitoring files from the device into the MON folder through the shared fetch flow,
 * keeping every listed entry. A name's timestamp is read from the characters after its first three
 * as yyMMddHHmmss. The size check needs it, and a file more than seven days old by it is deleted
 * from the device after being saved or skipped. handle opens a MON_LIST statistic for the list
 * request, and the base class swaps in a MON statistic before the per-file fetches.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MonitoringProcessor extends FetchProcessorBase
{
    MonitoringProcessor(SyncProcessorBase nextProcessor_, Context context, BleHelper bleHelper_){
        super(nextProcessor_, context, bleHelper_, FileType.MONITOR);
    }

    /**
     * Parses the characters after the first three; DateFormat.parse reads from the start and
     * ignores trailing text such as ".fit". A name that doesn't parse triggers a data-crash
     * broadcast and returns null, and a name shorter than three characters throws.
     */
    @Override
    Date getDate(String fileName){
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        Date date = null;
        try {
            date = sdf.parse(fileName.substring(3));
        }
        catch (ParseException e){
            broadcastDataCrash(fileName);
        }
        return date;
    }

    /**
     * No trailing separator here; callers add File.separator when joining.
     */
    @Override
    String getBaseDirectory(){
        return CommonDefine.getDataFileRootPath()+"MON";
    }

    /**
     * Timing for the file's statistic items starts here.
     */
    @Override
    void fetchFile(String name, FetchFileCallback callback){
        startTime = new Date();
        bleHelper.fetchMonitoringFile(name, callback);
    }

    @Override
    void fetchRemoteFileList(FetchFileListCallback callback){
        startTime = new Date();
        bleHelper.fetchMonitoringFileList(callback);
    }

    /**
     * Keeps every entry.
     */
    @Override
    void filterFileList(List<FileInfo> fileInfoList){

    }

    /**
     * Fetches when no local record has the name or the remote file is larger than the local one.
     */
    @Override
    boolean isNeedGetFromRemote(String name, long size){
        return isSameFileSize( name, size);
    }

    /**
     * True when the name's timestamp is more than 604,800,000 ms, seven days, before now; names
     * that don't parse are kept. The product fits in an int, so it doesn't overflow.
     */
    @Override
    boolean isNeedDelete(String name){
        Date today = Calendar.getInstance().getTime();
        if( getDate(name) != null){
            Log.i(getClass().getSimpleName(),"today date : " + today.toString());
            long fileTime = getDate(name).getTime();
            Log.i(getClass().getSimpleName(),"file  date : " + getDate(name).toString());
            if( today.getTime() - fileTime > 1000 * 60 * 60 *24*7){
                return true;
            }
        }
        return false;
    }

    @Override
    void deleteRemoteFile(String name, DeleteDeviceFileCallback callback){
        bleHelper.deleteMonitoring(name, callback);
    }

    /**
     * Called by the base class once the list has entries, so per-file items land in a MON
     * statistic added after the MON_LIST one.
     */
    @Override
    void createFileStatistic(){
        statistic = new Statistic(Type.MON);
        syncRecord.addStatistic(statistic);
    }

    private static final String TAG = MonitoringProcessor.class.getSimpleName();

    /**
     * Resets fileCount before the list fetch, which refills it only when the list has entries.
     */
    @Override
    protected void handle(){
        Log.i(TAG, "start MonitoringProcessor");

        statistic = new Statistic(Type.MON_LIST);
        syncRecord.addStatistic(statistic);

        fileCount = 0;
        fetchFileList();
    }
}
