/*
 * Replaces the workout files on the device with the workouts the user selected. handle() opens a
 * list statistic and fetches the device's workout list. Each listed file is then deleted, each
 * delete started from the previous delete's callback. After the last one, pushIntervalList() adds
 * the selected names to fileNameSet and hands them to the inherited pushFile(Iterator). A halt or
 * forbidden error from the device sets the force-stop flag and a failure message and passes
 * control on; other errors are logged through handleError or retried, and each step's duration is
 * added to the shared sync record.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.util.Log;

import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.DeleteDeviceFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileListCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Operation;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.StatisticItem;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Type;
import com.quanotra.miofit.FileType;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class WorkoutProcessor extends PushProcessorBase {

    private static final String TAG = WorkoutProcessor.class.getSimpleName();

    /**
     * Number of selected files to push; reset to 0 in handle().
     */
    private int fileCount;

    WorkoutProcessor(SyncProcessorBase next, Context context, BleHelper bleHelper) {
        super(next, context, bleHelper, FileType.WORKOUT);
    }

    private void pushIntervalList(){
        Set<String> intervalFiles = new HashSet<>(MyParameters.getInstance().getDataCenter().getSelectedWorkoutFileNames());

        if(intervalFiles != null && !intervalFiles.isEmpty()){
            fileNameSet.addAll(intervalFiles);
        }

        // Three outcomes by size: none selected is skipped, up to 10 are pushed, and more than 10
        // are not pushed at all and end with SOMETHING_WENT_WORN; both skip paths set progress to
        // this link's maxProgress before moving on.
        int listSize = fileNameSet.size();
        // skip empty
        if(listSize == 0) {
            setTaskErrorString("Selected intervals", SyncAction.EMPTY_SKIP, true);
            setProgress(maxProgress);
            doNext();
        }
        else if(SyncProcessorBase.isForceStop()){
            doNext();
        }
        else if(listSize <= 10){

            statistic = new Statistic(Type.WRK);
            syncRecord.addStatistic(statistic);

            fileCount = fileNameSet.size();
            // Splits this link's share evenly: with taskProgress 25 and 5 files, each file is
            // worth 5 points and each percent of a file 0.05.
            oneFileProgress = taskProgress / fileCount;
            onePercentProgress = oneFileProgress / 100.0f;
            Iterator<String> files = fileNameSet.iterator();
            pushFile(files);
        }
        else{
            setTaskErrorString("Selected intervals", SyncAction.OUTBOUND_SKIP, true);
            message = SyncMessage.SOMETHING_WENT_WORN;
            setProgress(maxProgress);
            doNext();
        }
    }

    private void deleteRemote(final Iterator<FileInfo> fileInfoIterator){
        // Takes the next entry without checking; callers only call this when hasNext() is true.
        final FileInfo fileInfo = fileInfoIterator.next();
        final String fileName = fileInfo.getFileName();
        DeleteDeviceFileCallback callback = new DeleteDeviceFileCallback() {
            @Override
            public void onDeletedFile(Error e) {
                if(e != null) {
                    String error = e.getMessage();
                    // Halt or forbidden stops the whole sync: the flag is set, doNext() skips
                    // ahead, and the return keeps the remaining deletes and the push from running.
                    // Any other error is logged and deleting goes on with the next file.
                    if (error.equals(QuanotraError.ERROR_SYNC_HALT.toString()) ||
                            error.equals(QuanotraError.ERROR_FORBIDDEN.toString())) {

                        setMessage(SyncMessage.SOMETHING_WENT_WORN);
                        setForeStop(true);
                        doNext();
                        return;
                    }
                    else
                        handleError(SyncAction.DELETE, fileName);
                }else{
                    setTaskErrorString(fileName, SyncAction.DELETE, true);
                }

                // The next delete starts only from this callback, so delete commands go out one at
                // a time.
                if (fileInfoIterator.hasNext()) {
                    deleteRemote(fileInfoIterator);
                } else {
                    pushIntervalList();
                }
            }
        };
        bleHelper.deleteWorkout(fileName, callback);
    }

    private void retryFetchFileList(final int count) {

        // A stop requested in the meantime takes precedence over further attempts.
        if(SyncProcessorBase.isForceStop()){
            doNext();
        }else if(count > MAX_RETRY_COUNT){
            Date endTime = new Date();
            // Elapsed time is measured from the last attempt's startTime, not from the first.
            Long time = endTime.getTime() - startTime.getTime();

            StatisticItem item = new StatisticItem("", Operation.FETCH, time.intValue(), false);
            statistic.addItem(item);

            // Logged with no file name, and the chain moves on without deleting or pushing
            // anything.
            handleError(SyncAction.FETCH_FILE_LIST, null);
            doNext();
        }
        else {
            final FetchFileListCallback callback = new FetchFileListCallback() {
                @Override
                public void onGotFileList(Error e, List<FileInfo> fileList) {
                    if(e != null) {
                        String error = e.getMessage();
                        if (error.equals(QuanotraError.ERROR_SYNC_HALT.toString()) ||
                                error.equals(QuanotraError.ERROR_FORBIDDEN.toString())) {

                            setMessage(SyncMessage.SOMETHING_WENT_WORN);
                            setForeStop(true);
                            doNext();
                        }
                        else
                            retryFetchFileList(count + 1);
                    }else {
                        Date endTime = new Date();
                        Long time = endTime.getTime() - startTime.getTime();

                        StatisticItem item = new StatisticItem("", Operation.FETCH, time.intValue(), true);
                        statistic.addItem(item);

                        setTaskErrorString(fileType.toString(), SyncAction.FETCH_FILE_LIST, true);
                        Iterator<FileInfo> fileNames = fileList.iterator();
                        if (fileNames.hasNext()) {
                            deleteRemote(fileNames);
                        } else {
                            setTaskErrorString(fileType.toString(), SyncAction.EMPTY_SKIP, true);
                            pushIntervalList();
                        }
                    }
                }
            };
            // Set before the command, so the callback's elapsed time covers only this attempt.
            startTime = new Date();
            bleHelper.fetchWorkoutFileList(callback);

        }
    }


    private void fetchFileList(){
        FetchFileListCallback callback = new FetchFileListCallback() {
            @Override
            public void onGotFileList(Error e, List<FileInfo> fileList) {
                if(e != null) {
                    // Same error handling as the retry callback, but a plain error starts
                    // retryFetchFileList at 2, the count of the next attempt.
                    String error = e.getMessage();
                    if (error.equals(QuanotraError.ERROR_SYNC_HALT.toString()) ||
                            error.equals(QuanotraError.ERROR_FORBIDDEN.toString())) {

                        setMessage(SyncMessage.SOMETHING_WENT_WORN);
                        setForeStop(true);
                        doNext();
                    }
                    else
                        retryFetchFileList(2);
                }else {
                    Date endTime = new Date();
                    Long time = endTime.getTime() - startTime.getTime();

                    StatisticItem item = new StatisticItem("", Operation.FETCH, time.intValue(), true);
                    statistic.addItem(item);

                    setTaskErrorString(fileType.toString(), SyncAction.FETCH_FILE_LIST, true);
                    // A non-empty list is cleared from the device first; an empty one goes
                    // straight to pushing the selection.
                    Iterator<FileInfo> fileNames = fileList.iterator();
                    if (fileNames.hasNext()) {
                        deleteRemote(fileNames);
                    } else {
                        setTaskErrorString(fileType.toString(), SyncAction.EMPTY_SKIP, true);
                        pushIntervalList();
                    }
                }
            }
        };
        startTime = new Date();
        bleHelper.fetchWorkoutFileList(callback);
    }

    @Override
    public void pushFile(String fileName, PushedFileCallback pushedFileCallback) {
        startTime = new Date();
        // If the command is not sent, the callback runs at once with COMMAND_FAIL and 0, so the
        // caller's failure path runs without waiting for the device.
        boolean isSend = bleHelper.pushWorkoutFile(fileName,pushedFileCallback);
        if(!isSend){
            pushedFileCallback.onPushedFile(COMMAND_FAIL, 0);
        }
    }

    @Override
    public void handle() {
        Log.i(TAG, "start WorkoutProcessor");

        // This statistic covers the fetch; pushIntervalList later adds a separate WRK statistic
        // for the pushes.
        statistic = new Statistic(Type.WRK_LIST);
        syncRecord.addStatistic(statistic);

        fileCount = 0;
        fetchFileList();
    }
}
