/*
 * Turns JSON responses from the server into the app's model objects. Several of these methods also
 * write what they parse to the local database or start background downloads, so they have effects
 * beyond their return value. The two file-list parsers both pass their results through
 * filterSameFileName to drop repeated file names. The database manager, the server client and the
 * profile settings manager are reached through the MyParameters singleton. Server times arrive in
 * seconds and are turned into Timestamps by multiplying by 1000. Downloads run on
 * AsyncTask.THREAD_POOL_EXECUTOR, so a method returns before its downloads finish.
 */
package com.quanotra.mih.Utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.CalendarData;
import com.quanotra.mih.Models.Data.DownloadFileType;
import com.quanotra.mih.Models.Data.FileBaseInfo;
import com.quanotra.mih.Models.Data.FileCRC;
import com.quanotra.mih.Models.Data.FirmwareUpdateData;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.LeaderboardData;
import com.quanotra.mih.Models.Data.LeaderboardItem;
import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticAttributes;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.Data.UserInfo;
import com.quanotra.mih.Models.http.DownloadFileFromUrl;
import com.quanotra.miofit.FileType;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can parse any number of responses.
 */
public class HandleJsonDataUtils {

    /**
     * Reads "token", creates a fresh UserInfo for the given account, stores it locally, then gives
     * the token to both the server client and the stored user record. If the JSON cannot be parsed
     * or has no token, token stays the empty string and is still stored and set.
     */
    public void parseLoginInfo(Context context, AccountInfo accountInfo, String authJsonStr) {
        Log.i("miH", "parseLoginInfo");
        String token = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(authJsonStr);
            token = jsonObject.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /* init user info */
        UserInfo userInfo = new UserInfo();
        userInfo.initData();
        userInfo.accountInfo = accountInfo;

        /* insert user info to local DB */
        MyParameters.getInstance().getLocalDbMgr().insertNewUserInfo(userInfo);

        /* set user token */
        MyParameters.getInstance().getMiHServer().setToken(token);
        // Unlike parseLoginByFb, the token reaches the user record through a separate update after
        // the insert, not on the UserInfo before it.
        MyParameters.getInstance().getLocalDbMgr().updateUserMioToken(token);
    }

    /**
     * Same flow as parseLoginInfo, but the server token and the Facebook access token are both put
     * on the UserInfo before the insert, and no separate token update follows. A parse failure
     * leaves the token empty, as there.
     */
    public void parseLoginByFb(Context context, AccountInfo accountInfo, String authJsonStr, String fbAccessToken) {
        String token = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(authJsonStr);
            token = jsonObject.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /* init user info */
        UserInfo userInfo = new UserInfo();
        userInfo.initData();
        userInfo.accountInfo = accountInfo;
        userInfo.mioAccessToken = token;
        userInfo.fbAccessToken = fbAccessToken;

        /* insert user info to local DB */
        MyParameters.getInstance().getLocalDbMgr().insertNewUserInfo(userInfo);

        /* set user token */
        MyParameters.getInstance().getMiHServer().setToken(token);
    }

    /**
     * Collects every "workout" entry as a FileBaseInfo tagged WORKOUT, then drops entries whose
     * file names repeat. Returns an empty list when "workout" is absent, null or not an array.
     * Returns null for malformed JSON or for an entry missing any field read below, because
     * getString and getLong throw.
     */
    public ArrayList<FileBaseInfo> parseGetWorkoutFiles(String fitFormatData) {
        ArrayList<FileBaseInfo> fileList;
        JSONObject jObj;

        try {
            fileList = new ArrayList<FileBaseInfo>();

            jObj = new JSONObject(fitFormatData);

            JSONArray arrObj;
            JSONObject Obj = null;
            FileBaseInfo fbi;

            // has plus isNull rules out a JSON null; optJSONArray then gives null for a non-array
            // value, which the next check handles.
            if (jObj.has("workout") && !jObj.isNull("workout")) {
                arrObj = jObj.optJSONArray("workout");
                if(arrObj != null){

                    for(int j=0 ; j<arrObj.length() ; j++){

                        Obj = arrObj.getJSONObject(j);
                        fbi = new FileBaseInfo();

                        fbi.downloadUrl = Obj.getString("url");

                        fbi.fileName =  Obj.getString("fit_file_name");
                        // "updated" and "created_timestamp" are kept as raw seconds here;
                        // parseGetFitFiles multiplies the same fields by 1000 when it builds
                        // Timestamps.
                        fbi.updateTime =  Obj.getLong("updated");
                        fbi.fileType = FileType.WORKOUT.getValue();
                        fbi.serverId = Obj.getLong("fit_file_id");
                        fbi.createTime = Obj.getLong("created_timestamp");

                        fileList.add(fbi);
                    }
                }
            }

            // The cast holds because filterSameFileName builds its result as an ArrayList; the
            // order after filtering follows HashMap iteration, not the server's order.
            fileList = (ArrayList<FileBaseInfo>) filterSameFileName(fileList);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return fileList;

    }

    /**
     * Returns the first file listed under the key for fileType and records it in the local file
     * table if its name is not known there yet. Types outside the five in the switch leave key
     * null and give null, as does a missing key. An empty array makes getJSONObject(0) throw,
     * which is caught and also gives null.
     */
    public FileBaseInfo parseGetFitFiles(String fitFormatData, FileType fileType){
        FileBaseInfo baseInfo = new FileBaseInfo();

        try {

            JSONObject jObj = new JSONObject(fitFormatData);
            JSONObject dataObj;
            JSONArray dataArr;
            String key = null;

            switch (fileType) {
                case SETTINGS:
                    key = "setting";
                    break;
                case WEIGHT:
                    key = "weight";
                    break;
                case GOALS:
                    key = "goal";
                    break;
                case DEVICE:
                    key = "device";
                    break;
                case WORKOUT:
                    key = "workout";
                    break;
            }

            if (key != null && jObj.has(key) && !jObj.isNull(key)) {
                // Only index 0 is read; further entries in the array are ignored.
                dataObj = jObj.getJSONArray(key).getJSONObject(0);

                baseInfo.downloadUrl = dataObj.getString("url");
                baseInfo.updateTime = dataObj.getLong("updated");
                baseInfo.fileName = dataObj.getString("fit_file_name");;
                baseInfo.createTime = dataObj.getLong("created_timestamp");
                baseInfo.serverId = dataObj.getLong("fit_file_id");
                baseInfo.fileType = fileType.getValue();

                // These are two separate checks: whether the database knows the name, and whether
                // the file is on disk under the data root. Only the first decides the insert; the
                // second only sets isExists.
                boolean isExistInLocal = MyParameters.getInstance().getLocalDbMgr().isExistFile(baseInfo.fileName);
                File fitFile = new File(CommonDefine.getDataFileRootPath(), baseInfo.fileName);
                boolean isExistFile = fitFile.exists();
                Log.d("miH", "parseGetFitFiles --" + isExistInLocal + "--" + isExistFile);
                if (!isExistInLocal) {
                    FitFileInfo ffi = new FitFileInfo();
                    Date dt = new Date();

                    ffi.lastModifiedTime = new Timestamp(baseInfo.updateTime * 1000);  //server 端 的 updated time (seconds)
                    ffi.type = fileType.getValue();
                    if (isExistFile) {
                        ffi.isExists = 1;
                    } else {
                        ffi.isExists = 0;
                    }
                    ffi.CRC = 0;
                    ffi.lastSyncTime = new Timestamp(dt.getTime());
                    ffi.path = baseInfo.fileName;
                    ffi.downloadURL = baseInfo.downloadUrl;
                    // Example: created_timestamp 1,600,000,000 becomes a Timestamp of
                    // 1,600,000,000,000 ms. CRC is stored as 0 for this new row.
                    ffi.timestamp = new Timestamp(baseInfo.createTime * 1000);
                    ffi.serverFileId = baseInfo.serverId;

                    // An existing row with the same name is left untouched, so a newer server copy
                    // does not refresh its stored URL or times here.
                    MyParameters.getInstance().getLocalDbMgr().insertFileInfo(ffi);
                }

                return baseInfo;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Fills rank, type and percentage from "summary" and adds one LeaderboardItem per "list"
     * entry, starting a photo download for each item with a usable URL. On a JSON error the partly
     * filled object is still returned, keeping the items parsed before the failing one.
     */
    public LeaderboardData parseLeaderboardData(Context context, String jsonStr) {
        LeaderboardData leaderboardData = new LeaderboardData();
        JSONObject jObj;
        try {
            jObj = new JSONObject(jsonStr);
            if (jObj.has("summary") && !jObj.isNull("summary")) {
                JSONObject sumObj = jObj.getJSONObject("summary");
                leaderboardData.rank = sumObj.getInt("myRank");
                String lbType = sumObj.getString("type");
                if (lbType.toLowerCase().equals("steps")) {
                    leaderboardData.type = LeaderboardType.STEPS;
                } else if (lbType.toLowerCase().equals("calories")) {
                    leaderboardData.type = LeaderboardType.CALORIES;
                } else if (lbType.toLowerCase().equals("distance")) {
                    leaderboardData.type = LeaderboardType.DISTANCE;
                }
                leaderboardData.percentage = sumObj.getDouble("percentage");
            }

            if (jObj.has("list") && !jObj.isNull("list")) {
                JSONArray listArr = jObj.getJSONArray("list");
                for (int i = 0; i < listArr.length(); i++) {
                    LeaderboardItem lbItem = new LeaderboardItem();
                    JSONObject lbObj = listArr.getJSONObject(i);
                    lbItem.rank = lbObj.getInt("RC");
                    lbItem.customersId = lbObj.getLong("customers_id");
                    lbItem.firstName = lbObj.getString("customers_firstname");
                    lbItem.lastName = lbObj.getString("customers_lastname");
                    lbItem.downloadPhotoUrl = lbObj.getString("uphotos_thumb_url");
                    // "value" may be whole or fractional in the JSON. Integer and Long become
                    // long, Float and Double become double, and any other kind, such as a string,
                    // leaves lbItem.value unset.
                    Object value = lbObj.get("value");
                    if (value instanceof Integer || value instanceof Long) {
                        lbItem.value = ((Number) value).longValue();
                    }else if (value instanceof Float || value instanceof Double) {
                        lbItem.value = ((Number) value).doubleValue();
                    }
                    // optInt yields 0 when is_public is absent or not numeric.
                    lbItem.isPublic = lbObj.optInt("is_public");

                    // The photo is saved under the customer id: id 1234 gives "1234.png", so
                    // repeated fetches for the same customer write the same file name.
                    String saveFileName = String.valueOf(lbItem.customersId) + ".png";
                    // Empty URLs and URLs of 8 characters or fewer are skipped. The download runs
                    // on the shared thread pool, and this method does not wait for it.
                    if (lbItem.downloadPhotoUrl != null && !lbItem.downloadPhotoUrl.equals("") && lbItem.downloadPhotoUrl.length() > 8) {
                        new DownloadFileFromUrl(context, DownloadFileType.PHOTO_FILE, saveFileName)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lbItem.downloadPhotoUrl);
                    }
                    leaderboardData.dataList.add(lbItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return leaderboardData;
    }

    /**
     * Builds a StatisticsResults with per-entry values from "data" and one summary from "summary",
     * then saves it through addStatisticResult. StatisticAttributes decides which JSON keys are
     * read, based on queryType and periodType. For daily queries each entry's latest fit file is
     * also recorded in the local file table. A JSON error anywhere stops the rest, skips the
     * database save and returns what was collected so far.
     */
    public StatisticsResults parseStatisticData(Context context, StatisticsType queryType, TimePeriodType periodType, String jsonString) {
        StatisticsResults result = new StatisticsResults(queryType, periodType, jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = "data";
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if(jsonArray != null) {
                    StatisticAttributes attributes = new StatisticAttributes();
                    String[] dataFieldList = null;
                    // Running by day uses the daily field list, and any other period uses the
                    // regular list. A daily query of any other type leaves the list null, so its
                    // entries keep only times and fit-file data.
                    if (queryType.equals(StatisticsType.STATISTICS_RUNNING) &&
                            periodType.equals(TimePeriodType.TIME_PERIOD_DAY)) {
                        dataFieldList = attributes.getStatisticDataDailyField(queryType);
                    } else if (!periodType.equals(TimePeriodType.TIME_PERIOD_DAY)) {
                        dataFieldList = attributes.getStatisticDataField(queryType);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObj = jsonArray.getJSONObject(i);

                        StatisticsData statisticsData = new StatisticsData();
                        key = "itemCount";
                        // getInt throws when itemCount is missing, which ends the whole parse.
                        int itemCount = dataObj.getInt(key);

                        key = "startTimestamp";
                        if(dataObj.has(key)) {
                            long startTime = dataObj.getLong(key); //in seconds
                            statisticsData.startTime = new Timestamp(startTime * 1000); //change to milliseconds
                        }

                        key = "endTimestamp";
                        if(dataObj.has(key)) {
                            long endTime = dataObj.getLong(key); //in seconds

                            statisticsData.endTime = new Timestamp(endTime * 1000); //change to milliseconds
                        }
                        // An entry with itemCount 0 keeps only its start and end times.
                        if (itemCount > 0 && dataFieldList != null) {

                            for (int ii = 0; ii < dataFieldList.length; ii++) {
                                String keyStr = dataFieldList[ii];
                                // A field can arrive as an object wrapping "value" or as a plain
                                // value on the entry. Both paths store a long for whole numbers, a
                                // double for fractional ones and the string form otherwise. For
                                // example, {"steps":{"value":120}} and {"steps":120} both store
                                // 120L under "steps".
                                JSONObject valueObj = dataObj.optJSONObject(keyStr);
                                if (valueObj != null && valueObj.has("value")) {
                                    Object value = valueObj.get("value");
                                    if (value instanceof Integer || value instanceof Long) {
                                        long lv = ((Number) value).longValue();
                                        statisticsData.values.put(keyStr, lv);
                                    }else if (value instanceof Float || value instanceof Double) {
                                        double fv = ((Number) value).doubleValue();
                                        statisticsData.values.put(keyStr, fv);
                                    }else{
                                        String sv = valueObj.getString("value");
                                        statisticsData.values.put(keyStr, sv);
                                    }
                                } else {
                                    // In this branch the field must exist on the entry; get throws
                                    // if it is missing, which stops the parse.
                                    Object value = dataObj.get(keyStr);
                                    if (value instanceof Integer || value instanceof Long) {
                                        long lv = ((Number) value).longValue();
                                        statisticsData.values.put(keyStr, lv);
                                    }else if (value instanceof Float || value instanceof Double) {
                                        double fv = ((Number) value).doubleValue();
                                        statisticsData.values.put(keyStr, fv);
                                    }else{
                                        String sv = dataObj.getString(keyStr);
                                        statisticsData.values.put(keyStr, sv);
                                    }
                                }
                            }


                        }

                        // Daily entries may list several fit files; only the last one in the array
                        // is used and recorded.
                        if (periodType.equals(TimePeriodType.TIME_PERIOD_DAY)) {
                            JSONArray arr = dataObj.optJSONArray("fit_file");
                            if (arr != null && arr.length() > 0) {
                                FitFileInfo ffi = new FitFileInfo();

                                int lastindex = arr.length() - 1;
                                // An empty fit_file array is skipped by the check above, so
                                // lastindex is never -1 here.
                                JSONObject fitFileInfo = arr.getJSONObject(lastindex);

                                ffi.path = fitFileInfo.getString("fit_file_name");
                                // A name without ".fit" gets it appended, so "ACT_0001" becomes
                                // "ACT_0001.fit".
                                if(!ffi.path.contains(".fit")) {
                                    ffi.path = ffi.path + ".fit";
                                }
                                // The type comes from the first substring that matches, checked in
                                // the order ACT, SLP, MON, weight, so a name containing both ACT
                                // and SLP counts as activity. If none matches, type is not set
                                // here.
                                if(ffi.path.contains("ACT")) {
                                    ffi.type = FileType.ACTIVITY.getValue();
                                }else if(ffi.path.contains("SLP")) {
                                    ffi.type = FileType.SLEEP.getValue();
                                }else if(ffi.path.contains("MON")){
                                    ffi.type = FileType.MONITOR.getValue();
                                }else if(ffi.path.contains("weight")){
                                    ffi.type = FileType.WEIGHT.getValue();
                                }
                                long timeMillSec;
                                // The file's time comes from "time" for running, "wakeup_time" for
                                // sleep, and the fit file's created_timestamp otherwise.
                                // ffi.timestamp gets it in milliseconds, while timeMillSec keeps
                                // the raw server number.
                                if (queryType.equals(StatisticsType.STATISTICS_RUNNING)) {
                                    timeMillSec = dataObj.getLong("time");
                                    ffi.timestamp = new Timestamp(dataObj.getLong("time") * 1000);
                                    JSONObject fbUrlsObj = dataObj.optJSONObject("urls");
                                    if (fbUrlsObj != null) {
                                        ffi.FBShareURL = fbUrlsObj.optString("share_page");
                                    }
                                } else if (queryType.equals(StatisticsType.STATISTICS_SLEEP)) {
                                    timeMillSec = dataObj.getLong("wakeup_time");
                                    ffi.timestamp = new Timestamp(dataObj.getLong("wakeup_time") * 1000);
                                    Log.i("DataCenter", "query sleep from server, parse wakeup time......" + ffi.timestamp);
                                }else {
                                    timeMillSec = fitFileInfo.getLong("created_timestamp");
                                    ffi.timestamp = new Timestamp(fitFileInfo.getLong("created_timestamp") * 1000);
                                }
                                boolean isExistFile = (new File(CommonDefine.getFitFileFullPathByType(ffi.type), ffi.path)).exists();
                                ffi.downloadURL = fitFileInfo.getString("url");
                                ffi.serverFileId = fitFileInfo.getLong("fit_file_id");

                                if (isExistFile) {
                                    ffi.isExists = 1;
                                } else {
                                    ffi.isExists = 0;
                                    // update_time is read only when the file is absent locally, so
                                    // a file already on disk is inserted without lastModifiedTime.
                                    ffi.lastModifiedTime = new Timestamp(fitFileInfo.getLong("update_time")*1000);
                                }
                                ffi.CRC = 0;
                                ffi.isCorrupted = 0;
                                MyParameters.getInstance().getLocalDbMgr().insertFileInfo(ffi);

                                // Stored unscaled: a server time of 1,650,000,000 goes in as
                                // 1,650,000,000, while ffi.timestamp above holds 1,650,000,000,000
                                // ms.
                                statisticsData.values.put("timestamp", timeMillSec);

                                // Uses the same ".fit" suffix rule as ffi.path, so "filename"
                                // matches the path recorded in the database.
                                String fn = fitFileInfo.getString("fit_file_name");
                                if(!fn.contains(".fit")) {
                                    fn = fn + ".fit";
                                }
                                statisticsData.values.put("filename", fn);
                            }
                        }
                        // Only running entries carry a custom title into the values map.
                        if (queryType.equals(StatisticsType.STATISTICS_RUNNING) && dataObj.has("custom_title")) {
                            String subject = dataObj.optString("custom_title");
                            if (subject != null) {
                                statisticsData.values.put("custom_title", subject);
                            }
                        }

                        // Entries whose isMaxVo2Data flag is set are left out of
                        // statisticsDataList.
                        if (statisticsData.isMaxVo2Data == false) {
                            result.statisticsDataList.add(statisticsData);
                        }
                    }
                }
            }
            // The summary is parsed even when "data" was absent. Whether the daily or the regular
            // summary fields are read depends only on periodType.
            if (jsonObject.has("summary") && !jsonObject.isNull("summary")) {
                JSONObject summaryObj = jsonObject.optJSONObject("summary");
                StatisticsData sd = new StatisticsData();


                // total_item is required; a missing one throws and skips the database save below.
                int total_item = summaryObj.getInt("total_item");

                StatisticAttributes sa = new StatisticAttributes();
                String items[] = null;
                if (periodType.equals(TimePeriodType.TIME_PERIOD_DAY)) {
                    items = sa.getStatisticDailySummaryField(queryType);
                } else {
                    items = sa.getStatisticSummaryField(queryType);
                }
                if(summaryObj.has("startTimestamp")) {
                    long startTime = summaryObj.getLong("startTimestamp"); //in seconds
                    sd.startTime = new Timestamp(startTime * 1000); //change to milliseconds
                }

                if(summaryObj.has("endTimestamp")) {
                    long endTime = summaryObj.getLong("endTimestamp"); //in seconds
                    sd.endTime = new Timestamp(endTime * 1000); //change to milliseconds
                }

                // With total_item 0 the summary keeps only its start and end times. Field values
                // follow the same object-or-plain rules as the per-entry fields above.
                if (total_item > 0) {
                    for (int ii = 0; ii < items.length; ii++) {
                        String keyStr = items[ii];
                        JSONObject valueObj = summaryObj.optJSONObject(keyStr);
                        if (valueObj != null && valueObj.has("value")) {
                            Object value = valueObj.get("value");
                            if (value instanceof Integer || value instanceof Long) {
                                long lv = ((Number) value).longValue();
                                sd.values.put(keyStr, lv);
                            }else if (value instanceof Float || value instanceof Double) {
                                double fv = ((Number) value).doubleValue();
                                sd.values.put(keyStr, fv);
                            }else{
                                String sv = valueObj.getString("value");
                                sd.values.put(keyStr, sv);
                            }
                        } else {
                            Object value = summaryObj.get(keyStr);
                            if (value instanceof Integer || value instanceof Long) {
                                long lv = ((Number) value).longValue();
                                sd.values.put(keyStr, lv);
                            }else if (value instanceof Float || value instanceof Double) {
                                double fv = ((Number) value).doubleValue();
                                sd.values.put(keyStr, fv);
                            }else{
                                String sv = summaryObj.getString(keyStr);
                                sd.values.put(keyStr, sv);
                            }
                        }
                    }
                }
                // A summary flagged isMaxVo2StatisticSummary is not attached, so summaryData stays
                // as the constructor left it.
                if (sd.isMaxVo2StatisticSummary == false) {
                    result.summaryData = sd;
                }
            }
            // Reached only when parsing finished without a JSONException, so the database never
            // receives a result that was cut short by one.
            MyParameters.getInstance().getLocalDbMgr().addStatisticResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Turns each "data" entry into a CalendarData with millisecond Timestamps and four activity
     * flags. Returns null when "data" is missing or null, or on any JSON error, including a
     * missing or non-boolean flag. An empty array gives a zero-length array.
     */
    public CalendarData[] parserCalendarData(String jsonString)
    {
        JSONObject jObj;
        try {
            jObj = new JSONObject(jsonString);
            if (jObj.has("data") && !jObj.isNull("data")) {
                JSONArray dataArr = jObj.getJSONArray("data");
                if (dataArr != null) {
                    ArrayList<CalendarData> calendarDataArrayList = new ArrayList<>();
                    for (int i = 0; i < dataArr.length(); i ++) {
                        CalendarData data = new CalendarData();
                        JSONObject calendar = dataArr.getJSONObject(i);
                        // startTimestamp 1,700,000,000 s becomes 1,700,000,000,000 ms.
                        data.startTimestamp = new Timestamp(calendar.getLong("startTimestamp") * 1000);
                        data.endTimestamp = new Timestamp(calendar.getLong("endTimestamp") * 1000);
                        data.hasFitness = calendar.getBoolean("hasFitness");
                        data.hasRunning = calendar.getBoolean("hasRunning");
                        data.hasWeight = calendar.getBoolean("hasWeight");
                        data.hasSleep = calendar.getBoolean("hasSleep");
                        calendarDataArrayList.add(data);
                    }

                    return calendarDataArrayList.toArray(new CalendarData[calendarDataArrayList.size()]);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns "downloadURL", or the empty string when it is missing, null or the JSON cannot be
     * parsed, so callers check for "" rather than null.
     */
    public String parseGetEPOData(String eport) {
        String downloadUrl = "";
        JSONObject jObj;
        try {
            jObj = new JSONObject(eport);
            if (jObj.has("downloadURL") && !jObj.isNull("downloadURL")) {
                downloadUrl = jObj.getString("downloadURL");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * Compares each settings fit file on the server with the local settings record, downloads
     * those not older than the local copy, and then fetches the profile photo. Returns false when
     * "settings" or its "fit_file" array is missing, or when any entry has an empty URL. The
     * method returns before downloads end; downLoadCallback later reports each download's outcome.
     */
    public boolean parseGetUserInformation(final Context context, String eport, final QueryResultsCallback downLoadCallback) {
        boolean ret = true;
        JSONObject jObj;
        String photoUrl = "";
        boolean isNeedDownload = true;
        FitFileInfo settingInLocal = null;
        boolean isSettingExistInLocal = false;

        // Only the first settings row from the database is used as the local reference.
        FitFileInfo ffi_arr[] = MyParameters.getInstance().getLocalDbMgr().getFitFileInfo(FileType.SETTINGS.getValue());
        if (ffi_arr != null) {
            settingInLocal = ffi_arr[0];
            isSettingExistInLocal = true;
        }

        try {
            jObj = new JSONObject(eport);

            if (jObj.has("settings") && !jObj.isNull("settings")) {
                JSONObject settingObj = jObj.optJSONObject("settings");
                if(settingObj != null) {
                    // getJSONArray throws if fit_file is missing. That jumps past the photo lookup
                    // too, so photoUrl stays empty and no photo is fetched.
                    JSONArray fitFileArr = settingObj.getJSONArray("fit_file");

                    if(fitFileArr != null) {
                        for (int i = 0; i < fitFileArr.length(); i++){
                            JSONObject fitFileObj = fitFileArr.getJSONObject(i);

                            final long serverFileId = fitFileObj.getLong("fit_file_id");
                            final String fitFileName = fitFileObj.getString("fit_file_name");
                            final long createdTimestamp = fitFileObj.getLong("created_timestamp");
                            final long modifiedTimestamp = fitFileObj.getLong("update_time");
                            final String profileUrl = fitFileObj.getString("url");
                            // An empty URL marks the result false, but the remaining entries are
                            // still processed.
                            if (profileUrl.equals("")) {
                                ret = false;
                            }

                            if (isSettingExistInLocal) {
                                // lastModifiedTime is in milliseconds and update_time in seconds,
                                // so the local value is divided by 1000. Local 1,700,000,500,000
                                // ms gives 1,700,000,500, which is later than server
                                // 1,700,000,400, so the download is skipped. Equal times still
                                // download.
                                long ts_local = (settingInLocal.lastModifiedTime.getTime()) / 1000L;
                                long ts_server = modifiedTimestamp;

                                // the local settings file is newer than the server copy
                                if (ts_local > ts_server) {
                                    // isNeedDownload is declared outside the loop and never reset.
                                    // Once one server entry is older than the local copy, later
                                    // entries and the photo download are skipped too.
                                    isNeedDownload = false;
                                }
                            }
                            if (isNeedDownload && !profileUrl.equals("")) {

                                // Every download is saved as "settings.fit" whatever fitFileName
                                // is.
                                new  DownloadFileFromUrl(context, DownloadFileType.FIT_FILE, FileType.SETTINGS, "settings.fit", new QueryResultsCallback() {
                                    @Override
                                    public void onCompleted(Object results) {
                                        if(results!=null) {
                                            FileCRC fileCRC = (FileCRC) results;
                                            long crc = MyParameters.getInstance().getLocalDbMgr().getFileCrc(fitFileName);
                                            // A matching nonzero CRC only refreshes the sync time.
                                            // Otherwise a new row is inserted and the settings
                                            // data is reloaded from the file's path. A CRC of 0
                                            // always takes the insert path.
                                            if (crc == fileCRC.CRC && crc != 0L) {
                                                MyParameters.getInstance().getLocalDbMgr().updateFileSyncStatus(new Date(), fitFileName);
                                            } else {
                                                FitFileInfo ffi = new FitFileInfo();
                                                ffi.type = FileType.SETTINGS.getValue();
                                                ffi.downloadURL = profileUrl;
                                                if (!fitFileName.contains(".fit")) {
                                                    ffi.path = fitFileName + ".fit";
                                                } else {
                                                    ffi.path = fitFileName;
                                                }
                                                ffi.serverFileId = serverFileId;
                                                ffi.timestamp = new Timestamp(createdTimestamp * 1000);
                                                ffi.isExists = 1;
                                                ffi.isCorrupted = 0;
                                                ffi.CRC = fileCRC.CRC;
                                                ffi.lastModifiedTime = new Timestamp(modifiedTimestamp * 1000);
                                                Date now = new Date();
                                                ffi.lastSyncTime = new Timestamp(now.getTime());
                                                MyParameters.getInstance().getLocalDbMgr().insertFileInfo(ffi);
                                                MyParameters.getInstance().getProfileSettingMgr().updateSettingData(ffi.path);
                                            }
                                            // downLoadCallback gets true for any download that
                                            // returned a FileCRC, whether or not the CRC matched,
                                            // and false when the download produced null.
                                            downLoadCallback.onCompleted(true);
                                        } else {
                                            downLoadCallback.onCompleted(false);
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileUrl);

                            }//end if(isNeedDownload)
                        }//end for(int i = 0; i < fitFileArr.length(); i++)
                    }else {
                        ret = false;
                    }
                }else {
                    ret = false;
                }

            }else {
                ret = false;
            }

            if (jObj.has("photo") && !jObj.isNull("photo")) {
                JSONObject photoObj = jObj.optJSONObject("photo");
                if(photoObj != null && photoObj.has("normalDownloadURL")) {
                    photoUrl = photoObj.getString("normalDownloadURL");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Download user photo file ----
        if (!photoUrl.equals("") && isNeedDownload) {
            // The photo download also depends on isNeedDownload, so a newer local settings file
            // suppresses it.
            new DownloadFileFromUrl(context, DownloadFileType.PROFILE_PHOTO_FILE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoUrl);
        }

        return ret;
    }

    /**
     * Reads the first "file_info" entry and stores its server id and detail/share page URLs
     * against the local file with the same fit_file_name. Missing "urls" leaves both pages as
     * empty strings. An empty or missing file name skips the update.
     */
    public void parseUploadAnActivity(Context context, String jsonStr) {
        JSONObject jObj;
        String detail_page = "", share_page = "";

        try {
            jObj = new JSONObject(jsonStr);

            if (jObj.has("file_info") && !jObj.isNull("file_info")) {

                JSONArray fileInfoArr = jObj.optJSONArray("file_info");
                if(fileInfoArr != null) {
                    JSONObject fileInfoObj = fileInfoArr.getJSONObject(0);
                    // The id arrives as a JSON string and is converted with Long.valueOf.
                    long serverId= Long.valueOf((fileInfoObj.getString("id")));
                    JSONObject urlsObj = fileInfoObj.optJSONObject("urls");
                    if(urlsObj != null) {
                        detail_page = urlsObj.getString("detail_page");
                        share_page = urlsObj.getString("share_page");
                    }
                    String fileName = fileInfoObj.optString("fit_file_name");
                    if(!fileName.equals("")) {
                        MyParameters.getInstance().getLocalDbMgr().updateFileServerInfo(fileName, serverId, detail_page, share_page);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gathers files of seven types from one response, each type's array under its own key, then
     * drops entries with repeated file names. An empty input string gives an empty list. Malformed
     * JSON, or an entry missing a field, returns null.
     */
    public ArrayList<FileBaseInfo> parserFitInfoLatest(Object object){

        ArrayList<FileBaseInfo> list;
        JSONObject jObj;

        String []keyTypeList = {
            "settings",
            "activity",
            "activity_summary",
            "monitoring_b",
            "sleep",
            "weight",
            "goals"
        };

        // Index-aligned with keyTypeList: entry i here is the file type for key i there, so both
        // arrays must change together.
        short []keyTypeValueList = {
                FileType.SETTINGS.getValue(),
                FileType.ACTIVITY.getValue(),
                FileType.ACTIVITY_SUMMARY.getValue(),
                FileType.MONITOR.getValue(),
                FileType.SLEEP.getValue(),
                FileType.WEIGHT.getValue(),
                FileType.GOALS.getValue(), };

        try {

            list = new ArrayList<FileBaseInfo>();

            // The argument must be a String, or this cast throws.
            String data = (String)object;

            if(!data.isEmpty()){

                jObj = new JSONObject(data);

                for(int i=0 ; i<keyTypeList.length ; i++){

                    if (jObj.has(keyTypeList[i]) && !jObj.isNull(keyTypeList[i])) {

                        JSONArray arrObj;
                        JSONObject Obj = null;
                        FileBaseInfo fbi;
                        arrObj = jObj.optJSONArray(keyTypeList[i]);

                        if(arrObj != null){

                            for(int j=0 ; j<arrObj.length() ; j++){

                                Obj = arrObj.getJSONObject(j);
                                fbi = new FileBaseInfo();

                                fbi.downloadUrl = Obj.getString("url");
                                fbi.fileName =  Obj.getString("fit_file_name");
                                fbi.updateTime =  Obj.getLong("updated");
                                fbi.fileType = keyTypeValueList[i];
                                fbi.serverId = Obj.getLong("fit_file_id");
                                fbi.createTime = Obj.getLong("created_timestamp");

                                list.add(fbi);

                            }

                        }
                    }
                }

                list = (ArrayList<FileBaseInfo>) filterSameFileName(list);

            }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


        return list;
    }

    /**
     * Keeps one entry per fileName, preferring the one nearest the end of originalList: [a(updated
     * 1), b, a(updated 2)] yields a(updated 2) and b. The result order follows HashMap iteration,
     * and originalList itself is not changed.
     */
    List<FileBaseInfo> filterSameFileName(List<FileBaseInfo> originalList){

        Map<String, FileBaseInfo> map = new HashMap();

        // Walking backwards and keeping only the first name seen is what makes later entries win.
        for (int i=originalList.size()-1;i>=0;i--) {

            FileBaseInfo info = originalList.get(i);

            if(!map.containsKey(info.fileName)) {
                map.put(info.fileName,info);
            }

        }

        List<FileBaseInfo> list = new ArrayList<>();

        for (FileBaseInfo filteredInfo : map.values()) {
            list.add(filteredInfo);
        }

        Log.i(this.getClass().getSimpleName(),"original list size : " + originalList.size());
        Log.i(this.getClass().getSimpleName(),"filtered list size : " + list.size());

        return list;
    }

    /**
     * Returns each "running" entry's "download_url" in order. Returns null when "running" is
     * missing or null, when the JSON is bad, or when any entry lacks download_url.
     */
    public ArrayList<String> parseGetWorkoutTemplates(String jsonData) {
        try {
            ArrayList<String> workoutTemplatesUrlList = new ArrayList<>();
            JSONObject jObj=new JSONObject(jsonData);
            if (jObj.has("running") && !jObj.isNull("running")) {
                JSONArray jArray = jObj.getJSONArray("running");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i ++) {
                        JSONObject jsonObj = jArray.getJSONObject(i);
                        String downloadUrl = jsonObj.getString("download_url");
                        workoutTemplatesUrlList.add(downloadUrl);
                    }
                }
                return workoutTemplatesUrlList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one FirmwareUpdateData per component present, checked in the fixed order BLE, GPS,
     * MCU, OHR, so the list holds zero to four items in that order. A component without a
     * "downloadURL" array gets an empty URL list. A missing "version" on any present component
     * makes the whole call return null.
     */
    public ArrayList<FirmwareUpdateData> parseFirmwareUpdateData(String jsonData) {
        try {
            ArrayList<FirmwareUpdateData> list = new ArrayList<>();
            JSONObject jObj=new JSONObject(jsonData);
            JSONObject objData;
            JSONArray objArray;
            if (jObj.has("BLE") && !jObj.isNull("BLE")) {
                objData = jObj.optJSONObject("BLE");
                if (objData != null) {
                    FirmwareUpdateData bleFirmwareData = new FirmwareUpdateData();
                    bleFirmwareData.type = "BLE";
                    ArrayList<String> downloadUrls = new ArrayList<>();
                    JSONArray bleDownloadUrl = objData.optJSONArray("downloadURL");
                    // The null check sits in the loop condition, so a missing array just runs zero
                    // iterations.
                    for (int i = 0; bleDownloadUrl != null && i < bleDownloadUrl.length(); i++) {
                        String downloadUrl = bleDownloadUrl.getString(i);
                        downloadUrls.add(downloadUrl);
                    }
                    bleFirmwareData.downloadUrl = downloadUrls;
                    bleFirmwareData.version = objData.getString("version");
                    list.add(bleFirmwareData);
                }
            }
            if (jObj.has("GPS") && !jObj.isNull("GPS")) {
                objData = jObj.optJSONObject("GPS");
                if (objData != null) {
                    FirmwareUpdateData gpsFirmwareData = new FirmwareUpdateData();
                    gpsFirmwareData.type = "GPS";
                    ArrayList<String> downloadUrls = new ArrayList<>();
                    // The GPS, MCU and OHR blocks repeat the BLE block with only the key and the
                    // type label changed.
                    JSONArray bleDownloadUrl = objData.optJSONArray("downloadURL");
                    for (int i = 0; bleDownloadUrl != null && i < bleDownloadUrl.length(); i++) {
                        String downloadUrl = bleDownloadUrl.getString(i);
                        downloadUrls.add(downloadUrl);
                    }
                    gpsFirmwareData.downloadUrl = downloadUrls;
                    gpsFirmwareData.version = objData.getString("version");
                    list.add(gpsFirmwareData);
                }
            }
            if (jObj.has("MCU") && !jObj.isNull("MCU")) {
                objData = jObj.optJSONObject("MCU");
                if (objData != null) {
                    FirmwareUpdateData mcuFirmwareData = new FirmwareUpdateData();
                    mcuFirmwareData.type = "MCU";
                    ArrayList<String> downloadUrls = new ArrayList<>();
                    JSONArray bleDownloadUrl = objData.optJSONArray("downloadURL");
                    for (int i = 0; bleDownloadUrl != null && i < bleDownloadUrl.length(); i++) {
                        String downloadUrl = bleDownloadUrl.getString(i);
                        downloadUrls.add(downloadUrl);
                    }
                    mcuFirmwareData.downloadUrl = downloadUrls;
                    mcuFirmwareData.version = objData.getString("version");
                    list.add(mcuFirmwareData);
                }
            }
            if (jObj.has("OHR") && !jObj.isNull("OHR")) {
                objData = jObj.optJSONObject("OHR");
                if (objData != null) {
                    FirmwareUpdateData ohrFirmwareData = new FirmwareUpdateData();
                    ohrFirmwareData.type = "OHR";
                    ArrayList<String> downloadUrls = new ArrayList<>();
                    JSONArray bleDownloadUrl = objData.optJSONArray("downloadURL");
                    for (int i = 0; bleDownloadUrl != null && i < bleDownloadUrl.length(); i++) {
                        String downloadUrl = bleDownloadUrl.getString(i);
                        downloadUrls.add(downloadUrl);
                    }
                    ohrFirmwareData.downloadUrl = downloadUrls;
                    ohrFirmwareData.version = objData.getString("version");
                    list.add(ohrFirmwareData);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
