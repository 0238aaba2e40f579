/*
 * Acts as the app's data layer over the FIT files on disk, a local database manager and a server
 * client. Incoming files are checked, given a timestamp read from their own contents and
 * registered in the database. Monitoring files are also imported as rows. Read requests usually
 * try a local file first, then a server lookup or a download by stored URL. They then parse the
 * file and hand the result to a QueryResultsCallback. Activity reads share a one-entry cache held
 * in two fields, and weight and goal edits rewrite their FIT file before updating database times.
 */
package com.quanotra.mih.Models;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.quanotra.mih.Models.Data.ActivityBaseInfo;
import com.quanotra.mih.Models.Data.CalendarData;
import com.quanotra.mih.Models.Data.DownloadFileType;
import com.quanotra.mih.Models.Data.FileBaseInfo;
import com.quanotra.mih.Models.Data.FileCRC;
import com.quanotra.mih.Models.Data.FirmwareUpdateData;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.LeaderboardData;
import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.Data.TimeSeriesData;
import com.quanotra.mih.Models.Data.UserInfo;
import com.quanotra.mih.Models.Data.WeightResultData;
import com.quanotra.mih.Models.http.DownloadFileFromUrl;
import com.quanotra.mih.Utilities.FacebookUtils;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.activity.Activity;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.activity.RecordData;
import com.quanotra.miofit.device.Device;
import com.quanotra.miofit.device.DeviceData;
import com.quanotra.miofit.goals.GoalRawData;
import com.quanotra.miofit.goals.GoalType;
import com.quanotra.miofit.goals.Goals;
import com.quanotra.miofit.goals.GoalsData;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.monitoring.Monitoring;
import com.quanotra.miofit.monitoring.MonitoringData;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.sleep.Sleep;
import com.quanotra.miofit.sleep.SleepData;
import com.quanotra.miofit.weight.Weight;
import com.quanotra.miofit.weight.WeightData;
import com.quanotra.miofit.weight.WeightScaleData;
import com.quanotra.miofit.workout.Workout;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The four collaborators are assigned only in the constructor and never replaced, so every method
 * works against the same database manager, server client and settings manager.
 */
public class DataCenter {
    private Context mContext;
    private MiHServer miHServer;
    private MioDbManager mioDbManager;
    /**
     * One-entry cache of the most recently parsed activity, paired with currentActivityFileName.
     * getActivityData and getActivityRecordData fill it, and getCurrentActivityData reads it. A
     * failed download stores null here with the name still set, which reads back the same as a
     * miss.
     */
    private ActivityData currentActivityData;
    private String currentActivityFileName;
    private SettingManager settingManager;

    private final static String TAG = DataCenter.class.getSimpleName();

    public DataCenter(Context context, MioDbManager dbManager, MiHServer server, SettingManager settingManager){
        // Keeps the application context rather than the one passed in, so a short-lived caller
        // context is not held; it is later used for downloads and broadcasts.
        mContext = context.getApplicationContext();
        mioDbManager = dbManager;
        miHServer = server;
        this.settingManager = settingManager;
    }

    /**
     * Database and date-parsing failures reach the caller unchanged.
     */
    public UserInfo getUserInfo() throws SQLException, ParseException{
        return mioDbManager.getUserInfo();
    }

    public FitFileInfo[] getFitFileInfoList(short fileType){
        return mioDbManager.getFitFileInfo(fileType);
    }

    public List<String> getSelectedWorkoutFileNames(){
        // Returns the stored path of each selected workout in the order the database manager gives
        // them; an empty selection gives an empty list.
        List<FitFileInfo> infoList = mioDbManager.getSelectedWorkoutFiles();
        List<String> nameList = new ArrayList<>();
        for(FitFileInfo info : infoList){
            nameList.add(info.path);
        }
        return nameList;
    }

    public void saveValidWorkoutList(List<String> workoutFileNameList){
        mioDbManager.addSelectedWorkoutFiles(workoutFileNameList);
    }

    public void clearOutOfDayFiles(){
        // Both database clean-ups run on every call in this order; no file on disk is touched
        // here.
        mioDbManager.clearOutOfDayFile();
        mioDbManager.emptyCachedTable();
    }

    /**
     * Decides whether a downloaded temporary file is worth keeping by parsing it with the reader
     * for its type and checking that it holds at least one record. Only DEVICE, GOALS, MONITOR,
     * SLEEP and WEIGHT types can pass. Any other type, or a file not on disk, yields an empty
     * string, which addFitFileInfo treats as a rejected file.
     */
    private String checkFitFileValid(String fileName, short fileType){
        // Two forms of the same path are built: the concatenated string is used for the rename
        // further down, the parent and child File for the existence check and parsing.
        String fullFileName = CommonDefine.getFitFileFullPathByType(fileType) + fileName;
        File fitFile = new File(CommonDefine.getFitFileFullPathByType(fileType), fileName);
        if (!fitFile.exists()){
            return "";
        }
        else{
            boolean isNeedSave = false;
            if (fileType == FileType.DEVICE.getValue()){
                Device device = new Device(fitFile);
                DeviceData da = device.getDeviceData();
                if (da.softwareList.size() > 0){
                    isNeedSave = true;
                }
            }
            else if (fileType == FileType.GOALS.getValue()){
                Goals goals = new Goals(fitFile);
                GoalsData gd = goals.getGoalsData();
                if (gd.dataList.size() > 0){
                    isNeedSave = true;
                }
            }
            else if (fileType == FileType.MONITOR.getValue()){
                Monitoring monitoring = new Monitoring(fitFile);
                MonitoringData md = monitoring.getMonitoringData();
                if (md.rawDataList.size() > 0){
                    isNeedSave = true;
                }
            }
            else if (fileType == FileType.SLEEP.getValue()){
                Sleep sleep = new Sleep(fitFile);
                SleepData sd = sleep.getSleepData();
                // A sleep file needs a record interval other than -1 as well as stage data before
                // it counts as usable.
                if ((sd.recordInterval != -1) && (sd.rawDataList.size() > 0)){
                    isNeedSave = true;
                }
            }
            else if (fileType == FileType.WEIGHT.getValue()){
                Weight weight = new Weight(fitFile);
                WeightData weightData = weight.getWeightData();
                if (weightData.weightScaleDataList.size() > 0){
                    isNeedSave = true;
                }
            }
            if (isNeedSave){
                File f1 = new File(fullFileName);
                // Drops the last four characters, the temporary suffix: for example
                // 'SLP12.fit.tmp' becomes 'SLP12.fit', and the file on disk is renamed to match.
                String mainFileName = fullFileName.substring(0, fullFileName.length() - 4);
                File f2 = new File(mainFileName);
                if(f1.renameTo(f2)){
                    Log.i(TAG, "device temp file rename to " + mainFileName);
                }
                // The bare name returned here replaces the path in the caller, so the database row
                // refers to the renamed file rather than the temporary one.
                return fileName.substring(0, fileName.length() - 4);
            }
            else{
                return "";
            }
        }
    }

    /**
     * Registers a file described by the caller. Temporary files are checked and renamed first, and
     * dropped with a log line if they hold no data. A timestamp is read from the file only when
     * the caller gave none and the database has none for that path. An unknown type then ends the
     * method without inserting anything, while a caller-supplied timestamp lets any type through.
     */
    public void addFitFileInfo(FitFileInfo fitFileInfo){
        if (fitFileInfo.path.contains(".tmp")){
            String fileName = checkFitFileValid(fitFileInfo.path, fitFileInfo.type);
            if (fileName.equals("")){
                Log.d(TAG, "addFitFileInfo---error file--" + fitFileInfo.path);
                return;
            }
            else{
                fitFileInfo.path = fileName;
            }
        }
        // A stored timestamp of zero means the database has no time for this path yet, so the file
        // itself must be read; any non-zero value leaves fitFileInfo.timestamp as the caller set
        // it.
        if ((fitFileInfo.timestamp == null) && (mioDbManager.getFitFileTimestamp(fitFileInfo.path) == 0)){
            if (fitFileInfo.type == FileType.ACTIVITY.getValue()){
                ActivityBaseInfo activityInfo = getActivityRecordTimestamp(fitFileInfo.path);
                fitFileInfo.timestamp = activityInfo.timestamp;
                // Activity files also get a row in the activity list, with distance and duration
                // from the first session stored as strings.
                mioDbManager.insertActivityList(activityInfo.fileName, activityInfo.subject, activityInfo.timestamp,
                        String.valueOf(activityInfo.totalDistance), String.valueOf(activityInfo.totalDuration));
            }
            else if (fitFileInfo.type == FileType.ACTIVITY_SUMMARY.getValue()){
                // Summary files take their time from the same session reader but are not added to
                // the activity list.
                ActivityBaseInfo activityInfo = getActivityRecordTimestamp(fitFileInfo.path);
                fitFileInfo.timestamp = activityInfo.timestamp;
            }
            else if (fitFileInfo.type == FileType.SLEEP.getValue()){
                fitFileInfo.timestamp = getSleepWakeupTimestamp(fitFileInfo.path);
            }
            else if (fitFileInfo.type == FileType.MONITOR.getValue()){
                fitFileInfo.timestamp = getFitFileTimestamp(fitFileInfo.path, fitFileInfo.type);
            }
            else if (fitFileInfo.type == FileType.WEIGHT.getValue()){
                fitFileInfo.timestamp = getFitFileTimestamp(fitFileInfo.path, fitFileInfo.type);
            }
            else if (fitFileInfo.type == FileType.WORKOUT.getValue()){
                fitFileInfo.timestamp = getFitFileTimestamp(fitFileInfo.path, fitFileInfo.type);
            }
            else if (fitFileInfo.type == FileType.DEVICE.getValue()){
                fitFileInfo.timestamp = getFitFileTimestamp(fitFileInfo.path, fitFileInfo.type);
            }
            else if (fitFileInfo.type == FileType.GOALS.getValue()){
                fitFileInfo.timestamp = getFitFileTimestamp(fitFileInfo.path, fitFileInfo.type);
            }
            else if (fitFileInfo.type == FileType.SETTINGS.getValue()){
                fitFileInfo.timestamp = getFitFileTimestamp(fitFileInfo.path, fitFileInfo.type);
            }
            else{
                return;
            }
        }

        // A modification time supplied by the caller is kept; only a missing one is filled with
        // the current time.
        if (fitFileInfo.lastModifiedTime == null){
            Date d_now = new Date();
            fitFileInfo.lastModifiedTime = new Timestamp(d_now.getTime());
        }
        mioDbManager.insertFileInfo(fitFileInfo);
        // Monitoring files are imported as rows right after registration, so date queries through
        // getMonitoringDataByDate include them.
        if (fitFileInfo.type == FileType.MONITOR.getValue()){
            importMonitoringFitFile(fitFileInfo.path);
        }
    }

    /**
     * Registers a file known only by name and CRC, inferring its type from parts of the name.
     * Names without '.fit' are ignored, and so are '.fit' names that match no pattern. Unlike the
     * other overload, the modification time is always now and the CRC always comes from the
     * argument.
     */
    public void addFitFileInfo(String fileName, long CRC){
        final MioDbManager dbManager = mioDbManager;

        if (fileName.contains(".fit")){
            // Looked up once up front; only a zero result lets the branches below read a timestamp
            // from the file itself.
            long timestamp = dbManager.getFitFileTimestamp(fileName);
            FitFileInfo ffi = new FitFileInfo();
            ffi.path = fileName;
            ffi.isExists = 1;
            // The checks run in order and the first match wins, so a name containing both 'ACT'
            // and 'MON' is typed as an activity.
            if (ffi.path.contains("ACT")){
                ffi.type = FileType.ACTIVITY.getValue();
                ActivityBaseInfo activityInfo = getActivityRecordTimestamp(fileName);
                if (timestamp == 0){
                    ffi.timestamp = activityInfo.timestamp;
                }
                // Here the activity list row is written even when the database already has a
                // timestamp for the file, unlike in the FitFileInfo overload.
                dbManager.insertActivityList(activityInfo.fileName, activityInfo.subject, activityInfo.timestamp,
                        String.valueOf(activityInfo.totalDistance), String.valueOf(activityInfo.totalDuration));
            }
            else if (ffi.path.contains("ACS")){
                ffi.type = FileType.ACTIVITY_SUMMARY.getValue();
                ActivityBaseInfo activityInfo = getActivityRecordTimestamp(fileName);
                if (timestamp == 0){
                    ffi.timestamp = activityInfo.timestamp;
                }
            }
            else if (ffi.path.contains("SLP")){
                ffi.type = FileType.SLEEP.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getSleepWakeupTimestamp(fileName);
                }
            }
            else if (ffi.path.contains("MON")){
                ffi.type = FileType.MONITOR.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getFitFileTimestamp(fileName, ffi.type);
                }
            }
            else if (ffi.path.contains("weight.fit")){
                ffi.type = FileType.WEIGHT.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getFitFileTimestamp(fileName, ffi.type);
                }
            }
            else if (ffi.path.contains("WRK")){
                ffi.type = FileType.WORKOUT.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getFitFileTimestamp(fileName, ffi.type);
                }
            }
            else if (ffi.path.contains("device.fit")){
                ffi.type = FileType.DEVICE.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getFitFileTimestamp(fileName, ffi.type);
                }
            }
            else if (ffi.path.contains("goals.fit")){
                ffi.type = FileType.GOALS.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getFitFileTimestamp(fileName, ffi.type);
                }
            }
            else if (ffi.path.contains("settings.fit")){
                ffi.type = FileType.SETTINGS.getValue();
                if (timestamp == 0){
                    ffi.timestamp = getFitFileTimestamp(fileName, ffi.type);
                }
            }
            else{
                return;
            }
            Date d_now = new Date();
            ffi.lastModifiedTime = new Timestamp(d_now.getTime());
            ffi.CRC = CRC;
            dbManager.insertFileInfo(ffi);
            // As in the other overload, monitoring samples are imported as soon as the row exists.
            if (ffi.type == FileType.MONITOR.getValue()){
                importMonitoringFitFile(ffi.path);
            }
        }
    }

    /**
     * Removes a workout wherever it is known: the server copy, the selected-workout list, the file
     * row and the local file.
     */
    public void removeWorkoutFile(String fileName){
        final MioDbManager dbManager = mioDbManager;
        // The server id must be read before deleteFitFileInfo below removes the row that holds it;
        // after that the lookup would find nothing.
        long workoutId = dbManager.getServerFileIdInFiles(fileName);
        miHServer.deleteWorkout(workoutId);

        if (dbManager.isFileExistInWorkout(fileName)){
            dbManager.removeSelectedWorkoutFiles(fileName);
        }
        dbManager.deleteFitFileInfo(fileName);

        // The local copy lives in the workout directory; a file already gone is not treated as an
        // error.
        File localFile = new File(CommonDefine.getFitFileFullPathByType(FileType.WORKOUT.getValue()), fileName);
        if (localFile.exists()) {
            boolean result = localFile.delete();
            if (result) {
                Log.d(getClass().getSimpleName(), "delete file " + localFile);
            }
        }
    }

    /**
     * Fetches the server's record for a single-file type and makes sure a current copy is on disk.
     * The callback receives the file name when the local copy is current or a download succeeds.
     * It receives null when the server answers nothing, the answer cannot be parsed, there is no
     * URL or the download fails.
     */
    public void getSingleFitFileData(final FileType type, final QueryResultsCallback callback){
        miHServer.getFitFiles(type,  new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if ((results == null) || (results == "")){
                    callback.onCompleted(null);
                }
                else{
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    final FileBaseInfo fbi = hjd.parseGetFitFiles((String)results, type);
                    if (fbi == null){
                        callback.onCompleted(null);
                        return;
                    }
                    final MioDbManager dbManager = mioDbManager;
                    final long updateTimeInLocal = dbManager.getFitFileUpdateTime(fbi.fileName);
                    int isExist = dbManager.getFitFileExist(fbi.fileName);
                    // The local copy counts as current when it has a non-zero update time at least
                    // as new as the server's and its exist flag is set. For example, local 1500
                    // against server 1400 with the flag set skips the download, while local 0
                    // always downloads.
                    if ((updateTimeInLocal != 0) && (updateTimeInLocal >= fbi.updateTime) && (isExist != 0)){
                        callback.onCompleted(fbi.fileName);
                    }
                    else{
                        // With no download URL, the callback receives null on this path.
                        if ((fbi.downloadUrl != null) && (fbi.downloadUrl.length() > 0)) {
                            new DownloadFileFromUrl(mContext, DownloadFileType.FIT_FILE, type, "", new QueryResultsCallback() {
                                @Override
                                public void onCompleted(Object results) {
                                    if (results != null){
                                        FileCRC fileCRC = (FileCRC) results;
                                        // After a download the row is brought in line with the new
                                        // file: CRC, exist flag and sync time, then the
                                        // modification time.
                                        dbManager.updateFitFileCRC(fbi.fileName, fileCRC.CRC);
                                        dbManager.updateFitFileExistFlag(fbi.fileName, 1);
                                        dbManager.updateFileSyncStatus(new Date(), fbi.fileName);
                                        // When neither side has an update time, now is used.
                                        // Otherwise the server value is multiplied by 1000 for
                                        // Date, so 1400 becomes 1,400,000 milliseconds.
                                        if ((updateTimeInLocal == 0) && (fbi.updateTime == 0)){
                                            dbManager.updateFileModifiedTime(new Date(), fbi.fileName);
                                        }
                                        else{
                                            dbManager.updateFileModifiedTime(new Date(fbi.updateTime * 1000), fbi.fileName);
                                        }
                                        callback.onCompleted(fbi.fileName);
                                    }
                                    else{
                                        callback.onCompleted(null);
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fbi.downloadUrl);
                        }
                        else{
                            callback.onCompleted(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns weight readings from weight.fit after first syncing it with the server. A failed
     * server step is tolerated when a local weight.fit exists. The callback gets null only when
     * neither exists or the file has no readings.
     */
    public void getWeightData(final Timestamp startTime, final Timestamp endTime, final QueryResultsCallback callback){
        getSingleFitFileData(FileType.WEIGHT, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                boolean isFileExist = false;
                // This check runs after the server step, so a file the download has just written
                // also counts.
                File localFile = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
                if (localFile.exists()){
                    isFileExist = true;
                }
                if ((results == null) && (!isFileExist)){
                    callback.onCompleted(null);
                }
                else {
                    // Falls back to the fixed name when the server step gave nothing but a local
                    // file exists.
                    String fileName = "weight.fit";
                    if (results != null){
                        fileName = (String) results;
                    }
                    WeightResultData resultData = new WeightResultData();
                    // Both bounds are turned from milliseconds into whole seconds before being
                    // passed to generateWeight, so 90,500 milliseconds becomes 90.
                    long startTs = startTime.getTime() / 1000;
                    long endTs = endTime.getTime() / 1000;
                    File fitFile= new File(CommonDefine.getDataFileRootPath(), fileName);
                    if (fitFile.exists()){
                        Weight weight = new Weight(fitFile);
                        WeightData weightData = weight.getWeightData();
                        List<WeightScaleData> dataList = weightData.weightScaleDataList;
                        if ((dataList != null) && (!dataList.isEmpty())){
                            // The last entry in the list is taken as the latest reading. An empty
                            // list is reported as null.
                            WeightScaleData latest_wsd = dataList.get(dataList.size()-1);
                            resultData.latest_weight = latest_wsd.weight;
                            resultData.latest_timestamp = latest_wsd.timestamp;
                            resultData.latest_goalWeight = latest_wsd.goalWeight;
                            resultData.latest_basalMet = latest_wsd.basalMet;
                            resultData.latest_bmi = latest_wsd.bmi;
                            // Every reading is passed to generateWeight with the same bounds,
                            // which fills resultData. The latest_* fields above come from the last
                            // entry regardless of those bounds.
                            for (WeightScaleData data : dataList) {
                                TimeSeriesData.generateWeight(data, resultData, startTs, endTs);
                            }
                            callback.onCompleted(resultData);
                        }
                        else{
                            callback.onCompleted(null);
                        }
                    }
                    else{
                        // When the named file is absent, the callback gets an empty
                        // WeightResultData rather than null.
                        callback.onCompleted(resultData);
                    }
                }
            }
        });
    }

    /**
     * Appends one reading to weight.fit, starting from the parsed contents when the file exists,
     * and rewrites the whole file.
     */
    public void addWeightScaleRecord(Timestamp time, float weight, float goalWeight, float basalMet, float bmi){
        File fitFile = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
        // Existence must be read before encode writes the file. Read afterwards, the file would
        // always exist and a new one would never be registered.
        boolean isFitFileExist = fitFile.exists();
        Weight weightFile = new Weight(fitFile);
        WeightData weightData = weightFile.getWeightData();
        WeightScaleData wsd = new WeightScaleData();
        // The Timestamp's milliseconds are copied into a plain Date for the stored reading.
        wsd.timestamp = new Date(time.getTime());
        wsd.weight = weight;
        wsd.goalWeight = goalWeight;
        wsd.basalMet = basalMet;
        wsd.bmi = bmi;
        weightData.addWeightScaleData(wsd);
        weightFile.encode(fitFile);
        if (isFitFileExist){
            mioDbManager.updateFileModifiedTime(new Date(), "weight.fit");
        }
        else{
            // A first write registers the file by name with CRC 0; the name 'weight.fit' selects
            // the WEIGHT type there.
            addFitFileInfo("weight.fit", 0);
        }
        // The settings weight follows every new reading, whichever branch above ran.
        settingManager.updateWeightInSetting(weight);
    }

    public boolean checkActivityExistInServer(String fitFileName){
        // Only a positive server id counts; zero or a negative value is reported as not on the
        // server.
        return mioDbManager.getServerFileIdInFiles(fitFileName) > 0;
    }

    private ActivityData getCurrentActivityData(String fileName){
        // An empty name never matches, so a cache whose name is empty cannot be hit by an empty
        // request.
        if ((!fileName.isEmpty()) && (fileName.equals(currentActivityFileName))){
            return currentActivityData;
        }
        else{
            return null;
        }
    }

    /**
     * Loads an activity, trying the cache, then the ACT directory under the data root, then a
     * download from the URL stored for the file.
     */
    public void getActivityData(String fileName, final QueryResultsCallback callback){
        final String name;
        // Names are normalised to end in '.fit' so the cache key and file name agree; 'ACT01'
        // becomes 'ACT01.fit', and 'ACT01.fit' stays as it is.
        if (fileName.contains(".fit")){
            name = fileName;
        }
        else{
            name = fileName + ".fit";
        }

        ActivityData activityData = getCurrentActivityData(name);
        if (activityData != null){
            callback.onCompleted(activityData);
        }
        else{
            File fitFile = new File(CommonDefine.getDataFileRootPath() + "ACT", name);
            if (fitFile.exists()){
                Activity activityFit = new Activity(fitFile);
                // Parsing fills the shared cache before the callback runs, so a later
                // getActivityRecordData for the same name reuses it.
                currentActivityData = activityFit.getActivityData();
                currentActivityFileName = name;
                callback.onCompleted(currentActivityData);
            }
            else{
                String downloadUrl = mioDbManager.getFitFileDownloadUrl(name);
                if ((downloadUrl != null) && (!downloadUrl.isEmpty())){
                    final String s = name;
                    new DownloadFileFromUrl(mContext, DownloadFileType.FIT_FILE, FileType.ACTIVITY, "", new QueryResultsCallback() {
                        @Override
                        public void onCompleted(Object results) {
                            if (results != null){
                                // The downloaded file is looked up in the type directory, not in
                                // the data root plus 'ACT' path used above.
                                File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.ACTIVITY.getValue()), s);
                                if (fitFile.exists()){
                                    Activity activityFit = new Activity(fitFile);
                                    currentActivityData = activityFit.getActivityData();
                                    currentActivityFileName = s;
                                    callback.onCompleted(currentActivityData);
                                }
                            }
                            else{
                                // On download failure the cache data is cleared but the name is
                                // kept; getCurrentActivityData still reports a miss because the
                                // data is null.
                                currentActivityData = null;
                                currentActivityFileName = s;
                                callback.onCompleted(null);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
                }
            }
        }
    }

    /**
     * Reads a monitoring file from the MON directory and hands its samples to the database with
     * the file's creation time; a file not on disk is skipped without a log line.
     */
    public void importMonitoringFitFile(String fitFileName){
        File fitFile = new File(CommonDefine.getDataFileRootPath() + "MON", fitFileName);
        if (fitFile.exists()){
            Monitoring monitorFit = new Monitoring(fitFile);
            MonitoringData monitorData = monitorFit.getMonitoringData();
            FileIdData fid = monitorFit.getFileIdData();
            Date createdTime = fid.timeCreated;
            mioDbManager.importMonitorData(createdTime, monitorData);
        }
    }

    public Map<Object, Object> getMonitoringDataByDate(Date date){
        Map<Object, Object> ret = mioDbManager.getMonitorDataByDate(date);
        return ret;
    }

    public boolean isExistLocalMonitoringDataByDate(Date date){
        return mioDbManager.isExistMonitorDataByDate(date);
    }

    /**
     * Returns monitoring data for a date after making sure the given file's samples are in the
     * database. A local file is imported again on every call before the date query runs.
     */
    public void getMonitoringDataByFile(String fitFileName, final Date date, final QueryResultsCallback callback){
        final MioDbManager dbManager = mioDbManager;
        if (fitFileName != null){
            final String fileName;
            if (!fitFileName.contains(".fit")){
                fileName = fitFileName + ".fit";
            }
            else{
                fileName = fitFileName;
            }
            boolean isExistInLocalDB = dbManager.isExistFile(fileName);
            int bExistFlagInLocalDB = dbManager.getFitFileExist(fileName);
            File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.MONITOR.getValue()), fileName);
            if (fitFile.exists()){
                Log.d("Monitor", "getMonitoringDataByFile---1");
                Monitoring monitorFit = new Monitoring(fitFile);
                MonitoringData monitorData = monitorFit.getMonitoringData();
                Date createdTime = monitorFit.getFileIdData().timeCreated;
                dbManager.importMonitorData(createdTime, monitorData);
                Map<Object, Object> ret = dbManager.getMonitorDataByDate(date);
                callback.onCompleted(ret);
            }
            else{
                // A download is tried only when the database knows the file and marks it absent; a
                // file unknown to the database gets null.
                if (isExistInLocalDB && (bExistFlagInLocalDB == 0)){
                    final String s = fileName;
                    String downloadUrl = dbManager.getFitFileDownloadUrl(fileName);
                    Log.d("Monitor", "getMonitoringDataByFile---2---" + downloadUrl);
                    if ((downloadUrl != null) && (downloadUrl.length() > 0)){
                        new DownloadFileFromUrl(mContext, DownloadFileType.FIT_FILE, FileType.MONITOR, "", new QueryResultsCallback() {
                            @Override
                            public void onCompleted(Object results) {
                                if (results != null){
                                    File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.MONITOR.getValue()), s);
                                    if (fitFile.exists()){
                                        FileCRC fileCRC = (FileCRC) results;
                                        // The row is updated before the import, as in
                                        // getSingleFitFileData, so the exist flag is set once the
                                        // file is on disk.
                                        dbManager.updateFitFileCRC(s, fileCRC.CRC);
                                        dbManager.updateFitFileExistFlag(s, 1);
                                        dbManager.updateFileSyncStatus(new Date(), s);
                                        Monitoring monitorFit = new Monitoring(fitFile);
                                        MonitoringData monitorData = monitorFit.getMonitoringData();
                                        FileIdData fid = monitorFit.getFileIdData();
                                        Date createdTime = fid.timeCreated;
                                        dbManager.importMonitorData(createdTime, monitorData);
                                        Map<Object, Object> ret = dbManager.getMonitorDataByDate(date);
                                        callback.onCompleted(ret);
                                    }
                                }
                                else{
                                    callback.onCompleted(null);
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
                    }
                    else{
                        callback.onCompleted(null);
                    }
                }
                else{
                    callback.onCompleted(null);
                }
            }
        }
    }

    /**
     * Uses the sleep file's wake-up time as its timestamp; null when the file is not on disk.
     */
    private Timestamp getSleepWakeupTimestamp(String fitFileName){
        Timestamp timestamp = null;
        File fitFile = new File(CommonDefine.getFitFileFullPath(fitFileName), fitFileName);
        if (fitFile.exists()){
            Sleep sleepFit = new Sleep(fitFile);
            SleepData sleepData = sleepFit.getSleepData();
            Date startTime = sleepData.wakeupTime;
            timestamp = new Timestamp(startTime.getTime());
        }
        return timestamp;
    }

    /**
     * Takes the creation time from the file's id message, using the reader for the given type.
     * Types without a branch here, such as ACTIVITY and SLEEP, leave fileIdData null and so return
     * null, as does a file not on disk.
     */
    private Timestamp getFitFileTimestamp(String fitFileName, short type){
        Timestamp timestamp = null;
        File fitFile = new File(CommonDefine.getFitFileFullPath(fitFileName), fitFileName);
        if (fitFile.exists()){
            FileIdData fileIdData = null;
            if (type == FileType.SETTINGS.getValue()){
                Settings settingsFit = new Settings(fitFile);
                fileIdData = settingsFit.getFileIdData();
            }
            else if (type == FileType.DEVICE.getValue()){
                Device deviceFit = new Device(fitFile);
                fileIdData = deviceFit.getFileIdData();
            }
            else if (type == FileType.MONITOR.getValue()){
                Monitoring monitoringFit = new Monitoring(fitFile);
                fileIdData = monitoringFit.getFileIdData();
            }
            else if (type == FileType.GOALS.getValue()){
                Goals goalsFit = new Goals(fitFile);
                fileIdData = goalsFit.getFileIdData();
            }
            else if (type == FileType.WORKOUT.getValue()){
                Workout workoutFit = new Workout(fitFile);
                fileIdData = workoutFit.getFileIdData();
            }
            else if (type == FileType.WEIGHT.getValue()){
                Weight weightFit = new Weight(fitFile);
                fileIdData = weightFit.getFileIdData();
            }

            if (fileIdData != null){
                Date dt = fileIdData.timeCreated;
                timestamp = new Timestamp(dt.getTime());
            }
        }
        return timestamp;
    }

    /**
     * Collects the first session's start time, distance and timer time, plus the subject. A file
     * with no sessions gets the current time and zero totals. A file not on disk returns the
     * object as newly constructed.
     */
    private ActivityBaseInfo getActivityRecordTimestamp(String fitFileName){
        ActivityBaseInfo activityInfo = new ActivityBaseInfo();
        File fitFile = new File(CommonDefine.getFitFileFullPath(fitFileName), fitFileName);
        if (fitFile.exists()){
            Activity activityFit = new Activity(fitFile);
            ActivityData activityData = activityFit.getActivityData();
            if (activityData.sessionList.size() > 0){
                Date startTime = activityData.sessionList.get(0).startTime;
                activityInfo.timestamp = new Timestamp(startTime.getTime());
                activityInfo.fileName = fitFileName;
                activityInfo.subject = activityData.subject;
                activityInfo.totalDistance = activityData.sessionList.get(0).totalDistance;
                activityInfo.totalDuration = activityData.sessionList.get(0).totalTimerTime;
            }
            else{
                Date dt = new Date();
                activityInfo.timestamp = new Timestamp(dt.getTime());
                activityInfo.fileName = fitFileName;
                activityInfo.subject = "";
                activityInfo.totalDistance = 0;
                activityInfo.totalDuration = 0;
            }
        }
        return activityInfo;
    }

    /**
     * Builds heart rate, pace and stride series from the activity's records, reusing the cached
     * activity when the name matches. Unlike getActivityData, the name is used as given, the
     * directory comes from getFitFileFullPath and nothing is downloaded; a missing file gives
     * null.
     */
    public Map<Object, Object> getActivityRecordData(String fitFileName){
        ActivityData activityData = getCurrentActivityData(fitFileName);

        if (activityData == null){
            File fitFile = new File(CommonDefine.getFitFileFullPath(fitFileName), fitFileName);
            if (fitFile.exists()){
                Activity activityFit = new Activity(fitFile);
                activityData = activityFit.getActivityData();
                currentActivityData = activityData;
                currentActivityFileName = fitFileName;
            }
        }
        if (activityData == null){
            return null;
        }

        ArrayList<TimeSeriesData> heartRateDataList = new ArrayList<>();
        ArrayList<TimeSeriesData> paceDataList = new ArrayList<>();
        ArrayList<TimeSeriesData> strideDataList = new ArrayList<>();
        // Each record feeds all three lists at once through generateRunningDetail, in record
        // order.
        for (RecordData recordData : activityData.recordList) {
            TimeSeriesData.generateRunningDetail(recordData, heartRateDataList, paceDataList, strideDataList);
        }
        Map<Object, Object> mapData = new HashMap<>();
        mapData.put("heartRate", heartRateDataList);
        mapData.put("pace", paceDataList);
        mapData.put("stride", strideDataList);

        return mapData;
    }

    /**
     * Writes the new subject into the activity file and the activity list. It pushes the file to
     * the server only when a server id exists, then starts the sync service. A missing file does
     * nothing. A file without sessions uses now as its time, with zero totals.
     */
    public void updateActivitySubject(String subject, String ActivityFileName){
        final MioDbManager dbManager = mioDbManager;
        File fitFile = new File(CommonDefine.getDataFileRootPath() + "ACT", ActivityFileName);
        // update activity file
        if (fitFile.exists()){
            Log.d("miH", "updateActivitySubject -- update activity file");
            Activity activityFit = new Activity(fitFile);
            ActivityData activityData = activityFit.getActivityData();
            activityData.subject = subject;
            final boolean hasSession = activityData.sessionList.size() > 0;
            // The activity list time is the first session's start, or now when there is none,
            // formatted to the second.
            final Timestamp createdTime = CommonDefine.getDateTimeStamp(hasSession ? activityData.sessionList.get(0).startTime : new Date(), "yyyy-MM-dd HH:mm:ss");
            final String totalDistance = hasSession ? String.valueOf(activityData.sessionList.get(0).totalDistance) : "0";
            final String totalDuration = hasSession ? String.valueOf(activityData.sessionList.get(0).totalTimerTime) : "0";
            activityFit.setActivityData(activityData);
            // The file is rewritten before the server call below, so replaceActivity sends the new
            // subject.
            activityFit.encode(fitFile);
            dbManager.insertActivityList(ActivityFileName, subject, createdTime, totalDistance, totalDuration);

            //update activity file to server
            long serverFileId = dbManager.getServerFileIdInFiles(ActivityFileName);
            if (serverFileId > 0) {
                miHServer.replaceActivity(serverFileId, ActivityFileName, new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object results) {
                        // update activity file modified time to local db
                        dbManager.updateFileModifiedTime(new Date(), ActivityFileName);
                        // update activity file sync time to local db
                        dbManager.updateFileSyncStatus(new Date(), ActivityFileName);
                    }
                });
            }

            // start to sync data to server
            CommonDefine.startSyncService(mContext);
        }
    }

    /**
     * Answers from the local statistics table only. It first queries with the flag true and marks
     * a hit as not expired. Failing that, it queries with false and marks a hit as expired; with
     * neither, the callback gets null.
     */
    public void getStatisticsDataFromCache(StatisticsType statsType, TimePeriodType periodType, Date endTime, final QueryResultsCallback resultsCallback){
        final MioDbManager dbManager = mioDbManager;
        final Timestamp timestamp = CommonDefine.getDateTimeStamp(endTime, "yyyy-MM-dd HH:mm:ss");
        StatisticsResults result = dbManager.getStatisticData(statsType, periodType, timestamp, true);
        if (result != null){
            if (result.statisticsDataList != null){
                Log.d("DataCenter", "results returned from local cache --- " + result.statisticsDataList.size());
            }
            else{
                Log.d("DataCenter", "results returned from local cache --- , null list");
            }
            result.isExpired = false;
            resultsCallback.onCompleted(result);
        }
        else{
            result = dbManager.getStatisticData(statsType, periodType, CommonDefine.getDateTimeStamp(endTime, "yyyy-MM-dd HH:mm:ss"), false);
            if (result != null){
                if (result.statisticsDataList != null){
                    Log.d("DataCenter", "results returned from local cache 111--- " + result.statisticsDataList.size());
                }
                else{
                    Log.d("DataCenter", "results returned from local cache 111--- , null list");
                }
                result.isExpired = true;
                resultsCallback.onCompleted(result);
            }
            else{
                resultsCallback.onCompleted(null);
            }
        }
    }

    /**
     * Fetches statistics from the server and, for running statistics by day only, merges in
     * running files known locally. The local list is read before the server call, so it reflects
     * the database at the time of the request.
     */
    public void getStatisticsData(final StatisticsType statsType, final TimePeriodType periodType, Date endTime, final QueryResultsCallback resultsCallback){
        boolean isNeedCheckLocalFileList;
        if ((statsType == StatisticsType.STATISTICS_RUNNING) && (periodType == TimePeriodType.TIME_PERIOD_DAY)){
            isNeedCheckLocalFileList = true;
        }
        else{
            isNeedCheckLocalFileList = false;
        }
        final List<StatisticsData> localRunningFileList = mioDbManager.getLocalRunningFileList(CommonDefine.getDateTimeStamp(endTime, "yyyy-MM-dd HH:mm:ss"));
        miHServer.getStatistic(statsType, periodType, endTime, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object resultJson) {
                if (resultJson == null){
                    // With no server answer, a running-by-day request that has local files still
                    // returns a result built from those files alone; any other request gets null.
                    if ((isNeedCheckLocalFileList)&&(localRunningFileList != null) && (localRunningFileList.size() > 0)){
                        StatisticsResults retStatsResult = new StatisticsResults(statsType, periodType, (String)resultJson);
                        retStatsResult.statisticsType = statsType;
                        retStatsResult.timePeriodType = periodType;
                        retStatsResult.summaryData.endTime = CommonDefine.getDateTimeStamp(endTime, "yyyy-MM-dd HH:mm:ss");
                        for (int i = 0; i < localRunningFileList.size(); i ++){
                            retStatsResult.statisticsDataList.add(localRunningFileList.get(i));
                        }
                        resultsCallback.onCompleted(retStatsResult);
                    }
                    else{
                        resultsCallback.onCompleted(null);
                    }
                }
                else if (resultJson instanceof String){
                    // An empty string and NO_INTERNET_CONNECT each broadcast their own action,
                    // then fall back to the same local-only result as the null case.
                    if (((String) resultJson).equals("")){
                        Intent intent = new Intent();
                        intent.setAction("QUERY_FORM_SERVER_TIMEOUT");
                        mContext.sendBroadcast(intent);
                        if ((isNeedCheckLocalFileList) && (localRunningFileList != null) && (localRunningFileList.size() > 0)){
                            StatisticsResults retStatsResult = new StatisticsResults(statsType, periodType, (String)resultJson);
                            retStatsResult.statisticsType = statsType;
                            retStatsResult.timePeriodType = periodType;
                            retStatsResult.summaryData.endTime = CommonDefine.getDateTimeStamp(endTime, "yyyy-MM-dd HH:mm:ss");
                            for (int i = 0; i < localRunningFileList.size(); i ++){
                                retStatsResult.statisticsDataList.add(localRunningFileList.get(i));
                            }
                            resultsCallback.onCompleted(retStatsResult);
                        }
                        else{
                            resultsCallback.onCompleted(null);
                        }
                    }
                    else if (((String) resultJson).equals("NO_INTERNET_CONNECT")){
                        Intent intent = new Intent();
                        intent.setAction("NO_INTERNET_CONNECT_FOR_QUERY");
                        mContext.sendBroadcast(intent);
                        if ((isNeedCheckLocalFileList) && (localRunningFileList != null) && (localRunningFileList.size() > 0)){
                            StatisticsResults retStatsResult = new StatisticsResults(statsType, periodType, (String)resultJson);
                            retStatsResult.statisticsType = statsType;
                            retStatsResult.timePeriodType = periodType;
                            retStatsResult.summaryData.endTime = CommonDefine.getDateTimeStamp(endTime, "yyyy-MM-dd HH:mm:ss");
                            for (int i = 0; i < localRunningFileList.size(); i ++){
                                retStatsResult.statisticsDataList.add(localRunningFileList.get(i));
                            }
                            resultsCallback.onCompleted(retStatsResult);
                        }
                        else{
                            resultsCallback.onCompleted(null);
                        }
                    }
                    else{
                        // A real answer is parsed, then each local entry that has both a timestamp
                        // and a filename is appended unless the server list already holds one with
                        // the same filename. For example, server A and B with local B and C give
                        // A, B, C.
                        HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                        StatisticsResults retStatsResult = hjd.parseStatisticData(mContext, statsType, periodType, (String) resultJson);
                        if (retStatsResult.statisticsDataList != null){
                            Log.d("DataCenter", "results returned from MiH server query ----" + retStatsResult.statisticsDataList.size());
                            if ((isNeedCheckLocalFileList) &&(localRunningFileList != null) && (localRunningFileList.size() > 0)){
                                for (int j = 0; j < localRunningFileList.size(); j ++){
                                    StatisticsData local_sd = localRunningFileList.get(j);
                                    if ((local_sd.values.containsKey("timestamp")) && (local_sd.values.containsKey("filename"))){
                                        String localFileName = local_sd.values.get("filename").toString();
                                        Log.d("DataCenter", "111 ----" + localFileName);
                                        boolean isExistInServer = false;
                                        for (int i = 0; i < retStatsResult.statisticsDataList.size(); i ++){
                                            StatisticsData sd = retStatsResult.statisticsDataList.get(i);
                                            String result_filename = "";
                                            // Server entries without a filename compare as an
                                            // empty string, so they never match a local file.
                                            if (sd.values.keySet().contains("filename")){
                                                result_filename = sd.values.get("filename").toString();
                                            }
                                            Log.d("DataCenter", "rrr ----" + result_filename);
                                            if (localFileName.equals(result_filename)){
                                                isExistInServer = true;
                                                break;
                                            }
                                        }
                                        if (!isExistInServer){
                                            retStatsResult.statisticsDataList.add(local_sd);
                                            Log.d("DataCenter", "222 ----" + localFileName);
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            Log.d("DataCenter", "results returned from MiH server query ----, null list");
                        }
                        resultsCallback.onCompleted(retStatsResult);
                    }
                }
            }
        });

    }

    /**
     * Downloads a sleep file from its stored URL and reports its stage summary in a map; no URL or
     * a failed download gives null.
     */
    private void downloadSleepFile(final String fileName, final QueryResultsCallback callback){
        Log.i(TAG, "downloadSleepFile---" + fileName);
        String downloadUrl = mioDbManager.getFitFileDownloadUrl(fileName);
        if ((downloadUrl != null) && (downloadUrl.length() > 0)){
            new DownloadFileFromUrl(mContext, DownloadFileType.FIT_FILE, FileType.SLEEP, "", new QueryResultsCallback() {
                @Override
                public void onCompleted(Object results) {
                    if (results != null){
                        File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.SLEEP.getValue()), fileName);
                        if (fitFile.exists()){
                            Sleep sleep = new Sleep(fitFile);
                            SleepData sleepData = sleep.getSleepData();
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("total_toss_turn_number", sleepData.tossTurnsNumber);
                            // Quality is scaled by 100 and truncated to an int, so 0.857 becomes
                            // 85.
                            result.put("quality", (int) (sleepData.quality * 100));
                            result.put("go_bed_time", sleepData.goBedTime);
                            result.put("wakeup_time", sleepData.wakeupTime);
                            result.put("stage_record_interval", sleepData.recordInterval);
                            // The stage samples are packed into a byte array by the sleep reader.
                            byte[] stageArr = sleepData.collectToArray();
                            result.put("stageArray", stageArr);
                            callback.onCompleted(result);
                        }
                    }
                    else{
                        callback.onCompleted(null);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
        }
        else{
            callback.onCompleted(null);
        }
    }

    /**
     * Returns a sleep file's stage summary. It reads the local copy unless the database holds a
     * later wake-up time, and then downloads the file again.
     */
    public void getSleepStageByFileName(String fitFileName, QueryResultsCallback callback){
        String fileName = fitFileName;
        if (!fileName.contains(".fit")){
            fileName = fileName + ".fit";
        }
        File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.SLEEP.getValue()), fileName);
        if (fitFile.exists()){
            long wakeupTsServer = mioDbManager.getFitFileTimestamp(fileName);
            Sleep sleep = new Sleep(fitFile);
            SleepData sleepData = sleep.getSleepData();
            // The local wake-up time is turned into seconds to compare with the database
            // timestamp. Local 1000 against database 1200 downloads, while a database value of 0
            // keeps the local file.
            long wakeupTsLocal = sleepData.wakeupTime.getTime() / 1000;
            Log.i(TAG, "getSleepStageByFileName: wakeupTsLocal, wakeupTsServer" + wakeupTsLocal + "," + wakeupTsServer);
            if (wakeupTsLocal < wakeupTsServer){
                downloadSleepFile(fileName, callback);
            }
            else {
                HashMap<String, Object> result = new HashMap<>();
                result.put("total_toss_turn_number", sleepData.tossTurnsNumber);
                result.put("quality", (int) (sleepData.quality * 100));
                result.put("go_bed_time", sleepData.goBedTime);
                result.put("wakeup_time", sleepData.wakeupTime);
                result.put("stage_record_interval", sleepData.recordInterval);
                byte[] stageArr = sleepData.collectToArray();
                result.put("stageArray", stageArr);
                callback.onCompleted(result);
            }
        }
        else{
            downloadSleepFile(fileName, callback);
        }
    }

    public void getLeaderboardInfoByPage(LeaderboardType type, int startIndex, Date queryDate, int year, int week, final QueryResultsCallback resultsCallback){
        // Pages through a leaderboard on the server: a String answer is parsed into
        // LeaderboardData, and null is passed on as null.
        miHServer.getLeaderBoardInfoByPage(type, startIndex, queryDate, year, week, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results == null)
                    resultsCallback.onCompleted(null);
                else if (results instanceof String){
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    LeaderboardData leaderboardData = hjd.parseLeaderboardData(mContext, (String) results);
                    resultsCallback.onCompleted(leaderboardData);
                }
            }
        });
    }

    public void getCalenderData(Date date, final QueryResultsCallback resultsCallback){
        // Asks the server for calendar entries for the date and parses a String answer into an
        // array.
        miHServer.getCalendarData(date, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results == null)
                    resultsCallback.onCompleted(null);
                else if (results instanceof String){
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    CalendarData[] calendarDatas = hjd.parserCalendarData((String) results);
                    resultsCallback.onCompleted(calendarDatas);
                }
            }
        });
    }

    public void getLeaderboardInfoByRank(LeaderboardType type, int rank, Date queryDate, int year, int week, final QueryResultsCallback resultsCallback){
        // Works like getLeaderboardInfoByPage but anchors the page on a rank instead of a start
        // index.
        miHServer.getLeaderBoardInfoByRank(type, rank, queryDate, year, week, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results == null)
                    resultsCallback.onCompleted(null);
                else if (results instanceof String){
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    LeaderboardData leaderboardData = hjd.parseLeaderboardData(mContext, (String) results);
                    resultsCallback.onCompleted(leaderboardData);
                }
            }
        });
    }

    /**
     * Reconciles local workout files with the server's list by file name. A local workout that has
     * a server id but is no longer listed loses its database row and its file. One with server id
     * 0 is kept.
     */
    public void checkWorkoutInLocal(ArrayList<FileBaseInfo> workoutList){
        final MioDbManager dbManager = mioDbManager;
        ArrayList<FileBaseInfo> localWorkoutList = dbManager.getAllLocalWorkoutFitFile();
        if (localWorkoutList != null){
            for(int i = 0; i < localWorkoutList.size(); i++){
                FileBaseInfo localWorkoutFile = localWorkoutList.get(i);
                for (int j = 0; j < workoutList.size(); j++){
                    FileBaseInfo serverWorkoutFile = workoutList.get(j);
                    if (localWorkoutFile.fileName.equals(serverWorkoutFile.fileName)){
                        // The mark is set in memory only and decides the deletion below for this
                        // entry.
                        localWorkoutFile.isExistInServer = 1;
                        break;
                    }
                }
                if ((localWorkoutFile.isExistInServer == 0) && (localWorkoutFile.serverId != 0)){
                    dbManager.deleteFitFileInfo(localWorkoutFile.fileName);
                    String path = CommonDefine.getFitFileFullPathByType(FileType.WORKOUT.getValue());
                    // The path is built by concatenation, so it relies on the workout directory
                    // string ending in a separator.
                    File file = new File(path + localWorkoutFile.fileName);
                    if (file.exists())
                    {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Gets the server's latest file list, then its workout list. It reconciles local workouts and
     * appends the server workouts to the result. A failed workout step does not lose the first
     * list, which the callback still receives.
     */
    public void getLatestFitFileList(final QueryResultsCallback resultsCallback){
        miHServer.getFitFilesLatest(new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results == null)
                    resultsCallback.onCompleted(null);
                else if (results instanceof String){
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    final ArrayList<FileBaseInfo> fileList = hjd.parserFitInfoLatest(results);
                    miHServer.getFitFiles(FileType.WORKOUT, new QueryResultsCallback() {
                        @Override
                        public void onCompleted(Object results) {
                            if ((results != null) && (results instanceof String) && (!results.equals(""))){
                                HandleJsonDataUtils hjd_workout = new HandleJsonDataUtils();
                                ArrayList<FileBaseInfo> fileList_wrk = hjd_workout.parseGetWorkoutFiles((String)results);
                                if (fileList != null){
                                    // Reconciliation runs before the lists are merged, and only
                                    // when the workout answer is a non-empty String and the latest
                                    // list parsed to non-null.
                                    checkWorkoutInLocal(fileList_wrk);
                                    for (int i = 0; i < fileList_wrk.size(); i++){
                                        fileList.add(fileList_wrk.get(i));
                                    }
                                }
                            }
                            resultsCallback.onCompleted(fileList);
                        }
                    });
                }
            }
        });
    }

    public void getActivitySharePage(FacebookUtils facebookUtils, Context context, String fileName){
        // Shares an activity's stored share page through the given helper, creating one from the
        // context when none is passed; with no stored page it only logs.
        String sharePageUrl = mioDbManager.getFitFileSharePage(fileName);
        if ((sharePageUrl == null) || (Objects.equals(sharePageUrl, ""))){
            Log.d("DataCenter", "getActivitySharePage null~");
        }
        else{
            Log.d("DataCenter", "getActivitySharePage----sharePageUrl");
            if (facebookUtils == null)
                facebookUtils = new FacebookUtils(context);
            facebookUtils.shareActivityContent(context, sharePageUrl);
        }
    }

    public void postDeviceSyncLog(String syncLogInfo, final QueryResultsCallback resultsCallback){
        // Sends a device sync log and passes the server's answer, or null, straight to the caller.
        miHServer.postSyncLogInfo(syncLogInfo, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results == null)
                    resultsCallback.onCompleted(null);
                else
                    resultsCallback.onCompleted(results);
            }
        });
    }

    public void getFirmwareUpdateData(String sku, String mcu_version, String gps_version, String ble_version, String ohr_version, String uuid, final QueryResultsCallback resultsCallback) {
        // Sends the device's component versions to the server and parses the answer into a list of
        // firmware update entries; null and an empty string both give null.
        miHServer.getFirmwareUpdateData(sku, mcu_version, gps_version, ble_version, ohr_version, uuid, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results == null)
                    resultsCallback.onCompleted(null);
                else if (results instanceof String && ((String)results).length() == 0) {
                    Log.i(TAG, "getFirmwareUpdateData() get empty string from server.");
                    resultsCallback.onCompleted(null);

                } else {
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    ArrayList<FirmwareUpdateData> firmwareUpdateDatas = hjd.parseFirmwareUpdateData((String) results);
                    resultsCallback.onCompleted(firmwareUpdateDatas);
                }
            }
        });

    }

    /**
     * Finds the EPO download URL on the server and saves the file as EPO.DAT. The callback gets
     * true after a finished download. It gets false when there is no answer, no URL or the
     * download fails.
     */
    public void getEPOData(final QueryResultsCallback resultsCallback){
        miHServer.getEPOData(new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results != null){
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    final String downloadUrl = hjd.parseGetEPOData((String)results);
                    if (!downloadUrl.equals("")){
                        new DownloadFileFromUrl(mContext, DownloadFileType.DAT_FILE, FileType.INVALID, "EPO.DAT", new QueryResultsCallback() {
                            @Override
                            public void onCompleted(Object results) {
                                if (results != null){
                                    Log.d("miH", "EPO file download completed!");
                                    resultsCallback.onCompleted(true);
                                }
                                else{
                                    resultsCallback.onCompleted(false);
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
                    }
                    else{
                        resultsCallback.onCompleted(false);
                    }
                }
                else{
                    resultsCallback.onCompleted(false);
                }
            }
        });
    }

    /**
     * Downloads every workout template the server lists and registers each as a new workout file.
     * Nothing is reported to a caller; the results only show up as database rows.
     */
    public void getWorkoutTemplates(){
        miHServer.getWorkoutTemplates(new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if (results != null) {
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    ArrayList<String> fileNameList = new ArrayList<>();
                    ArrayList<String> downloadUrlList = hjd.parseGetWorkoutTemplates((String) results);
                    if ((downloadUrlList != null) && (downloadUrlList.size() > 0)){
                        for (int i = 0; i < downloadUrlList.size(); i++){
                            final String downloadUrl = downloadUrlList.get(i);
                            SimpleDateFormat dfs = new SimpleDateFormat("yyMMddHHmm");
                            String sd = dfs.format(new Date());
                            // Names are 'WRK', the current time as yyMMddHHmm, then a two-digit
                            // index from 1, so the third URL ends in '03.fit'; the index keeps
                            // names distinct when several downloads start within the same minute.
                            String fileName = "WRK" + sd;
                            fileName = String.format(fileName + "%02d.fit", i+1);
                            fileNameList.add(fileName);
                            Log.d("miH", "workout template download start " + downloadUrl + "--" + fileName);
                            final String finalFileName = fileName;
                            new DownloadFileFromUrl(mContext, DownloadFileType.DAT_FILE, FileType.WORKOUT, fileName, new QueryResultsCallback() {
                                @Override
                                public void onCompleted(Object results) {
                                    if (results != null){
                                        FileCRC fileCRC = (FileCRC) results;
                                        // Only downloads reporting a positive CRC are registered;
                                        // they go through addFitFileInfo, which reads the
                                        // timestamp from the new file.
                                        if (fileCRC.CRC > 0){
                                            FitFileInfo ffi = new FitFileInfo();
                                            ffi.type = FileType.WORKOUT.getValue();
                                            ffi.path = finalFileName;
                                            ffi.downloadURL = downloadUrl;
                                            Date d_now = new Date();
                                            ffi.lastModifiedTime = new Timestamp(d_now.getTime());
                                            ffi.isCorrupted = 0;
                                            ffi.isExists = 1;
                                            ffi.CRC = fileCRC.CRC;
                                            addFitFileInfo(ffi);
                                            Log.d("miH", "workout download " + finalFileName);
                                        }
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);

                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the daily steps goal. It uses the value from goals.fit when every goal entry is
     * enabled, otherwise a default chosen from the profile's activity class.
     */
    public long getStepGoal(){
        long steps = 0;
        boolean isCustom = false;
        MioProfileSettingData mProfile = settingManager.getSettingData();
        //get goal steps count
        File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.GOALS.getValue()), "goals.fit");
        if (fitFile.exists()){
            Goals goals= new Goals(fitFile);
            GoalsData goalsData = goals.getGoalsData();
            if ((goalsData != null) && (goalsData.dataList != null) && (goalsData.dataList.size() > 0)){
                // One disabled entry makes the goals non-custom and stops the scan; with all
                // entries enabled, the last STEPS entry sets the value.
                for (int i = 0; i < goalsData.dataList.size(); i++){
                    GoalRawData data = goalsData.dataList.get(i);
                    Bool enable = data.enable;
                    if (enable != Bool.TRUE){
                        isCustom = false;
                        break;
                    }
                    else{
                        isCustom = true;
                        if (data.type == GoalType.STEPS){
                            steps = data.value;
                        }
                    }
                }
            }
        }
        if (!isCustom) {
            int activityClass = mProfile.activityClass;
            // Classes 1 to 19 give 5000, 20 to 39 give 6250, 40 to 59 give 8750, 60 to 79 give
            // 11250 and 80 to 100 give 12500, so class 45 gives 8750. A class of 0 or below, or
            // above 100, leaves steps as it was. That is 0 unless a STEPS entry was read before
            // the scan stopped.
            if (activityClass > 0){
                if (activityClass < 20){
                    steps = 5000;
                }
                else if (activityClass < 40){
                    steps = 6250;
                }
                else if (activityClass < 60){
                    steps = 8750;
                }
                else if (activityClass < 80){
                    steps = 11250;
                }
                else if (activityClass <= 100){
                    steps = 12500;
                }
            }
        }
        return steps;
    }

    /**
     * Writes the enable flag and the calorie and step targets into goals.fit and returns whether
     * anything changed. Every entry gets the same flag. A new file is created with a calories
     * entry followed by a steps entry, which counts as a change.
     */
    public boolean updateSaveGoal(boolean isEnable, long calories, long steps){
        boolean isChanged = false;
        Bool bool;
        if (isEnable){
            bool = Bool.TRUE;
        }
        else{
            bool = Bool.FALSE;
        }

        File fitFile = new File(CommonDefine.getFitFileFullPathByType(FileType.GOALS.getValue()), "goals.fit");
        if (fitFile.exists()){
            Goals goals= new Goals(fitFile);
            GoalsData goalsData = goals.getGoalsData();
            if ((goalsData != null) && (goalsData.dataList != null) && (goalsData.dataList.size() > 0)){
                for (int i = 0; i < goalsData.dataList.size(); i++){
                    GoalRawData data = goalsData.dataList.get(i);
                    if (data.enable != bool){
                        data.enable = bool;
                        isChanged = true;
                    }
                    if (data.type == GoalType.CALORIES){
                        if (data.value != calories){
                            data.value = calories;
                            isChanged = true;
                        }
                    }
                    else if (data.type == GoalType.STEPS){
                        if (data.value != steps){
                            data.value = steps;
                            isChanged = true;
                        }
                    }
                }
                // The file is re-encoded even when nothing changed, but the database modification
                // time moves only on a change. An existing file with no entries is neither
                // rewritten nor reported as changed.
                goals.encode(fitFile);
                if (isChanged){
                    mioDbManager.updateFileModifiedTime(new Date(), "goals.fit");
                }
            }
        }
        else{
            isChanged = true;
            Goals goals= new Goals(fitFile);
            GoalsData goalsData = goals.getGoalsData();
            GoalRawData caloriesGoal = new GoalRawData();
            caloriesGoal.type = GoalType.CALORIES;
            caloriesGoal.value = calories;
            caloriesGoal.enable = bool;
            goalsData.dataList.add(caloriesGoal);

            GoalRawData stepsGoal = new GoalRawData();
            stepsGoal.type = GoalType.STEPS;
            stepsGoal.value = steps;
            stepsGoal.enable = bool;
            goalsData.dataList.add(stepsGoal);

            goals.encode(fitFile);
            // The new file is registered by name; 'goals.fit' selects the GOALS type in
            // addFitFileInfo.
            addFitFileInfo("goals.fit", 0);
        }

        return isChanged;
    }
}
