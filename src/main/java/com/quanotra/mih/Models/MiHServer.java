/*
 * Sends the app's requests to its server. Each request method first checks connectivity, then
 * fills params[0].param of the array from HttpParam.generateParams with its own request code and
 * fields. It then hands the array to doRequest or doRequestWithToken, which start a new PostData
 * on a shared two-thread pool with the callback attached. Requests made after login need the auth
 * token, which is cached in mAuthToken and loaded from MioDbManager when the cache is empty;
 * without a token, these requests are not sent. Uploads first check that the file exists under the
 * data root, then attach its path and its stored update time.
 */
package com.quanotra.mih.Models;

import android.content.Context;

import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.http.HttpParam;
import com.quanotra.mih.Models.http.PostData;
import com.quanotra.mih.R;
import com.quanotra.miofit.FileType;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MiHServer {
    /**
     * Sent as loginType and registerType. Both login overloads pick 1 for ACCOUNT_MIO accounts and
     * 2 for every other account type; signUp always sends 1.
     */
    private static final int LOGIN_TYPE_BY_EMAIL = 1;
    private static final int LOGIN_TYPE_BY_FB = 2;

    /**
     * Used for the connectivity checks, for locale and string resources, and passed to every
     * PostData.
     */
    private Context context;

    /**
     * Cached auth token. An empty value means not yet known, and hasToken then reloads it from
     * dbManager.
     */
    private String mAuthToken = "";
    private MioDbManager dbManager;
    /**
     * Shared by every request, so at most two PostData tasks run at once and later ones wait in
     * the pool's queue.
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);

    public MiHServer(Context _context, MioDbManager dbManager) {
        this.context = _context;
        this.dbManager = dbManager;
    }

    /**
     * Replaces the cached token directly; setting an empty string makes the next token request
     * reload the token from the database.
     */
    public void setToken(String token) {
        mAuthToken = token;
    }

    /**
     * Consults the database only when the cache is empty, so a token given through setToken takes
     * precedence over the stored one. Returns false only if both are empty.
     */
    private boolean hasToken() {
        if (mAuthToken.equals(""))
            mAuthToken = dbManager.getUserMioToken();
        return !mAuthToken.isEmpty();
    }

    /**
     * Returns true after reporting "NO_INTERNET_CONNECT" to the callback, so callers go on only on
     * false. Most other methods here report being offline with onCompleted(null) instead, so
     * callers must handle both forms.
     */
    private boolean callbackNoNetwork(QueryResultsCallback callback) {
        boolean bRet = false;
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted("NO_INTERNET_CONNECT");
            bRet = true;
        }
        return bRet;
    }

    /**
     * Variant with no callback, for requests whose result is not needed. When hasToken is false,
     * nothing is sent.
     */
    private void doRequestWithToken(HttpParam[] params) {
        if (hasToken()) {
            PostData pData = new PostData();
            pData.setContext(context);
            pData.setAuthToken(mAuthToken);
            pData.executeOnExecutor(fixedThreadPool, params);
        }
    }

    /**
     * Each call builds a fresh PostData carrying the token and callback. When hasToken is false
     * nothing is sent and the callback is never invoked, so a caller waiting on it gets no reply.
     */
    private void doRequestWithToken(HttpParam[] params, QueryResultsCallback callback) {
        if (hasToken()) {
            PostData pData = new PostData();
            pData.setContext(context);
            pData.setAuthToken(mAuthToken);
            pData.setCallbackFunction(callback);
            pData.executeOnExecutor(fixedThreadPool, params);
        }
    }

    /**
     * Used for the calls made before a token exists (login, sign-up, password and e-mail
     * requests), so no token is attached.
     */
    private void doRequest(HttpParam[] params, QueryResultsCallback callback) {
        PostData pData = new PostData();
        pData.setContext(context);
        pData.setCallbackFunction(callback);
        pData.executeOnExecutor(fixedThreadPool, params);
    }

    /**
     * Sends socialNetworkID along with the credentials. The public overload sends an external
     * token instead, under a different request code.
     */
    void login(AccountInfo accountInfo, QueryResultsCallback callback) {
        if (!callbackNoNetwork(callback)) {
            // For example, an ACCOUNT_MIO account sends loginType 1, and any other account type
            // sends 2.
            int loginType = (accountInfo.accountType == AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO)
                    ? LOGIN_TYPE_BY_EMAIL : LOGIN_TYPE_BY_FB;

            HttpParam[] params = HttpParam.generateParams(100);
            params[0].param.put("loginType", loginType);
            params[0].param.put("socialNetworkID", accountInfo.socialNetworkID);
            params[0].param.put("customerEmail", accountInfo.customEmail);
            params[0].param.put("customerPassword", accountInfo.password);
            params[0].param.put("country", accountInfo.country);

            params[0].param.put("firstname", accountInfo.firstname);
            params[0].param.put("lastname", accountInfo.lastname);

            doRequest(params, callback);
        }
    }

    public void login(AccountInfo accountInfo, String fbToken, QueryResultsCallback callback) {
        if (!callbackNoNetwork(callback)) {
            int loginType = (accountInfo.accountType == AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO)
                    ? LOGIN_TYPE_BY_EMAIL : LOGIN_TYPE_BY_FB;

            HttpParam[] params = HttpParam.generateParams(104);
            params[0].param.put("loginType", loginType);
            params[0].param.put("customerEmail", accountInfo.customEmail);
            params[0].param.put("customerPassword", accountInfo.password);
            params[0].param.put("country", accountInfo.country);

            params[0].param.put("firstname", accountInfo.firstname);
            params[0].param.put("lastname", accountInfo.lastname);

            params[0].param.put("token", fbToken);

            doRequest(params, callback);
        }
    }

    /**
     * Registers an e-mail account and writes the missing values into accountInfo itself, so the
     * caller's object keeps them afterwards. firstname and lastname must be non-null because
     * isEmpty is called on them.
     */
    void signUp(AccountInfo accountInfo, QueryResultsCallback callback) {
        if (!callbackNoNetwork(callback)) {
            int registerType = LOGIN_TYPE_BY_EMAIL;
            // The device locale supplies both the fallback country and the lang field.
            Locale current = context.getResources().getConfiguration().locale;

            if (accountInfo.country == null || accountInfo.country.isEmpty()) {
                String country = current.getCountry();
                // A two-letter locale country such as "DE" goes through CommonDefine's ISO 3166
                // alpha-2 to alpha-3 converter. A locale with no country gives "", which also has
                // fewer than three characters and so is passed to the converter as well.
                if (country.length() < 3) {
                    country = CommonDefine.iso2CountryCodeToIso3CountryCode(country);
                }
                accountInfo.country = country;
            }

            if (accountInfo.firstname.isEmpty()) {
                accountInfo.firstname = "firstname";
            }

            if (accountInfo.lastname.isEmpty()) {
                accountInfo.lastname = "lastname";
            }

            HttpParam[] params = HttpParam.generateParams(101);
            params[0].param.put("registerType", registerType);
            params[0].param.put("customerEmail", accountInfo.customEmail);
            params[0].param.put("customerPassword", accountInfo.password);
            params[0].param.put("country", accountInfo.country);
            params[0].param.put("firstname", accountInfo.firstname);
            params[0].param.put("lastname", accountInfo.lastname);
            // Locale.toString joins language and country with an underscore, for example "en_US".
            params[0].param.put("lang", current.toString());

            doRequest(params, callback);
        }
    }

    /**
     * When offline, this shows an alert dialog and never calls the callback, unlike the other
     * request methods.
     */
    public void reSendActivationMail(String emailAddress, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            CommonDefine.ShowAlertDialog(context, "",
                    context.getResources().getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
        } else {
            String lang = context.getResources().getConfiguration().locale.toString();

            HttpParam[] params = HttpParam.generateParams(105);
            params[0].param.put("customerEmail", emailAddress);
            params[0].param.put("lang", lang);
            doRequest(params, callback);
        }
    }

    /**
     * Reports null to the callback when offline. No token is attached.
     */
    void resetPassword(String emailAddress, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            String lang = context.getResources().getConfiguration().locale.toString();

            HttpParam[] params = HttpParam.generateParams(102);
            params[0].param.put("customerEmail", emailAddress);
            params[0].param.put("lang", lang);
            doRequest(params, callback);
        }
    }

    void checkEmailExist(String emailAddress, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(103);
            params[0].param.put("customerEmail", emailAddress);
            doRequest(params, callback);
        }
    }

    /**
     * Only the token and the request code are sent.
     */
    public void getUserInformation(QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1000);
            doRequestWithToken(params, callback);
        }
    }

    /**
     * True only for an existing regular file in directory. A null directory, a null or empty name,
     * or a directory with that name all give false.
     */
    private boolean isFileExist(String directory, String fileName) {
        File file;
        boolean bRet = false;
        if (directory != null && fileName != null && !fileName.isEmpty()) {
            file = new File(directory, fileName);
            if (file.exists() && file.isFile()) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Same check, with the name resolved against the data root. Used for files stored directly
     * there, such as the weight and goal files.
     */
    private boolean isFileExist(String fileName) {
        File file;
        boolean bRet = false;
        if (fileName != null && !fileName.isEmpty()) {
            file = new File(CommonDefine.getDataFileRootPath(), fileName);
            if (file.exists() && file.isFile()) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Nothing is sent, and the callback is not called, unless the profile file exists. The photo
     * is optional and is attached only if it exists under the data root.
     */
    public void updateUserInformation(final String profileFileName, final String photoName, QueryResultsCallback callback) {
        if (!callbackNoNetwork(callback)) {
            HttpParam[] params = HttpParam.generateParams(1001);

            // The sync passes the settings row's stored path, which SettingManager stores in full.
            String fileName = CommonDefine.getDataFileRelativePath(profileFileName);
            if (isFileExist(fileName)) {
                long updateTime = dbManager.getFitFileUpdateTime(profileFileName);
                // The database stores the update time in seconds; Date wants milliseconds, so for
                // example 1,500 becomes 1,500,000 ms.
                Date time = new Date(updateTime * 1000);
                String modifiedTime = CommonDefine.getDateString(time);

                String path = CommonDefine.getDataFileRootPath() + fileName;
                params[0].param.put("userProfileFile", path);
                params[0].param.put("updated", modifiedTime);

                if (isFileExist(photoName)) {
                    params[0].param.put("userPhotoFile", photoName);
                }

                doRequestWithToken(params, callback);
            }
        }
    }

    /**
     * When sku is null or empty, nothing is sent and, unlike the offline case, the callback is not
     * called.
     */
    void getFirmwareUpdateData(final String sku, final String mcu_version, final String gps_version,
                               final String ble_version, final String ohr_version, String uuid, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else if ( sku != null && !sku.isEmpty() ){
            // The four component versions travel as one JSON string. org.json's put with a null
            // value removes the key, so a null version is simply left out.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("MCU", mcu_version);
                jsonObject.put("BLE", ble_version);
                jsonObject.put("GPS", gps_version);
                jsonObject.put("OHR", ohr_version);

            } catch (JSONException e) {
                // If put fails, the request still goes out with whatever keys were added before
                // the exception.
                e.printStackTrace();
            }

            HttpParam[] params = HttpParam.generateParams(1032);
            params[0].param.put("sku", sku);
            params[0].param.put("versions", jsonObject.toString());
            params[0].param.put("uuid", uuid);

            doRequestWithToken(params, callback);
        }
    }

    /**
     * Gives no callback, so the result is ignored. The token is loaded here too, and
     * doRequestWithToken checks it again through hasToken.
     */
    public void sendFirmwareUpdateEmail(final String email, String sku, String uuid) {
        if (CommonDefine.isNetworkAvailable(context)) {
            if (mAuthToken.isEmpty()) {
                mAuthToken = dbManager.getUserMioToken();
            }

            HttpParam[] params = HttpParam.generateParams(1034);
            params[0].param.put("sku", sku);
            params[0].param.put("uuid", uuid);

            String lang = context.getResources().getConfiguration().locale.toString();
            params[0].param.put("lang", lang);

            // The e-mail is optional; a null or empty value omits the field.
            if (email != null && !email.isEmpty()) {
                params[0].param.put("email", email);
            }

            doRequestWithToken(params);
        }
    }

    /**
     * Each listed FileType maps to its own request code, for example WORKOUT sends 1026. Any type
     * without a case, including ones added later, falls to the default code 1007.
     */
    void getFitFiles(FileType fileType, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            int type;
            switch (fileType) {
                case GOALS:
                    type = 1011;
                    break;
                case WEIGHT:
                    type = 1010;
                    break;
                case DEVICE:
                    type = 1009;
                    break;
                case SETTINGS:
                    type = 1008;
                    break;
                case WORKOUT:
                    type = 1026;
                    break;
                default:
                    type = 1007;
                    break;
            }
            HttpParam[] params = HttpParam.generateParams(type);
            doRequestWithToken(params, callback);
        }
    }

    void getFitFilesLatest(QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1012);
            doRequestWithToken(params, callback);
        }
    }

    /**
     * Returns true once the upload is handed to doRequestWithToken, which needs network access and
     * the file in the ACT folder. The result does not show that a token was present or that the
     * upload succeeded.
     */
    public boolean uploadOneActivity(String fileName, QueryResultsCallback callback) {
        boolean bRet = false;
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            long updateTime = dbManager.getFitFileUpdateTime(fileName);
            Date time = new Date(updateTime * 1000);
            // Activity files live in the ACT subfolder of the data root, and the full path goes
            // into the activity field.
            String directory = CommonDefine.getDataFileRootPath() + "ACT" + File.separator;
            if (isFileExist(directory, fileName)) {
                HttpParam[] params = HttpParam.generateParams(1002);
                params[0].param.put("activity", directory + fileName);
                params[0].param.put("updated", CommonDefine.getDateString(time));
                doRequestWithToken(params, callback);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Follows the pattern of uploadOneActivity, using the ACS folder and returning nothing. A
     * missing file sends nothing and calls no callback.
     */
    public void uploadAnActivitySummary(String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            long updateTime = dbManager.getFitFileUpdateTime(fileName);
            Date time = new Date(updateTime * 1000);
            String directory = CommonDefine.getDataFileRootPath() + "ACS" + File.separator;
            if (isFileExist(directory, fileName)) {
                HttpParam[] params = HttpParam.generateParams(1003);
                params[0].param.put("summary", directory + fileName);
                params[0].param.put("updated", CommonDefine.getDateString(time));
                doRequestWithToken(params, callback);
            }
        }
    }

    /**
     * All monitor files go in one field: the MON folder path followed by each name with a comma
     * before it. For example, {"a","b"} gives root + "MON/,a,b", and an empty array gives root +
     * "MON/" alone.
     */
    public void uploadMonitorFiles(String[] fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            String allFileName = "";
            for(String name: fileName) {
                allFileName += ("," + name);
            }

            HttpParam[] params = HttpParam.generateParams(1005);
            params[0].param.put("monitor[]", CommonDefine.getDataFileRootPath() + "MON/"+ allFileName);
            doRequestWithToken(params, callback);
        }
    }

    /**
     * The request goes out even when the file is missing, carrying only activity_id. The updated
     * field is added only when the database holds a positive time.
     */
    public void replaceActivity(long activityId, String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1004);
            params[0].param.put("activity_id", activityId);
            String directory = CommonDefine.getDataFileRootPath() + "ACT" + File.separator;
            if (isFileExist(directory, fileName)) {
                params[0].param.put("activity", directory + fileName);
                long updateTime = dbManager.getFitFileUpdateTime(fileName);
                if (updateTime > 0) {
                    Date time = new Date(updateTime * 1000);
                    params[0].param.put("updated", CommonDefine.getDateString(time));
                }
            }

            doRequestWithToken(params, callback);
        }
    }

    void getStatistic(StatisticsType dashboardType, TimePeriodType timeType, Date startTime, QueryResultsCallback callback) {
        if (!callbackNoNetwork(callback)) {
            String categoryStr;
            // Any StatisticsType without a case is sent as "running", the same as
            // STATISTICS_RUNNING.
            switch (dashboardType) {
                case STATISTICS_RUNNING:
                    categoryStr = "running";
                    break;
                case STATISTICS_FITNESS:
                    categoryStr = "fitness";
                    break;
                case STATISTICS_SLEEP:
                    categoryStr = "sleep";
                    break;
                case STATISTICS_WEIGHT:
                    categoryStr = "weight";
                    break;
                case STATISTICS_VO2_MAX:
                    categoryStr = "vo2";
                    break;
                default:
                    categoryStr = "running";
                    break;
            }

            HttpParam[] params = HttpParam.generateParams(1013);
            params[0].param.put("category", categoryStr);
            params[0].param.put("type", timeType.toString());
            // Only the calendar date of startTime is sent, so its time of day has no effect.
            String startTimeString = CommonDefine.getDateStringByFormate(startTime, "yyyy-MM-dd");
            params[0].param.put("date", startTimeString);

            doRequestWithToken(params, callback);
        }
    }

    public void uploadSleep(String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            // The request is sent even when the file is missing, then without the sleep and
            // updated fields.
            HttpParam[] params = HttpParam.generateParams(1014);

            long updateTime = dbManager.getFitFileUpdateTime(fileName);
            Date time = new Date(updateTime * 1000);
            String directory = CommonDefine.getDataFileRootPath() + "SLP" + File.separator;
            if (isFileExist(directory, fileName)) {
                params[0].param.put("sleep", directory + fileName);
                // This puts a formatted date string into the map, as the other uploads do.
                params[0].param.put("updated", CommonDefine.getDateString(time));
            }

            doRequestWithToken(params, callback);
        }
    }

    /**
     * A non-null date takes precedence over year and week. The rank is always sent, including 0 or
     * negative values.
     */
    void getLeaderBoardInfoByRank(LeaderboardType type, int rank, Date date, int year, int week, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1031);
            params[0].param.put("type", type.toString());

            boolean bDate = true;
            if(date != null) {
                String formattedDate = CommonDefine.getDateStringByFormate(date, "yyyy-MM-dd");
                params[0].param.put("date", formattedDate);
            } else {
                bDate = false;
            }

            // year/week are only used when no explicit date is given
            if(!bDate && year > 0 && week > 0) {
                params[0].param.put("year", year);
                params[0].param.put("week", week);
            }

            params[0].param.put("rank", rank);
            doRequestWithToken(params, callback);
        }
    }

    /**
     * Uses the same date, year and week rules as getLeaderBoardInfoByRank. The page field is sent
     * only when startIndex is positive, so 0 omits it.
     */
    void getLeaderBoardInfoByPage(LeaderboardType type, int startIndex, Date date, int year, int week, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1015);
            params[0].param.put("type", type.toString());

            boolean bDate = true;
            if(date != null) {
                String strData = CommonDefine.getDateStringByFormate(date, "yyyy-MM-dd");
                params[0].param.put("date", strData);
            } else {
                bDate = false;
            }

            if(!bDate && year > 0 && week > 0) {
                params[0].param.put("year", year);
                params[0].param.put("week", week);
            }

            if(startIndex > 0) {
                params[0].param.put("page", startIndex);
            }

            doRequestWithToken(params, callback);
        }
    }

    /**
     * A null queryDate sends the request without year and month.
     */
    void getCalendarData(Date queryDate, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1016);
            if(queryDate != null) {
                // Calendar.getInstance uses the default time zone, so year and month come from
                // local time.
                Calendar cal = Calendar.getInstance();
                cal.setTime(queryDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based. A March date gives 2, which becomes 3 and is sent
                // as "03" after padding to two digits.
                month += 1;

                // The year is zero-padded to four digits, so 987 would become "0987".
                params[0].param.put("year", String.format(Locale.getDefault(), "%04d", year));
                params[0].param.put("month", String.format(Locale.getDefault(), "%02d", month));
            }

            doRequestWithToken(params, callback);
        }
    }

    /**
     * Weight files sit directly in the data root. Nothing is sent, and the callback is not called,
     * if the file is missing.
     */
    public void uploadWeight(String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            if (isFileExist(fileName)) {
                long updateTime = dbManager.getFitFileUpdateTime(fileName);
                Date time = new Date(updateTime * 1000);
                String directory = CommonDefine.getDataFileRootPath();
                String fullFileName = directory + fileName;
                HttpParam[] params = HttpParam.generateParams(1017);
                params[0].param.put("weight", fullFileName);
                params[0].param.put("updated", CommonDefine.getDateString(time));
                doRequestWithToken(params, callback);
            }
        }
    }

    /**
     * Workout files live in the WRK folder. Nothing is sent, and the callback is not called, if
     * the file is missing.
     */
    public void uploadWorkout(String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            String directory = CommonDefine.getDataFileRootPath() + "WRK" + File.separator;
            if (isFileExist(directory, fileName)) {
                long updateTime = dbManager.getFitFileUpdateTime(fileName);
                Date time = new Date(updateTime * 1000);

                HttpParam[] params = HttpParam.generateParams(1018);
                params[0].param.put("workout", directory + fileName);
                params[0].param.put("updated", CommonDefine.getDateString(time));
                doRequestWithToken(params, callback);
            }
        }
    }

    /**
     * Has no callback. When offline or without a token, nothing happens and the caller is not
     * told.
     */
    void deleteWorkout(long workoutId) {
        if (CommonDefine.isNetworkAvailable(context)) {
            HttpParam[] params = HttpParam.generateParams(1019);
            params[0].param.put("workout_id", workoutId);
            doRequestWithToken(params);
        }
    }

    void getWorkoutTemplates(QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1022);
            params[0].param.put("type", "all");
            doRequestWithToken(params, callback);
        }
    }

    /**
     * The folder comes from getFitFileFullPathByType for the workout type. If the file is missing,
     * the request still goes out with only workout_id.
     */
    public void replaceWorkout(long workoutId, String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1023);
            params[0].param.put("workout_id", workoutId);
            long updateTime = dbManager.getFitFileUpdateTime(fileName);
            Date time = new Date(updateTime * 1000);
            String fullPath = CommonDefine.getFitFileFullPathByType( FileType.WORKOUT.getValue() ) + fileName;
            File file = new File(fullPath);
            // Accepts any existing entry that is not a directory, where isFileExist also requires
            // isFile.
            if (file.exists() && !file.isDirectory()) {
                params[0].param.put("workout", fullPath);
                if (updateTime > 0) {
                    params[0].param.put("updated", CommonDefine.getDateString(time));
                }
            }

            doRequestWithToken(params, callback);
        }
    }

    /**
     * If the file is missing, the request still goes out with only weight_id.
     */
    public void replaceWeight(long weightId, String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1025);
            params[0].param.put("weight_id", weightId);
            if (isFileExist(fileName)) {
                String fullPath = CommonDefine.getDataFileRootPath() + fileName;
                params[0].param.put("weight", fullPath);
                // Here the update time is looked up by the full path rather than by the bare file
                // name.
                long updateTime = dbManager.getFitFileUpdateTime(fullPath);
                if (updateTime > 0) {
                    Date time = new Date(updateTime * 1000);
                    params[0].param.put("updated", CommonDefine.getDateString(time));
                }
            }

            doRequestWithToken(params, callback);
        }
    }

    /**
     * Same flow as replaceWeight, with goal_id and goal fields and its own request code.
     */
    public void replaceGoal(long goalId, String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1024);
            params[0].param.put("goal_id", goalId);
            if (isFileExist(fileName)) {
                String fullPath = CommonDefine.getDataFileRootPath() + fileName;
                params[0].param.put("goal", fullPath);
                long updateTime = dbManager.getFitFileUpdateTime(fullPath);
                if (updateTime > 0) {
                    Date time = new Date(updateTime * 1000);
                    params[0].param.put("updated", CommonDefine.getDateString(time));
                }
            }

            doRequestWithToken(params, callback);
        }
    }

    /**
     * Goal files sit directly in the data root. Nothing is sent, and the callback is not called,
     * if the file is missing.
     */
    public void uploadGoal(String fileName, QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1020);
            if (isFileExist(fileName)) {
                long updateTime = dbManager.getFitFileUpdateTime(fileName);
                Date time = new Date(updateTime * 1000);
                String directory = CommonDefine.getDataFileRootPath();

                String fullFileName = directory + fileName;
                params[0].param.put("goal", fullFileName);
                params[0].param.put("updated", CommonDefine.getDateString(time));
                doRequestWithToken(params, callback);
            }
        }
    }

    /**
     * Only the token and the request code are sent.
     */
    void getEPOData(QueryResultsCallback callback) {
        if (!CommonDefine.isNetworkAvailable(context)) {
            callback.onCompleted(null);
        } else {
            HttpParam[] params = HttpParam.generateParams(1030);
            doRequestWithToken(params, callback);
        }
    }

    /**
     * When offline, the callback is not called at all. The sync info is sent unchanged as a single
     * jsonString field.
     */
    void postSyncLogInfo(String deviceSyncInfo, QueryResultsCallback callback) {
        if (CommonDefine.isNetworkAvailable(context)) {
            HttpParam[] params = HttpParam.generateParams(1035);
            params[0].param.put("jsonString", deviceSyncInfo);
            doRequestWithToken(params, callback);
        }
    }
}
