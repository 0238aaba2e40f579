/*
 * Runs one server sync pass on the IntentService worker thread. It first uploads each file listed
 * in the intent's "UploadFileList" extra, then downloads each file in "DownloadFileList" and
 * records it in the data center. Uploads are sent to a server call chosen by file type. Each
 * call's callback clears isNeedLock, and the loop polls that flag for a bounded time before moving
 * to the next file, so files go one at a time. Both phases share mProgress, mAddProgress and
 * mSyncCompletedCount, broadcast progress after every file, and end at 100 with a
 * "SYNC_DATA_FINISH" broadcast. A force-stop flag set by onTaskRemoved, or a lost network, ends
 * the loops early.
 */
package com.quanotra.mih.Utilities.SyncServer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.FileBaseInfo;
import com.quanotra.mih.Models.Data.FileCRC;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.Data.SyncStatusType;
import com.quanotra.mih.Models.http.FileManager;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.FileType;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Counters live on the service instance. Each intent resets mProgress, but mSyncCompletedCount and
 * mAddProgress are reset only inside the upload branch, and mSyncTotalCount only when at least one
 * list is present.
 */
public class SyncServerService extends IntentService {
	public static final String LOG_TAG = "SyncServerService ";
	public Context mContext;
    /**
     * Percentage sent to the floating view. It starts at 0 or 50 depending on the sync process
     * status, grows by mAddProgress per handled file, and is truncated to int when broadcast.
     */
    private float mProgress = 50;
    /**
     * Share of the remaining progress given to each file, computed once per upload pass from
     * mSyncTotalCount.
     */
    private float mAddProgress = 0;
	/**
	 * Counts files whose server call or download was accepted as successful; it is logged against
	 * mSyncTotalCount at the end.
	 */
	private int mSyncCompletedCount = 0;
    private int mSyncTotalCount = 0;
    /**
     * Set true before each upload request and cleared by that request's callback, or directly by
     * branches that send no request; the finally block polls it to know when to move on.
     */
    public boolean isNeedLock = true;
    /**
     * Taken once per file in both the upload and download loops and always released in the
     * matching finally block.
     */
    private Lock mLock = new ReentrantLock();

	/**
	 * The name passed to IntentService names its worker thread, on which onHandleIntent runs one
	 * intent at a time.
	 */
	public SyncServerService() {
		super("SyncServerService");
        Log.d(LOG_TAG, "SyncServerService construct");
	}

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "SyncServerService---onDestroy");
        super.onDestroy();
    }
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Kept so other code can reach this service as a Context.
		mContext = this;
		
		// Either extra may be absent, which gives null; every later use of the two lists checks
		// for that.
		ArrayList<FileBaseInfo> uploadFileList = intent.getParcelableArrayListExtra("UploadFileList");
		ArrayList<FileBaseInfo> downloadFileList = intent.getParcelableArrayListExtra("DownloadFileList");
        Log.d(LOG_TAG, "onHandleIntent");
        // Example: 3 uploads and 2 downloads give a total of 5. If both lists are null, the total
        // keeps whatever value it already had.
        if (downloadFileList != null && uploadFileList != null) {
            mSyncTotalCount = uploadFileList.size() + downloadFileList.size();
        } else if (downloadFileList != null) {
            mSyncTotalCount = downloadFileList.size();
        } else if (uploadFileList != null) {
            mSyncTotalCount = uploadFileList.size();
        }

        // A server-only sync uses the whole 0 to 100 range. Otherwise this pass starts at 50 and
        // fills only 50 to 100.
        if(CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY){
            mProgress = 0;
        }else{
            mProgress = 50;
        }
		if (uploadFileList != null) {
            Log.i(LOG_TAG, "------uploadFileList SIZE" + uploadFileList.size());
			
			// Monitor files go up in a single batch request; this flag makes every monitor entry
			// after the first skip the request.
			boolean isMonitorUpdated = false;
            // With nothing to sync, this sends the final 100% broadcast and the SYNC_DATA_FINISH
            // broadcast, then returns before the download step. This check only runs when an
            // upload list was sent.
            if(mSyncTotalCount == 0)
            {
                CommonDefine.sendFloatingViewProgressBroadcast(this, 100);
                CommonDefine.showFloatingViewMessage(this, CommonDefine.isProgressVisible);
                Intent emptySyncFinishIntent = new Intent();
                emptySyncFinishIntent.setAction("SYNC_DATA_FINISH");
                sendBroadcast(emptySyncFinishIntent);
                return;
            }
            // Example: in server-only mode with 4 files, (100 - 0) / 4 = 25 per file. Starting
            // from 50 with 4 files, (100 - 50) / 4 = 12.5, so after one file the broadcast shows
            // (int) 62.5 = 62.
            mAddProgress = (float)((100 - mProgress)*(1.0/(float)(mSyncTotalCount)));
            mSyncCompletedCount = 0;
            // tag advances only in the network-available branch. The no-network branch breaks
            // instead, so the loop cannot spin on the same file.
            int tag = 0;
            while(tag < uploadFileList.size())
            {
                // Checked before each file, so the current file always finishes first. Returning
                // here also skips the download, the final 100% broadcast and the finish broadcast,
                // after resetting the process status.
                if(CommonDefine.getForceStopSyncServerServiceFlag()){
                    CommonDefine.setSyncProcessStatus(SyncProcessStatus.NO_PROCESS_SYNC);
                    Log.d(LOG_TAG,"getForceStopSyncServerServiceFlag~ true ");
                    return;
                }

                if (CommonDefine.isNetworkAvailable(this)){
                    // Reset before each request so a false left by the previous callback cannot
                    // end this file's wait at once.
                    isNeedLock = true;
                    mLock.lock();
                    final FileBaseInfo fileInfo = uploadFileList.get(tag);
                    Log.d(LOG_TAG, "------lock---- i = " + tag + "---" + fileInfo.fileName);
                    // tag moves on before the request is dispatched, so the next pass takes the
                    // next file whatever the outcome.
                    tag++;
                    int i = 0;

                    try
                    {
                        // Dispatch on fileType. ACTIVITY, GOALS, WORKOUT and WEIGHT upload a new
                        // file when isExistInServer is 0 and otherwise replace the server copy by
                        // id. Summaries, sleep, monitor and settings have a single path.
                        if (fileInfo.fileType == FileType.ACTIVITY.getValue()) {
                            // The suffix is added only once: "run1" becomes "run1.fit" and
                            // "run1.fit" stays as it is. The changed name is also what the local
                            // database update receives.
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            if(fileInfo.isExistInServer == 0 ){
                                MyParameters.getInstance().getMiHServer().uploadOneActivity(fileInfo.fileName, new QueryResultsCallback() {
                                    @Override
                                    public void onCompleted(Object results) {
                                        // Only a non-empty String counts as success and marks the
                                        // file synced. Any other result still clears isNeedLock,
                                        // so the loop moves on without counting the file.
                                        if (results instanceof String && !results.equals(""))
                                        {
                                            mSyncCompletedCount++;
                                            MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                            // The upload response is parsed by HandleJsonDataUtils
                                            // before the file is logged.
                                            new HandleJsonDataUtils().parseUploadAnActivity(SyncServerService.this, (String) results);
                                            Log.d(LOG_TAG,"------uploadOneActivity----" + results+ "---" + mSyncCompletedCount);
                                        }
                                        isNeedLock = false;
                                    }
                                });
                                Log.d(LOG_TAG,"------uploadOneActivity-----" + fileInfo.fileName);
                            }else{
                                if(!fileInfo.downloadUrl.equals("")){
                                    int startIndex = fileInfo.downloadUrl.lastIndexOf("/");
                                    // The server id is the text after the last "/" in downloadUrl;
                                    // for example ".../42" gives 42. A non-numeric tail makes
                                    // Long.valueOf throw NumberFormatException.
                                    long id = Long.valueOf(fileInfo.downloadUrl.substring(startIndex+1));
                                    MyParameters.getInstance().getMiHServer().replaceActivity(id, fileInfo.fileName, new QueryResultsCallback() {
                                        @Override
                                        public void onCompleted(Object results) {
                                            if (results instanceof String && !results.equals(""))
                                            {
                                                mSyncCompletedCount++;
                                                MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                                Log.d(LOG_TAG,"------replaceActivity----" + results+ "---" + mSyncCompletedCount);
                                            }
                                            isNeedLock = false;
                                        }
                                    });
                                    Log.d(LOG_TAG,"------replaceActivity----" + id + fileInfo.fileName);
                                }
                            }
                        } else if (fileInfo.fileType == FileType.ACTIVITY_SUMMARY.getValue()) {
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            // Activity summaries are always uploaded; isExistInServer is not
                            // consulted for this type.
                            MyParameters.getInstance().getMiHServer().uploadAnActivitySummary(fileInfo.fileName, new QueryResultsCallback() {
                                @Override
                                public void onCompleted(Object results) {
                                    if (results instanceof String && !results.equals(""))
                                    {
                                        mSyncCompletedCount++;
                                        MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                        Log.d(LOG_TAG,"------uploadAnAcivitySummary----" + results+ "---" + mSyncCompletedCount);
                                    }
                                    isNeedLock = false;
                                }
                            });
                            Log.d(LOG_TAG,"------uploadAnAcivitySummary----" + fileInfo.fileName);
                        } else if (fileInfo.fileType == FileType.GOALS.getValue()) {
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            if(fileInfo.isExistInServer == 0 ){
                                MyParameters.getInstance().getMiHServer().uploadGoal(fileInfo.fileName, new QueryResultsCallback() {
                                    @Override
                                    public void onCompleted(Object results) {
                                        if (results instanceof String && !results.equals(""))
                                        {
                                            mSyncCompletedCount++;
                                            MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                            Log.d(LOG_TAG,"------uploadGoal----" + results+ "---" + mSyncCompletedCount);
                                        }
                                        isNeedLock = false;
                                    }
                                });
                                Log.d(LOG_TAG,"------uploadGoal----" + fileInfo.fileName);
                            }else{
                                if(!fileInfo.downloadUrl.equals("")){
                                    int startIndex = fileInfo.downloadUrl.lastIndexOf("/");
                                    long id = Long.valueOf(fileInfo.downloadUrl.substring(startIndex+1));
                                    MyParameters.getInstance().getMiHServer().replaceGoal(id, fileInfo.fileName, new QueryResultsCallback() {
                                        @Override
                                        public void onCompleted(Object results) {
                                            if (results instanceof String && !results.equals(""))
                                            {
                                                mSyncCompletedCount++;
                                                MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                                Log.d(LOG_TAG,"------replaceGoal----" + results+ "---" + mSyncCompletedCount);
                                            }
                                            isNeedLock = false;
                                        }
                                    });
                                    Log.d(LOG_TAG,"------replaceGoal----" + fileInfo.fileName);
                                }
                            }
                        } else if (fileInfo.fileType == FileType.WORKOUT.getValue()) {
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            if(fileInfo.isExistInServer == 0 ){
                                MyParameters.getInstance().getMiHServer().uploadWorkout(fileInfo.fileName, new QueryResultsCallback() {
                                    @Override
                                    public void onCompleted(Object results) {
                                        if (results instanceof String && !results.equals(""))
                                        {
                                            mSyncCompletedCount++;
                                            MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                            // Workout upload responses are passed to the same
                                            // parser used for activity uploads.
                                            new HandleJsonDataUtils().parseUploadAnActivity(SyncServerService.this, (String) results);
                                            Log.d(LOG_TAG,"------uploadWorkout----" + results+ "---" + mSyncCompletedCount);
                                        }
                                        isNeedLock = false;
                                    }
                                });
                                Log.d(LOG_TAG,"------uploadWorkout----" + fileInfo.fileName);
                            }else{
                                if(!fileInfo.downloadUrl.equals("")){
                                    int startIndex = fileInfo.downloadUrl.lastIndexOf("/");
                                    long id = Long.valueOf(fileInfo.downloadUrl.substring(startIndex+1));
                                    MyParameters.getInstance().getMiHServer().replaceWorkout(id, fileInfo.fileName, new QueryResultsCallback() {
                                        @Override
                                        public void onCompleted(Object results) {
                                            if (results instanceof String && !results.equals(""))
                                            {
                                                mSyncCompletedCount++;
                                                MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                                Log.d(LOG_TAG,"------replaceWorkout----" + results+ "---" + mSyncCompletedCount);
                                            }
                                            isNeedLock = false;
                                        }
                                    });
                                    Log.d(LOG_TAG,"------replaceWorkout----" + fileInfo.fileName);
                                }
                            }

                        } else if (fileInfo.fileType == FileType.WEIGHT.getValue()) {
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            if(fileInfo.isExistInServer == 0 ) {
                                MyParameters.getInstance().getMiHServer().uploadWeight(fileInfo.fileName, new QueryResultsCallback() {
                                    @Override
                                    public void onCompleted(Object results) {
                                        if (results instanceof String && !results.equals(""))
                                        {
                                            mSyncCompletedCount++;
                                            MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                            Log.d(LOG_TAG,"------uploadWeight----" + results+ "---" + mSyncCompletedCount);
                                        }
                                        isNeedLock = false;
                                    }
                                });
                                Log.d(LOG_TAG,"------uploadWeight-----" + fileInfo.fileName);
                            }else{
                                if(!fileInfo.downloadUrl.equals("")){
                                    int startIndex = fileInfo.downloadUrl.lastIndexOf("/");
                                    long id = Long.valueOf(fileInfo.downloadUrl.substring(startIndex+1));
                                    MyParameters.getInstance().getMiHServer().replaceWeight(id, fileInfo.fileName, new QueryResultsCallback() {
                                        @Override
                                        public void onCompleted(Object results) {
                                            if (results instanceof String && !results.equals(""))
                                            {
                                                mSyncCompletedCount++;
                                                MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                                Log.d(LOG_TAG,"------replaceWeight----" + results+ "---" + mSyncCompletedCount);
                                            }
                                            isNeedLock = false;
                                        }
                                    });
                                    Log.d(LOG_TAG,"------replaceWeight----" + fileInfo.fileName);
                                }
                            }
                        } else if (fileInfo.fileType == FileType.SLEEP.getValue()) {  //睡眠這邊回傳都是字串資料
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            MyParameters.getInstance().getMiHServer().uploadSleep(fileInfo.fileName, new QueryResultsCallback() {
                                @Override
                                public void onCompleted(Object results) {
                                    // Unlike most types, any String result counts here, including
                                    // an empty one.
                                    if (results instanceof String)
                                    {
                                        mSyncCompletedCount++;
                                        MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                        Log.d(LOG_TAG,"------uploadSleep----" + results+ "---" + mSyncCompletedCount);
                                    }
                                    isNeedLock = false;
                                }
                            });
                            Log.d(LOG_TAG,"------uploadSleep----" + fileInfo.fileName);
                        } else if (fileInfo.fileType == FileType.MONITOR.getValue()) {
                            // Only the first monitor entry in the list sends a request, and that
                            // request carries every monitor file.
                            if (isMonitorUpdated == false) {
                                if(!fileInfo.fileName.contains(".fit")){
                                    fileInfo.fileName +=  ".fit";
                                }
                                isMonitorUpdated = true;
                                // Every monitor entry in the list gets ".fit" appended before
                                // the names are collected for the batch.
                                for (FileBaseInfo monitorInfo : uploadFileList) {
                                    if (monitorInfo.fileType == FileType.MONITOR.getValue() && !monitorInfo.fileName.contains(".fit")) {
                                        monitorInfo.fileName += ".fit";
                                    }
                                }
                                // The names are collected after the suffix loop, so the batch
                                // request and the later database updates both use ".fit" names.
                                final String[] monitorFiles = this.getAllMonitorFiles(uploadFileList);
                                MyParameters.getInstance().getMiHServer().uploadMonitorFiles(monitorFiles, new QueryResultsCallback() {
                                    @Override
                                    public void onCompleted(Object results) {
                                        if (results instanceof String)
                                        {
                                            // A successful batch counts as one completion per
                                            // monitor file. Each monitor file's sync status is
                                            // written to the local database.
                                            mSyncCompletedCount += monitorFiles.length;
                                            Log.d(LOG_TAG,"------uploadMonitorFiles----" + results + "---" + mSyncCompletedCount);
                                            for (String monitorFile : monitorFiles) {
                                                MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), monitorFile);
                                            }
                                        }
                                        Log.d(LOG_TAG,"------uploadMonitorFiles----");
                                        isNeedLock = false;
                                    }
                                });
                                Log.d(LOG_TAG,"------uploadMonitorFiles----" + fileInfo.fileName);
                            }else{
                                // Later monitor entries send nothing. Clearing the flag lets the
                                // finally block skip the wait, but each entry still adds its
                                // progress share.
                                isNeedLock = false;
                                Log.d(LOG_TAG,"------uploadMonitorFiles----" + fileInfo.fileName + "--done");
                            }
                        } else if (fileInfo.fileType == FileType.SETTINGS.getValue()) {
                            if(!fileInfo.fileName.contains(".fit")){
                                fileInfo.fileName +=  ".fit";
                            }
                            MyParameters.getInstance().getMiHServer().updateUserInformation(fileInfo.fileName, "", new QueryResultsCallback() {
                                @Override
                                public void onCompleted(Object results) {
                                    // Any String counts as completed, including
                                    // "NO_INTERNET_CONNECT"; only that exact result skips marking
                                    // the file synced in the local database.
                                    if (results instanceof String)
                                    {
                                        mSyncCompletedCount++;
                                        Log.d(LOG_TAG,"------updateUserInformation----" + results+ "---" + mSyncCompletedCount);
                                        //若失敗，增加log記錄就好
                                        if(!results.equals("NO_INTERNET_CONNECT")){
                                            MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fileInfo.fileName);
                                        }
                                    }
                                    isNeedLock = false;
                                }
                            });
                            Log.d(LOG_TAG,"------updateUserInformation----" + fileInfo.fileName);
                        } else {
                            // File types not matched above are counted as completed without any
                            // request.
                            mSyncCompletedCount++;
                            isNeedLock = false;
                            Log.d(LOG_TAG, "----------else--" + mSyncCompletedCount);
                        }
                    }
                    finally {
                        // Wait up to 50 x 200 ms for the server callback before moving on
                        do {
                            // A cleared flag ends the wait at once. This includes a callback that
                            // ran before the request call returned.
                            if(isNeedLock == false){
                                break;
                            }
                            try {
                                if(i >= 50){
                                    break;
                                }
                                // An InterruptedException only cuts one sleep short: it is
                                // printed, i still counts, and polling goes on.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                        } while (true);
                        // Progress advances once per taken file whether or not the upload
                        // succeeded, so failures still move the bar.
                        mProgress += mAddProgress;
                        CommonDefine.sendFloatingViewProgressBroadcast(this, (int) mProgress);
                        Log.d(LOG_TAG,"------unlock----" + String.format("%.2f", mProgress));
                        // Released here so the lock is freed even if a branch above throws.
                        mLock.unlock();
                    }
                } else {
                    // Without network, a status already set to NO_DEVICE_CONNECT or
                    // SOMETHING_WRONG is kept; otherwise it becomes NO_INTERNET_CONNECT. The break
                    // ends uploads, but the download step below still runs and checks the network
                    // again.
                    if(CommonDefine.getSyncStatusType() == SyncStatusType.NO_DEVICE_CONNECT || CommonDefine.getSyncStatusType() == SyncStatusType.SOMETHING_WRONG){
                        Log.i(LOG_TAG,"SERVER isNetworkAvailable FALSE ");
                    }else {
                        CommonDefine.setSyncStatusType(SyncStatusType.NO_INTERNET_CONNECT);
                    }
                    break;
                }


			}
            Log.d(LOG_TAG,"------upload files end----");

            // Records how many uploads were listed and how many were accepted, in the shared sync
            // log.
            String synUploadInfo = String.format("files upload total count: [%d]",uploadFileList.size());
            String synUploadCompletedInfo = String.format("files upload Completed count: [%d]",mSyncCompletedCount);
            CommonDefine.addSyncLogInfo(synUploadCompletedInfo);
            CommonDefine.addSyncLogInfo(synUploadInfo);

		}

        Log.i(LOG_TAG, "------start download----" + mSyncCompletedCount + "---" + CommonDefine.isProgressVisible);
        // Runs even when no upload list was sent; a null download list only logs the counts.
        startDownloadFileList(downloadFileList);
        Log.i(LOG_TAG, "------end download----" + mSyncCompletedCount + "---" + CommonDefine.isProgressVisible);

        // Progress is forced to 100 here whatever value mProgress reached, for example after a
        // network break.
        CommonDefine.sendFloatingViewProgressBroadcast(this, 100);
        CommonDefine.showFloatingViewMessage(this, CommonDefine.isProgressVisible);
        String synTotalInfo = String.format("files total count: [%d]",mSyncTotalCount);
        String syncCompletedInfo = String.format("Sync Completed count: [%d]",mSyncCompletedCount);
        CommonDefine.addSyncLogInfo(synTotalInfo);
        CommonDefine.addSyncLogInfo(syncCompletedInfo);
		// Receivers listening for "SYNC_DATA_FINISH" are told the pass is over, whether or not any
		// file succeeded.
		Intent syncDataFinishIntent = new Intent();
		syncDataFinishIntent.setAction("SYNC_DATA_FINISH");
		sendBroadcast(syncDataFinishIntent);
	}
	
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(LOG_TAG, "syncserver------onTaskRemoved ");
        CommonDefine.setForceStopSyncServerServiceFlag(true);
        this.stopSelf();
    }

    /**
     * 下載數據
     */
    public void startDownloadFileList(ArrayList<FileBaseInfo> downloadFileList){
        // Downloads each listed file in order and records it as a FitFileInfo in the data center.
        // It shares the progress and completion counters with the upload phase, and a null list
        // does nothing but log.
        if (downloadFileList != null) {
            Log.i(LOG_TAG, "------downloadFileList SIZE" + downloadFileList.size());

            FileManager fileManager = FileManager.getInstance();
            for (int i = 0; i < downloadFileList.size(); i++) {
                // Returns without touching the counters; onHandleIntent still sends the 100% and
                // finish broadcasts afterward.
                if(CommonDefine.getForceStopSyncServerServiceFlag()){
                    Log.d(LOG_TAG,"getForceStopSyncServerServiceFlag~ true ");
                    return ;
                }

                // The network is checked before every file. Losing it ends the download loop, with
                // the same status rule as the upload loop.
                if (CommonDefine.isNetworkAvailable(this) == false){
                    if(CommonDefine.getSyncStatusType() == SyncStatusType.NO_DEVICE_CONNECT || CommonDefine.getSyncStatusType() == SyncStatusType.SOMETHING_WRONG){
                        Log.i(LOG_TAG,"SERVER isNetworkAvailable FALSE ");
                    }else {
                        CommonDefine.setSyncStatusType(SyncStatusType.NO_INTERNET_CONNECT);
                    }
                    return;
                }

                mLock.lock();
                try {
                    FileBaseInfo fileInfo = downloadFileList.get(i);
                    // The destination folder depends on the file's type.
                    String path = CommonDefine.getFitFileFullPathByType(fileInfo.fileType);
                    Log.d(LOG_TAG, "downloadFileList---ssssss" + fileInfo.fileName + "-----" + fileInfo.downloadUrl);
                    FileCRC fileCRC = fileManager.downloadFile(fileInfo.downloadUrl, path);

                    // A missing result or a CRC of zero or less counts as a failed download. The
                    // continue still runs the finally block first, so progress advances without
                    // counting the file.
                    if (fileCRC == null || fileCRC.CRC <= 0) {
                        continue;
                    }


                    int startIndex = fileInfo.downloadUrl.lastIndexOf("/");
                    // The server id comes from the URL tail as in the upload replace paths; for
                    // example ".../42" gives 42.
                    long id = Long.valueOf(fileInfo.downloadUrl.substring(startIndex + 1));
                    FitFileInfo ffi = new FitFileInfo();
                    ffi.type = fileInfo.fileType;
                    // path holds only the file name from the server entry, not the folder used
                    // above.
                    ffi.path = fileInfo.fileName;
                    ffi.serverFileId = id;
                    ffi.downloadURL = fileInfo.downloadUrl;
                    ffi.lastSyncTime = CommonDefine.getDateTimeStamp(new Date(), "yyyy-MM-dd HH:mm:ss");
                    // updateTime is in seconds and Timestamp takes milliseconds: 60 becomes 60000.
                    // The 1000L keeps the product in long arithmetic.
                    ffi.lastModifiedTime = new Timestamp(fileInfo.updateTime * 1000L);
                    ffi.isCorrupted = 0;
                    // A freshly downloaded file is recorded as present and not corrupted, along
                    // with its CRC.
                    ffi.isExists = 1;
                    ffi.CRC = fileCRC.CRC;
                    MyParameters.getInstance().getDataCenter().addFitFileInfo(ffi);
                    mSyncCompletedCount++;
                    Log.d(LOG_TAG, "downloadFileList---eeeeee" + fileInfo.fileName + "-----" + fileInfo.updateTime);
                }catch (IOException e){
                    // An IOException from the download is only printed. The file is not counted,
                    // but the finally block still advances progress.
                    e.printStackTrace();
                } finally {
                    // mAddProgress is set only in the upload branch, so when no upload list is
                    // sent it keeps its current value, which is 0 on a fresh instance.
                    mProgress += mAddProgress;
                    CommonDefine.sendFloatingViewProgressBroadcast(this, (int) mProgress);
                    mLock.unlock();
                }
            }

        }
        Log.i(LOG_TAG, "downloadFileList---is ok-------"+mSyncCompletedCount + ": " + mSyncTotalCount);
    }
    /**
     * Collects the names of all monitor files in the list.
     */
    public String[] getAllMonitorFiles(ArrayList<FileBaseInfo> fileList)
    {
        // Keeps list order and returns an empty array when no entry has the monitor type. The
        // names are taken as stored, so callers add the ".fit" suffix first.
        ArrayList<String> monitorFileList = new ArrayList<String>();
        for(int j = 0; j < fileList.size(); j++)
        {

            if (fileList.get(j).fileType == FileType.MONITOR.getValue()) {
                monitorFileList.add(fileList.get(j).fileName);
            }
        }
        // Sizing the array to the list lets toArray fill it directly instead of allocating a new
        // one.
        return monitorFileList.toArray(new String[monitorFileList.size()]);
    }
}
