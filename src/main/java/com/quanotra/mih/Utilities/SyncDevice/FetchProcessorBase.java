/*
 * Downloads one FIT file type from the device as a chain of BLE callbacks. It fetches the remote
 * file list, then walks the list's iterator one entry at a time, skipping or downloading each
 * file, saving it under the subclass's base folder and optionally deleting it from the device.
 * Each step ends by calling getFile with the same iterator, or doNext when the list runs out or a
 * force stop is set. Subclasses supply the device calls, folder, name dates and the skip and
 * delete rules. Progress fields, statistic and fileCount are shared between the list fetch and the
 * per-file steps.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.util.Log;

import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.DeleteDeviceFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileListCallback;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Operation;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.StatisticItem;
import com.quanotra.miofit.FileType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

abstract class FetchProcessorBase extends SyncProcessorBase
{
    /**
     * File type this processor fetches; used to look up local file records, to save files and to
     * label list errors.
     */
    private final FileType fitType;

    /**
     * Statistic that timing items are added to; handle sets a list-level one, and
     * createFileStatistic replaces it before the first file is fetched.
     */
    Statistic statistic;
    /**
     * Number of entries in the filtered remote list; the divisor for each file's share of
     * taskProgress.
     */
    int fileCount;

    FetchProcessorBase(SyncProcessorBase nextProcessor_, Context context, BleHelper bleHelper_, FileType type){
        super(nextProcessor_, context, bleHelper_);
        fitType = type;
    }

    /**
     * Logs a failed action and moves progress so the bar can still finish. A list failure relabels
     * the entry as the type plus " file list" and jumps to maxProgress, a file failure adds one
     * file's share, and DELETE, SAVE or INTEGRITY leave progress as it is.
     */
    private void handleError(SyncAction action, String fileName){
        setMessage(SyncMessage.SOMETHING_WENT_WORN);
        if(action ==  SyncAction.FETCH_FILE_LIST){
            fileName = fitType + " file list";
            setProgress(maxProgress);
        }
        else if(action ==  SyncAction.FETCH_FILE){
            increaseProgress(oneFileProgress, maxProgress);
        }
        setTaskErrorString(fileName, action, false);
    }


    /**
     * Drops the last four characters, the extension, so "ABC.fit" becomes "ABC" for comparison
     * with device names; a path shorter than four characters throws.
     */
    String getFileName(FitFileInfo fitFileInfo){
        return  fitFileInfo.path.substring(0, fitFileInfo.path.length()-4);
    }

    /**
     * Returns true, meaning fetch, when no local record has this name, or when the recorded local
     * file exists and is smaller than size. It returns false when the name's date can't be parsed,
     * the local file is missing or not a file, or its length is at least size: local 2048 bytes
     * with remote 4096 gives true, remote 2048 gives false.
     */
    boolean isSameFileSize(String fileName, long size){
        FitFileInfo[] fitFileInfoArray = dataCenter.getFitFileInfoList(fitType.getValue());

        if(fitFileInfoArray != null){
            for(FitFileInfo info : fitFileInfoArray){
                String name = getFileName(info);
                if(name.equals(fileName)){
                    if(getDate(fileName) == null){
                        return false;
                    }
                    // The record's path is joined to the base folder to reach the file on disk.
                    String baseFolder = getBaseDirectory();
                    String path = baseFolder +File.separator+ info.path;

                    File file = new File(path);
                    if(!file.exists() || !file.isFile() || size <= file.length()){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns false only when a record with this name exists and either the name's date can't be
     * parsed or the local last-modified day of year is later than the remote one; otherwise true,
     * including when no record matches. Only DAY_OF_YEAR is compared: local day 10 against remote
     * day 300 gives true.
     */
    boolean isExpired(String fileName, FileType fileType){
        FitFileInfo[] fitFileInfoArray = dataCenter.getFitFileInfoList(fileType.getValue());

        if(fitFileInfoArray != null){
            for(FitFileInfo info : fitFileInfoArray){
                String name = getFileName(info);
                if(name.equals(fileName)){
                    if(getDate(fileName) == null){
                        return false;
                    }
                    Calendar localInfoDate = Calendar.getInstance();
                    localInfoDate.setTimeInMillis(info.lastModifiedTime.getTime());

                    Calendar remoteTime = Calendar.getInstance();
                    remoteTime.setTime(getDate(fileName));

                    Log.i(getClass().getSimpleName(),"local  date : " + localInfoDate.getTime().toString());
                    Log.i(getClass().getSimpleName(),"remote date : " + remoteTime.getTime().toString());

                    if(localInfoDate.get(Calendar.DAY_OF_YEAR) > remoteTime.get(Calendar.DAY_OF_YEAR)){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Asks the device to delete fileName; whatever the outcome, the callback logs it and resumes
     * the walk with getFile on the same iterator, so a failed delete does not stop the remaining
     * files.
     */
    private void deleteRemote(String fileName, final Iterator<FileInfo> iterator) {
                final Iterator<FileInfo> newIterator = iterator;
                final String fileName_ = fileName;
                DeleteDeviceFileCallback callback = new DeleteDeviceFileCallback() {
                    @Override
                    public void onDeletedFile(Error error)
                    {
                        if (error != null){
                            handleError(SyncAction.DELETE, fileName_);
                        }
                        else{
                            setTaskErrorString(fileName_, SyncAction.DELETE, true);
                        }
                        getFile(newIterator);
                    }
                };
                deleteRemoteFile(fileName, callback);
    }

    /**
     * Runs after a file is saved or skipped; the subclass's isNeedDelete rule chooses between
     * deleting it on the device first and going straight to the next entry.
     */
    private void checkDeletion(String fileName, Iterator<FileInfo> iterator){

        if(isNeedDelete(fileName)){
            deleteRemote(fileName, iterator);
        }
        else {
            getFile(iterator);
        }
    }

    /**
     * Checks, writes and records one downloaded file. Each failure is logged and the walk moves on
     * with getFile, so one bad file does not end the sync; on success the database entry and
     * success log come before checkDeletion, which carries the chain on.
     */
    private void saveLocal(String name, InputStream is, long crc, Iterator<FileInfo> iterator){
        is = checkFitIntegrity(is);
        // checkFitIntegrity returns null when the stream fails its check.
        if(is == null){
            handleError(SyncAction.INTEGRITY, name);
            getFile(iterator);
            return;
        }
        String baseFolder = getBaseDirectory();
        if(baseFolder != null){
            makeFolders(baseFolder);
        }
        // The name is saved with ".fit" added, matching how getFileName strips four characters
        // when comparing records with device names.
        name = name + ".fit";
        String path = baseFolder+File.separator+name;
        // A name that resolves outside the base folder is rejected before anything is written.
        if(!isInsideFolder(baseFolder, path)){
            handleError(SyncAction.SAVE, name);
            getFile(iterator);
            return;
        }
        boolean result = saveFile(is, path, fitType);
        if (result) {
            updateDataBase(name, fitType, crc);
            setTaskErrorString(name, SyncAction.FETCH_AND_SAVE, true);
            checkDeletion(name, iterator);
        }
        else {
            handleError(SyncAction.SAVE, name);
            getFile(iterator);
        }
    }

    /**
     * Canonicalizes both paths and requires the target to lie strictly beneath base. With base
     * "/data/MON", "a.fit" resolves to "/data/MON/a.fit" and passes, while "../a.fit" resolves to
     * "/data/a.fit" and fails, as does the folder itself since the length must exceed the prefix.
     * An IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseFolder, String path){
        try {
            String base = new File(baseFolder + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // getCanonicalPath normally drops a trailing separator, so one is added back to stop
            // "/data/MONX" matching base "/data/MON".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        }
        catch (IOException e){
            return false;
        }
    }

    /**
     * Retries a failed download. getFile's first failure calls this with count 2, so attempts run
     * at counts 2 and 3 and count 4 gives up, three fetch attempts in all. Giving up logs a failed
     * item, adds the file's progress share through handleError and moves to the next file.
     */
    private void retryGetFile(final Iterator<FileInfo> nextIterator, final String fileName, final int count){
        // Reset so this attempt's progress deltas start from 0.
        previousProgress = 0;
        if(isForceStop()){
            doNext();
        }
        else if (count > 3) {
            handleError(SyncAction.FETCH_FILE, fileName);
            Date end = new Date();
            // Elapsed time since fetchFile set startTime, stored in the item as an int.
            Long usedms = end.getTime() - startTime.getTime();
            StatisticItem item = new StatisticItem(fileName, Operation.FETCH, usedms.intValue(), false);
            statistic.addItem(item);
            getFile(nextIterator);
        }
        else {
            FetchFileCallback callback = new FetchFileCallback() {
                @Override
                public void onGotFile(Error error, int process, InputStream inputStream, long crc){
                    if(error != null) {
                        String string = error.getMessage();
                        // The error message is compared with the enum names; any other error is
                        // retried.
                        if(string.equals(QuanotraError.ERROR_SYNC_HALT.toString()) || string.equals(QuanotraError.ERROR_FORBIDDEN.toString())){
                            // halted or forbidden: stop syncing
                            setMessage(SyncMessage.SOMETHING_WENT_WORN);
                            setForeStop(true);
                            doNext();
                        }
                        else{
                            Date end = new Date();
                            Long usedms = end.getTime() - startTime.getTime();
                            StatisticItem item = new StatisticItem(fileName, Operation.FETCH, usedms.intValue(), false);
                            statistic.addItem(item);
                            // Each failed attempt gets its own failed statistic item before the
                            // next try.
                            retryGetFile(nextIterator, fileName, count+1);
                        }
                        return;
                    }

                    // process is a cumulative percentage, so only the change since the last
                    // callback is added: with onePercentProgress 0.1, going from 40 to 65 adds
                    // 2.5.
                    float perProcess = process - previousProgress;
                    float addProcess = onePercentProgress * perProcess;
                    increaseProgress(addProcess, maxProgress);
                    previousProgress = process;
                    // Earlier callbacks only report progress; the stream is handled once process
                    // reaches 100 and a stream is present.
                    if(process < 100 || inputStream == null){
                        return;
                    }
                    Date end = new Date();
                    Long usedms = end.getTime() - startTime.getTime();
                    StatisticItem item = new StatisticItem(fileName, Operation.FETCH, usedms.intValue(), true);
                    statistic.addItem(item);
                    saveLocal(fileName, inputStream, crc, nextIterator);
                }
            };
            fetchFile(fileName, callback);
        }
    }

    /**
     * Advances the walk by one entry; the skip, save, delete and give-up paths all lead back here.
     * A force stop hands over with doNext at once, while a null or exhausted iterator first fills
     * the bar to maxProgress.
     */
    void getFile(final Iterator<FileInfo> iterator){
        previousProgress = 0;
        if(isForceStop()){
            doNext();
            return;
        }
        if (iterator == null || !iterator.hasNext()) {
            setProgress(maxProgress);
            doNext();
            return;
        }
        FileInfo tmp = iterator.next();
        final String fileName_ = tmp.getFileName();
        long size = tmp.getFileSize();
        // A skipped file still gets its full progress share and a SKIP entry, and may still be
        // deleted from the device.
        if(!isNeedGetFromRemote(fileName_, size))  {
            increaseProgress(oneFileProgress, maxProgress);
            setTaskErrorString(fileName_, SyncAction.SKIP, true);
            checkDeletion(fileName_, iterator);
        }
        else {
            final Iterator<FileInfo> nextIterator = iterator;

            FetchFileCallback callback = new FetchFileCallback() {
            @Override
            public void onGotFile(Error error, int process, InputStream inputStream, long crc){
                if(error != null) {
                    String string = error.getMessage();
                    if(string.equals(QuanotraError.ERROR_SYNC_HALT.toString()) || string.equals(QuanotraError.ERROR_FORBIDDEN.toString())){
                        // halted or forbidden: stop syncing
                        setMessage(SyncMessage.SOMETHING_WENT_WORN);
                        setForeStop(true);
                        doNext();
                    }
                    else{
                        Date end = new Date();
                        Long usedms = end.getTime() - startTime.getTime();
                        StatisticItem item = new StatisticItem(fileName_, Operation.FETCH, usedms.intValue(), false);
                        statistic.addItem(item);
                            // The first attempt counts as 1, so retries start at 2.
                            retryGetFile(nextIterator, fileName_, 2);
                        }
                        return;
                    }
                    float perProcess = process - previousProgress;
                    float addProcess = onePercentProgress * perProcess;
                    increaseProgress(addProcess, maxProgress);
                    previousProgress = process;
                    if(process < 100 || inputStream == null){
                        return;
                    }
                    Date end = new Date();
                    Long usedms = end.getTime() - startTime.getTime();
                    StatisticItem item = new StatisticItem(fileName_, Operation.FETCH, usedms.intValue(), true);
                    statistic.addItem(item);
                    // Saving carries the chain on to the remaining files.
                    saveLocal(fileName_, inputStream, crc, nextIterator);
                }
            };
            fetchFile(fileName_, callback);
        }
    }

    /**
     * Adds a failed, unnamed list-fetch item timed from startTime.
     */
    void recordFetchFileListError(){
        Date end = new Date();
        Long usedms = end.getTime() - startTime.getTime();
        StatisticItem item = new StatisticItem("", Operation.FETCH, usedms.intValue(), false);
        statistic.addItem(item);
    }

    /**
     * Same retry scheme as retryGetFile: fetchFileList's first failure starts at 2 and count 4
     * gives up after three list requests, logging the failure, filling the bar and handing over
     * with doNext. A successful retry walks the list without checking the force-stop flag here;
     * getFile checks it on entry.
     */
    void retryFetchFileList(final int count){
        if(isForceStop()){
            doNext();
        }
        else if (count > 3) {
            recordFetchFileListError();
            handleError(SyncAction.FETCH_FILE_LIST, null);
            setProgress(maxProgress);
            doNext();
        }
        else {
            FetchFileListCallback callback = new FetchFileListCallback() {
                @Override
                public void onGotFileList(Error error, List<FileInfo> fileInfoList) {
                    if (error != null) {                            // error callback
                        String string = error.getMessage();
                        if(string.equals(QuanotraError.ERROR_SYNC_HALT.toString()) || string.equals(QuanotraError.ERROR_FORBIDDEN.toString())){
                            // halted or forbidden: stop syncing
                            setMessage(SyncMessage.SOMETHING_WENT_WORN);
                            setForeStop(true);
                            doNext();
                        }
                        else{
                            retryFetchFileList(count+1);
                        }
                    } else {
                        Date end = new Date();
                        Long usedms = end.getTime() - startTime.getTime();
                        StatisticItem item = new StatisticItem("", Operation.FETCH, usedms.intValue(), true);
                        statistic.addItem(item);
                        // Filtering runs before the size is read, so fileCount counts only what
                        // the subclass kept.
                        filterFileList(fileInfoList);
                        setTaskErrorString(fitType.toString(), SyncAction.FETCH_FILE_LIST, true);
                        Iterator<FileInfo> iterator = fileInfoList.iterator();
                        if (iterator.hasNext()) {
                            fileCount = fileInfoList.size();
                            // Splits taskProgress evenly: 4 files with taskProgress 40 give 10 per
                            // file and 0.1 per percent a fetch reports.
                            oneFileProgress = taskProgress / fileCount;
                            onePercentProgress = oneFileProgress / 100f;
                            // Swaps in the per-file statistic, so the list-fetch item stays in the
                            // list statistic.
                            createFileStatistic();
                            getFile(iterator);
                        } else {
                            setTaskErrorString(fitType.toString(), SyncAction.EMPTY_SKIP, true);
                            setProgress(maxProgress);
                            doNext();
                        }
                    }
                }
            };
            fetchRemoteFileList(callback);
        }
    }

    /**
     * Starts the type's sync with the list request. A non-halt error goes to retryFetchFileList; a
     * success walks the filtered list, or for an empty list logs EMPTY_SKIP and finishes with full
     * progress.
     */
    void fetchFileList(){
        FetchFileListCallback callback = new FetchFileListCallback() {
            @Override
            public void onGotFileList(Error error, List<FileInfo> fileInfoList) {
                if(error != null) {                            // error callback
                    String string = error.getMessage();
                    if(string.equals(QuanotraError.ERROR_SYNC_HALT.toString()) || string.equals(QuanotraError.ERROR_FORBIDDEN.toString())){
                        // halted or forbidden: stop syncing
                        setMessage(SyncMessage.SOMETHING_WENT_WORN);
                        setForeStop(true);
                        doNext();
                    }
                    else {
                        retryFetchFileList(2);
                    }
                } else {
                    Date end = new Date();
                    Long usedms = end.getTime() - startTime.getTime();
                    StatisticItem item = new StatisticItem("", Operation.FETCH, usedms.intValue(), true);
                    statistic.addItem(item);
                    filterFileList(fileInfoList);

                    setTaskErrorString(fitType.toString(), SyncAction.FETCH_FILE_LIST, true);
                    // A stop requested while the list was loading ends here before any file is
                    // touched.
                    if(isForceStop()){
                        doNext();
                    }
                    else {
                        Iterator<FileInfo> iterator = fileInfoList.iterator();
                        // an empty list skips fetching
                        if (iterator.hasNext()) {
                            fileCount = fileInfoList.size();
                            // fileCount is at least 1 here because the iterator had an entry.
                            oneFileProgress = taskProgress / fileCount;
                            onePercentProgress = oneFileProgress / 100f;
                            createFileStatistic();
                            getFile(iterator);
                        } else {
                            setTaskErrorString(fitType.toString(), SyncAction.EMPTY_SKIP, true);
                            setProgress(maxProgress);
                            doNext();
                        }
                    }
                }
            }
        };

        fetchRemoteFileList(callback);
    }

    /**
     * Subclass hooks: filterFileList may trim the list before it is counted, fetchRemoteFileList
     * and fetchFile issue the device requests, and getDate returns null for a name it can't parse.
     */
    abstract void filterFileList(List<FileInfo> fileInfoList);
    abstract void fetchRemoteFileList(FetchFileListCallback callback);
    abstract Date getDate(String fileName);
    @Override
    protected abstract void handle();
    /**
     * Returning false skips the download for that entry.
     */
    abstract boolean isNeedGetFromRemote(String name, long size);
    abstract String getBaseDirectory();
    abstract void fetchFile(String name, FetchFileCallback callback);
    /**
     * Checked after each saved or skipped file; true leads to a device delete.
     */
    abstract boolean isNeedDelete(String name);
    abstract void deleteRemoteFile(String name, DeleteDeviceFileCallback callback);
    abstract void createFileStatistic();
}
