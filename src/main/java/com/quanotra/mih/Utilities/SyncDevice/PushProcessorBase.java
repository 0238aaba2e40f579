/*
 * Pushes a set of files to a connected device one at a time, retrying failed pushes and recording
 * each outcome. A subclass supplies the actual push through pushFile(String, PushedFileCallback).
 * In handle, the subclass fills fileNameSet, sets the progress fractions and the statistic, then
 * calls pushFile(Iterator). Each push reports back through a callback that, on completion or on
 * giving up, calls pushFile(Iterator) again with the same iterator, so files go strictly in
 * sequence. When the names run out or a forced stop is seen, control passes to the next processor
 * through doNext.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;

import com.quanotra.ble.QuanotraError;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Operation;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.StatisticItem;
import com.quanotra.miofit.FileType;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

abstract class PushProcessorBase extends SyncProcessorBase {
    /**
     * Names of the files to push; being a HashSet, duplicates collapse and the order in which
     * names are pushed is not fixed.
     */
    Set<String> fileNameSet;
    /**
     * Receives StatisticItems for push outcomes; a subclass must create it in handle before
     * pushing, because the success, give-up and retried-error paths add to it.
     */
    Statistic statistic;
    /**
     * Used by handleError in place of the file name as the error label when the file list could
     * not be fetched.
     */
    final FileType fileType;

    PushProcessorBase(SyncProcessorBase nextHandler, Context context, BleHelper bleHelper, FileType fileType) {
        super(nextHandler, context, bleHelper);
        this.fileType = fileType;
        fileNameSet = new HashSet<String>();
    }

    /**
     * Records a failed step and keeps the progress bar moving. A failed file list means no file
     * will be pushed, so progress jumps straight to maxProgress and the error is labelled with the
     * file type. Any other failure still counts the file's full share as done. Either way the
     * message becomes SOMETHING_WENT_WORN and the task string is marked as failed.
     */
    void handleError(SyncAction action, String errorName) {
        if (action == SyncAction.FETCH_FILE_LIST) {
            errorName = fileType.toString();
            setProgress(maxProgress);
        } else {
            increaseProgress(oneFileProgress, maxProgress);
        }
        setMessage(SyncMessage.SOMETHING_WENT_WORN);
        setTaskErrorString(errorName, action, false);
    }

    /**
     * Starts pushing one file. It must report through the callback either an error or cumulative
     * progress in percent, where a value of 100 or more marks completion.
     */
    public abstract void pushFile (String fileName, PushedFileCallback pushedFileCallback);

    /**
     * Retries a failed push; count is the number of the attempt about to be made.
     * pushFile(Iterator) enters with count 2, so attempts 2 and 3 run here and the call with count
     * 4 gives up, making three attempts in all. Giving up records the file as failed and moves on
     * to the next name rather than ending the chain.
     */
    private void retryPushFile(final Iterator<String> nameIterator, Error error, final String fileName, final int count) {
        // The retried push reports its progress from zero again, so the baseline for progress
        // deltas is reset.
        previousProgress = 0;
        if (isForceStop()) {
            doNext();
        } else if (count > 3) {
            // An error equal to COMMAND_FAIL, which a subclass sends when the push could not be
            // started, is logged as OPEN_FILE; any other error is logged as PUSH.
            handleError(error.equals(COMMAND_FAIL) ? SyncAction.OPEN_FILE : SyncAction.PUSH, fileName);
            Date endTime = new Date();
            // Milliseconds since the subclass set startTime when it started this push.
            Long responseTime = endTime.getTime() - startTime.getTime();
            StatisticItem item = new StatisticItem(fileName, Operation.PUSH, responseTime.intValue(), false);
            statistic.addItem(item);
            pushFile(nameIterator);
        } else {
            PushedFileCallback callback = new
                    PushedFileCallback() {
                        @Override
                        public void onPushedFile(Error error, int progress) {
                            if (error != null) {
                                String errorString = error.getMessage();
                                // Halt and forbidden errors are not retried: the shared force-stop
                                // flag is set and control passes straight to the next processor.
                                if (errorString.equals(QuanotraError.ERROR_SYNC_HALT.toString()) ||
                                        errorString.equals(QuanotraError.ERROR_FORBIDDEN.toString())) {
                                    setMessage(SyncMessage.SOMETHING_WENT_WORN);
                                    setForeStop(true);
                                    doNext();
                                } else {
                                    Date endTime = new Date();
                                    Long responseTime = endTime.getTime() - startTime.getTime();
                                    StatisticItem item = new StatisticItem(fileName, Operation.PUSH, responseTime.intValue(), false);
                                    statistic.addItem(item);
                                    int newCount = count + 1;
                                    retryPushFile(nameIterator, error, fileName, newCount);
                                }
                            } else {
                                // Progress arrives as a cumulative percentage, so only the
                                // increase since the last report is added. With onePercentProgress
                                // 0.1, reports of 30 and then 70 add 3.0 and then 4.0.
                                float newProgress = (progress - previousProgress) * onePercentProgress;
                                increaseProgress(newProgress, maxProgress);
                                previousProgress = progress;
                                if (progress >= 100) {
                                    Date endTime = new Date();
                                    Long responseTime = endTime.getTime() - startTime.getTime();
                                    StatisticItem item = new StatisticItem(fileName, Operation.PUSH, responseTime.intValue(), true);
                                    statistic.addItem(item);
                                    setTaskErrorString(fileName, SyncAction.PUSH, true);
                                    pushFile(nameIterator);
                                }
                            }
                        }
                    };
            pushFile(fileName, callback);
        }
    }

    /**
     * Pushes the next name from the iterator, or finishes the step. Null or empty names are
     * skipped by recursing. A null or exhausted iterator fills the progress bar and calls doNext.
     * The forced-stop check comes first, so a stop requested between files ends the step before
     * another push starts.
     */
    void pushFile(final Iterator<String> nameIterator) {
        if (isForceStop()) {
            doNext();
        } else if (nameIterator != null && nameIterator.hasNext()) {
            final String fileName = nameIterator.next();
            if (fileName != null && fileName.length() > 0) {
                PushedFileCallback callback = new
                        PushedFileCallback() {
                            @Override
                            public void onPushedFile(Error error, int progress) {
                                if (error != null) {
                                    String errorString = error.getMessage();
                                    if (errorString.equals(QuanotraError.ERROR_SYNC_HALT.toString()) ||
                                            errorString.equals(QuanotraError.ERROR_FORBIDDEN.toString
                                                    ())) {
                                        setMessage(SyncMessage.SOMETHING_WENT_WORN);
                                        setForeStop(true);
                                        doNext();
                                    } else {
                                        Date endTime = new Date();
                                        Long responseTime = endTime.getTime() - startTime.getTime();
                                        StatisticItem item = new StatisticItem(fileName, Operation.PUSH, responseTime.intValue(), false);
                                        statistic.addItem(item);
                                        // The first failure hands over to retryPushFile with count
                                        // 2, since this call was attempt 1.
                                        retryPushFile(nameIterator, error, fileName, 2);
                                    }
                                } else {
                                    float newProgress = (progress - previousProgress) * onePercentProgress;
                                    increaseProgress(newProgress, maxProgress);
                                    previousProgress = progress;
                                    if (progress >= 100) {
                                        setTaskErrorString(fileName, SyncAction.PUSH, true);
                                        Date endTime = new Date();
                                        Long responseTime = endTime.getTime() - startTime.getTime();
                                        StatisticItem item = new StatisticItem(fileName, Operation
                                                .PUSH, responseTime.intValue(), true);
                                        statistic.addItem(item);
                                        pushFile(nameIterator);
                                    }
                                }
                            }
                        };
                // Each new file starts its progress deltas from zero.
                previousProgress = 0;
                pushFile(fileName, callback);
            } else {
                pushFile(nameIterator);
            }
        } else {
            setProgress(maxProgress);
            doNext();
        }
    }

    @Override
    abstract public void handle();
}
