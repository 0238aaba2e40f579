/*
 * Runs a chain of sync processors one after another over BLE: each link does its step in handle()
 * and then calls doNext() to pass control to the next link on the main thread. The links share
 * static state: the sync Record, the force-stop flag, the result message and the overall progress,
 * so all processors of one sync read and write the same values. Each constructor needs its next
 * link already built, so the chain is built from its tail, and building it splits a 50-point
 * progress budget among the links. Helpers log each step, broadcast the final or data-crash
 * message, check FIT data before saving and save it by file type.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.Helper;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Record;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.messagecommon.FitFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/******
 * All Processor must complete SyncMessage and record startTime & statistic object when before sending command to Mercury.
 *
 */
public abstract class SyncProcessorBase {

    /**
     * Following link; null on the last processor, where doNext() does nothing.
     */
    protected SyncProcessorBase next;
    protected Context context;
    protected BleHelper bleHelper;
    protected DataCenter dataCenter;
    /**
     * Set by subclasses just before a device command, so that callbacks can time the command
     * against the current time.
     */
    protected Date startTime;
    protected abstract void handle();

    private final static int MAX_PROGRESS = 50;

    static final int MAX_RETRY_COUNT = 3;
    /**
     * Shared by all processors; subclasses append their Statistic objects to it.
     */
    static Record syncRecord;
    /**
     * Progress points for one processor, written by updateMaxProgress on the tail; with 2 links
     * after the head it is 50 / 2 = 25, and integer division drops any remainder (50 / 3 = 16).
     */
    static float taskProgress;
    int maxProgress = MAX_PROGRESS;

    int previousProgress = 0;
    /**
     * Filled in by subclasses: the points one file is worth, and one percent of that.
     */
    float oneFileProgress;
    float onePercentProgress;

    // handle error
    private static boolean forceStop = false;
    /**
     * Shared error handed to callbacks when a command could not be sent at all.
     */
    static Error COMMAND_FAIL = new Error("command error");

    //feedback message
    protected static SyncMessage message = SyncMessage.SYNC_SUCCESS ;

    // Progress
    private static float progress = 0;

    /**
     * With next present, asks the chain to share out progress again: for A->B->C, building B sets
     * B.maxProgress to 50; building A then sets taskProgress to 25, B.maxProgress to 2 * 25 = 50
     * and A.maxProgress to 25.
     */
    public SyncProcessorBase(SyncProcessorBase next, Context context, BleHelper bleHelper) {
        this.next = next;
        this.context = context;
        this.bleHelper = bleHelper;
        this.dataCenter = MyParameters.getInstance().getDataCenter();
        if(next != null)
            maxProgress = next.updateMaxProgress(1);
    }

    //region - Helper -

    protected void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * call next responseHandler
     */
    void doNext() {
        // Posting to the main looper means the next handle() always starts on the main thread,
        // whichever thread the BLE callback came from, and doNext() returns before it runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(SyncProcessorBase.class.getSimpleName(), "SyncMessage = " + message);
                // When stopped, links are skipped one post at a time through their own doNext()
                // until a FinishedProcessor is reached, whose handle() still runs.
                if(forceStop) {
                    if(next != null) {
                        if(next instanceof FinishedProcessor)
                            next.handle();
                        else
                            next.doNext();

                    }
                }else{
                    if(next != null) {

                        // Pauses 50 ms on the main thread before the next link starts.
                        sleep(50);
                        next.handle();
                    }
                }
            }
        });
    }

    /**
     * broadcast the sync result message.
     */
    void broadcastFinishedSync() {
        Intent intent = new Intent("com.mio.mih.SyncDevice.MESSAGE");
        // PUSH_SETTING and null are both reported as SYNC_SUCCESS; any other message is sent as it
        // is.
        if(SyncMessage.PUSH_SETTING.equals(message)) {
            intent.putExtra("title", SyncMessage.SYNC_SUCCESS);
        }
        else if(message != null)
            intent.putExtra("title", message);
        else
            intent.putExtra("title", SyncMessage.SYNC_SUCCESS);

        context.sendBroadcast(intent);
    }

    // notify that the data of a file is corrupted
    void broadcastDataCrash(String dataError) {
        Intent intent = new Intent("com.mio.mih.SyncDevice.MESSAGE");
        intent.putExtra("title", SyncMessage.DATA_CRASH);
        intent.putExtra("dataError", dataError);
        context.sendBroadcast(intent);
    }

    /**
     * Writes "<item> <action> success" or "... fail" to the sync log and to logcat, e.g. "Selected
     * intervals EMPTY_SKIP success".
     */
    void setTaskErrorString(String item, SyncAction action, boolean success){
        String actionString = action.toString();

        String logString = item  + " " + actionString + (success ? " success " :  " fail ");
        CommonDefine.addSyncLogInfo(logString);
        Log.i(getClass().getSimpleName(), logString);
    }

    static Set<String> generateFileNameList(FitFileInfo[] fileInfoList){
        Set<String> nameList = new HashSet<>();
        if(fileInfoList != null) {
            for (FitFileInfo remoteFile : fileInfoList) {
                // Drops the last four characters of each path, e.g. "123.fit" becomes "123", so
                // every path must be at least four characters long; duplicates collapse in the set
                // and a null array gives an empty set.
                String fileName = remoteFile.path.substring(0, remoteFile.path.length() - 4);
                nameList.add(fileName);
            }
        }
        return nameList;
    }
    //endregion

    //region - save file -

    boolean saveFile(InputStream inputStream, String fileName, FileType fileType){
        // ACTIVITY files go through Helper.saveFile and every other type through
        // Helper.saveAsTemp; updateDataBase below uses the same split, so the two should be
        // changed together.
        switch(fileType){
            case ACTIVITY:
                return Helper.saveFile(inputStream, fileName);
            default:
                return Helper.saveAsTemp(inputStream, fileName);
        }
    }

    void updateDataBase(String fileName, FileType fileType, long crc){
        switch(fileType){
            case ACTIVITY:
                Helper.updateDataBase(fileType, fileName, crc, dataCenter);
                break;
            default:
                Helper.updateDataBaseWithTempFile(fileType, fileName, crc, dataCenter);
                break;
        }
    }

    boolean makeFolders(String directory) {
        File f = new File(directory);
        // True if the folder already exists or was created now.
        return f.exists() || f.mkdirs();
    }

    // only to check fit
    InputStream checkFitIntegrity(InputStream inputStream){
        // Reads the whole stream into memory so it can be both checked and returned; returns null
        // if reading fails or the FIT check fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
                baos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(getClass().getSimpleName(), "check integrity fail, do not save");
            return null;
        }

        // Two separate streams over the same bytes: the integrity check consumes one and the
        // caller gets the other from its start.
        InputStream isForSync = new ByteArrayInputStream(baos.toByteArray());
        InputStream isForCheckIntegrity = new ByteArrayInputStream(baos.toByteArray());
        boolean isPass = FitFile.checkFileIntegrity(isForCheckIntegrity);  // check fit file is valid
        if(!isPass) {
            Log.i(getClass().getSimpleName(), "check integrity fail, do not save");
            isForSync = null;
        }

        return isForSync;
    }
    //endregion

    //region - Progress -

    /*** Shares the maximum progress among the processors of the chain */
    private int updateMaxProgress(int count) {
        // Recurses to the tail, adding one to count for each link passed; the tail resets its own
        // maxProgress to 50 and sets taskProgress to 50 / count, and each link on the way back
        // stores count * share as its maxProgress.
        int shareProgress;
        if (next != null) {
            count++;
            shareProgress = next.updateMaxProgress(count);
            maxProgress = count * shareProgress;

        } else {
            maxProgress = MAX_PROGRESS;
            taskProgress = maxProgress / count;
            shareProgress = (int) taskProgress;
        }
        return shareProgress;
    }

    void increaseProgress(float add, int maxProgress) {
        Float old = progress;
        Float _new = progress + add;
        // An addition whose integer part would pass maxProgress is dropped whole, not clamped;
        // otherwise progress is capped at 100. The broadcast goes out only when the integer part
        // changes: 10.7 + 0.5 = 11.2 sends 11, while 10.2 + 0.5 sends nothing.
        if (_new.intValue() <= maxProgress) {
            progress = _new;
            if(progress >= 100)
                progress = 100;

            if(old.intValue() != _new.intValue()) {
                CommonDefine.sendFloatingViewProgressBroadcast(context, (int) progress);
            }
        }
    }

    /**
     * Unlike increaseProgress, this always broadcasts, and its only limit is the cap at 100.
     */
    public void setProgress(float _progress) {
        progress = _progress;

        if(progress >= 100)
            progress = 100;

        CommonDefine.sendFloatingViewProgressBroadcast(context, (int) progress);
    }

    static void resetProgress(){
        progress = 0;
    }
    //endregion

    //region - ForceStop -

    public static void setForeStop(boolean _forceStop) { //true == stop , false == continue
        // true makes doNext() skip links; the flag is static and stays set until it is set to
        // false here.
        forceStop = _forceStop;
    }

    public static boolean isForceStop() {
        return forceStop;
    }
    //endregion

    public static void setMessage(SyncMessage message) {
        // Static, so the value is shared by all processors and read by doNext() and
        // broadcastFinishedSync().
        SyncProcessorBase.message = message;
    }

    public static SyncMessage getMessage() {
        return message;
    }
}
