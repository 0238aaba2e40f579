/*
 * Runs one call to the app's backend on an AsyncTask worker thread and delivers the parsed outcome
 * back on the main thread. doInBackground takes the first HttpParam and uses its request code to
 * pick an endpoint and verb. Where an endpoint needs them, it moves entries of the parameter map
 * into URL path segments, sends the request through HttpUtils, and folds the JSON reply into an
 * HttpReturn. onPostExecute hands that result to the QueryResultsCallback for the codes it lists,
 * and otherwise sends a broadcast carrying a Bundle. setContext must run before execute because
 * the host, client key and every path come from string resources; setAuthToken and
 * setCallbackFunction also belong before execute.
 */
package com.quanotra.mih.Models.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request, since an AsyncTask can be executed only once. The context,
 * token and callback set on it are read by both the worker step and the main-thread step.
 */
public class PostData extends AsyncTask<HttpParam, Void, HttpReturn> {

	/**
	 * Account-flow request codes; doInBackground sends each of them with an empty auth string
	 * instead of the stored bearer token.
	 */
	public static final int _POST_TYPE_UNKNOWN      = 0;
	public static final int _POST_TYPE_LOGIN         = 100;
	public static final int _POST_TYPE_SIGNUP       = 101;
	public static final int _POST_TYPE_RESET_PWD    = 102;
	public static final int _POST_TYPE_CHECK_EMAIL_EXIST = 103;
    public static final int _POST_TYPE_LOGIN_FB     = 104;
	public static final int _POST_TYPE_RESEND_ACTIVATIONEMAIL = 105;

	/**
	 * Server request codes, chosen through HttpParam.requestType and echoed back in
	 * HttpReturn.requestType and the SECTION_HTTP_POST_TYPE bundle entry so listeners can tell
	 * replies apart. The values are not in order, so a new code must be checked against every
	 * existing value.
	 */
	public  static final int REQUEST_TYPE_GET_APPLICATION_SETTING_XML   = 1033;
	public static final int REQUEST_TYPE_SYNC_LOG                       = 1035;
	public static final int REQUEST_TYPE_REPLACE_WORKOUT					              = 1023;
	public static final int REQUEST_TYPE_REPLACE_GOAL					              = 1024;
	public static final int REQUEST_TYPE_REPLACE_WEIGHT					                  = 1025;
	public static final int REQUEST_TYPE_GET_WORKOUT_TEMPLATES                          = 1022;
	public static final int REQUEST_TYPE_LEADERBOARD_FROM_RANK			            = 1031;
	public static final int REQUEST_TYPE_GET_USER_INFORMATION                           = 1000;
	public static final int REQUEST_TYPE_GET_EPO_DATA                       						  = 1030;
	public static final int REQUEST_TYPE_STATISTIC                                      = 1013;
	public static final int REQUEST_TYPE_LEADERBOARD                                        = 1015;
	public static final int REQUEST_TYPE_UPDATE_USER_INFORMATION		                    = 1001;
	public static final int REQUEST_TYPE_REPLACE_ACTIVITY					                = 1004;
	public static final int REQUEST_TYPE_FIT_FILES_DEVICE				                    = 1009;
	public static final int REQUEST_TYPE_FIT_FILES_SETTING				                    = 1008;
	public static final int REQUEST_TYPE_FIT_FILES_WEIGHT				                    = 1010;
	public static final int REQUEST_TYPE_FIT_FILES_GOAL					                    = 1011;
	public static final int REQUEST_TYPE_DELETE_WORKOUT				                 	    = 1019;
	public static final int REQUEST_TYPE_UPLOAD_GOAL					                    = 1020;
	public static final int REQUEST_TYPE_UPLOAD_WEIGHT					                    = 1017;
	public static final int REQUEST_TYPE_UPLOAD_SLEEP					                    = 1014;
	public static final int REQUEST_TYPE_UPLOAD_MONITOR_FILES		                        = 1005;
	public static final int REQUEST_TYPE_GET_FIRMWARE_UPDATE_DATA     		                    = 1032;
	public static final int REQUEST_TYPE_SEND_FIRMWARE_UPDATE_LINK_EMAIL     		        = 1034;
	public static final int REQUEST_TYPE_CALENDAR                                   = 1016;
	public static final int REQUEST_TYPE_FIT_FILES_LATEST				                    = 1012;
	public static final int REQUEST_TYPE_FIT_FILES_ALL					                    = 1007;
	public static final int REQUEST_TYPE_UPLOAD_AN_ACTIVITY_SUMMARY		                = 1003;
	public static final int REQUEST_TYPE_UPLOAD_AN_ACTIVITY				                = 1002;
	public static final int REQUEST_TYPE_UPLOAD_WORKOUT					                    = 1018;
	public static final int REQUEST_TYPE_UPDATE_ACTIVITY_TITLE			                    = 1021;
	public static final int REQUEST_TYPE_FIT_FILES_WORKOUT				                    = 1026;
	public static final int REQUEST_TYPE_CHECK_ACTIVITY_PROCESS_STATE 	                    = 1006;
	
	/**
	 * Keys read from the server's JSON reply: result sets the success flag, message holds the
	 * payload on success, and action_code becomes the return string on failure.
	 */
	public static final String TAG_JSON_RESULT = "result";
	public static final String TAG_JSON_MESSAGE = "message";
	public static final String TAG_JSON_ERRORCODE = "action_code";
	public static final String TAG_JSON_ERRORMSG = "action_message";
	/**
	 * Bundle keys for the BC_HTTP_POST_FEEDBACK broadcast sent from onPostExecute.
	 */
	public static final String SECTION_HTTP_POST_RESULT    = "SECTION_HTTP_POST_RESULT";
	public static final String SECTION_HTTP_POST_DATA      = "SECTION_HTTP_POST_DATA";
	public static final String SECTION_HTTP_POST_TYPE      = "SECTION_HTTP_POST_TYPE";                             //request type(define),onPostExecute step return
	public static final String SECTION_HTTP_UPLOAD_PERCENT= "SECTION_HTTP_UPLOAD_PERCENT";

	/**
	 * Parameter keys the leaderboard cases pull out of the map; type, date, year, week and rank
	 * become path segments, and only page is forwarded as a query parameter.
	 */
	public static final String LEADERBOARD_QUERY_TYPE   = "type";
	public static final String LEADERBOARD_QUERY_DATE = "date";
	public static final String LEADERBOARD_QUERY_YEAR = "year";
    public static final String LEADERBOARD_QUERY_WEEK = "week";
    public static final String LEADERBOARD_QUERY_RANK = "rank";
    public static final String LEADERBOARD_QUERY_PAGE = "page";
    /**
     * Divisor that turns a caller's record offset into a one-based page number. For example, an
     * offset of 45 gives 45 / 30 = 1, sent as page 2; any offset from 0 to 29 gives page 1.
     */
    public static final int LEADERBOARD_QUERY_RECORDCOUNT_PER_PAGE = 30;

	/**
	 * Parameter keys for the statistic case; latest and date both write the same start segment, so
	 * when both are present whichever the map yields last wins.
	 */
	public static final String STATISTIC_QUERY_TYPE = "type";
	public static final String STATISTIC_QUERY_START_DATE = "date";
	public static final String STATISTIC_QUERY_CATEGORY = "category";
	public static final String STATISTIC_QUERY_LATEST   = "latest";

	/**
	 * doInBackground dereferences this without a null check, so it must be set before execute;
	 * onPostExecute skips all delivery when it is null.
	 */
	private Context mContext;
	/**
	 * Authorization value passed to HttpUtils for token-protected endpoints; it stays empty until
	 * setAuthToken runs, so such calls go out with an empty auth string until then.
	 */
	private String mNeedAuthStr = "";

	/**
	 * When this is null, every result goes out as a broadcast instead.
	 */
	private QueryResultsCallback mCallback = null;

	/**
	 * Supplies the host, client key and endpoint paths, and is the context the broadcast is sent
	 * through.
	 */
	public void setContext(Context c) {
		mContext = c;
	}

	/**
	 * Adds the Bearer scheme prefix, so callers pass the bare token; calling it again replaces the
	 * previous value.
	 */
	public void setAuthToken(String strToken) {
		mNeedAuthStr = "Bearer " + strToken;
	}

	/**
	 * Only results whose codes are listed in onPostExecute reach this callback.
	 */
	public void setCallbackFunction(QueryResultsCallback cb) {
		mCallback = cb;
	}

	/**
	 * Only the first HttpParam is used; with none, the initial HttpReturn comes back untouched.
	 * Each case builds the URL as host plus a resource path and calls executeGet or executePost,
	 * then one shared block reads HttpUtils.getResult and parses it. IOException and JSONException
	 * are caught and printed, so a failure reaches onPostExecute as a partly filled HttpReturn
	 * rather than as an exception.
	 */
	@Override
	protected HttpReturn doInBackground(HttpParam... httpCmd) {
		HttpReturn httpReturn = new HttpReturn(0, false, "");
		if (httpCmd.length > 0) {
			Map<Object, Object> param = httpCmd[0].param;
			// requestType is copied before any request, so the default early return and the error
			// paths still report which call they answer.
			httpReturn.requestType = httpCmd[0].requestType;

			HttpUtils httpUrl = new HttpUtils();
			try {
				// Host and client key are read from resources on every run; a null mContext makes
				// this line throw a NullPointerException, which the catch below does not cover.
				String strApphost = mContext.getString(R.string.Hostname);
				httpUrl.setClientKey(mContext.getString(R.string.ClientKey));
				// Maps request code to endpoint. Account and small form calls use DATA posts;
				// uploads, user-information updates and replacements use FILE posts; only the sync
				// log uses a JSON post; reads use GET.
				switch (httpReturn.requestType) {
					case _POST_TYPE_LOGIN:
					case _POST_TYPE_LOGIN_FB:
						// Plain and Facebook login share one auth path and differ only in the map
						// the caller supplies.
						httpUrl.executePost(strApphost + mContext.getString(R.string.Auth), param, "", HttpUtils.PostType.DATA);
						break;
					case _POST_TYPE_SIGNUP:
						httpUrl.executePost(strApphost + mContext.getString(R.string.SignUp), param, "", HttpUtils.PostType.DATA);
						break;
					case _POST_TYPE_RESET_PWD:
						httpUrl.executePost(strApphost + mContext.getString(R.string.ResetPwd), param, "", HttpUtils.PostType.DATA);
						break;
					case _POST_TYPE_CHECK_EMAIL_EXIST:
						httpUrl.executePost(strApphost + mContext.getString(R.string.CheckEmailAddress), param, "",HttpUtils.PostType.DATA);
						break;
					case _POST_TYPE_RESEND_ACTIVATIONEMAIL:
						httpUrl.executePost(strApphost + mContext.getString(R.string.ResendActivationMail), param, "", HttpUtils.PostType.DATA);
						break;
					case REQUEST_TYPE_GET_USER_INFORMATION:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.GetUserInformation), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_UPDATE_USER_INFORMATION:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UpdateUserinformation), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					case REQUEST_TYPE_UPLOAD_AN_ACTIVITY:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadAnActivity), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					case REQUEST_TYPE_UPLOAD_MONITOR_FILES:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadMonitorFiles), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					case REQUEST_TYPE_GET_APPLICATION_SETTING_XML:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.GetApplicationSettingXML), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_FIT_FILES_SETTING:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesSetting), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_UPLOAD_WEIGHT:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadWeight), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					case REQUEST_TYPE_FIT_FILES_WEIGHT:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesWeight), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_UPLOAD_WORKOUT:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadWorkout), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					case REQUEST_TYPE_FIT_FILES_WORKOUT:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesWorkout), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_UPLOAD_GOAL:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadGoal), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					case REQUEST_TYPE_FIT_FILES_GOAL:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesGoal), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_FIT_FILES_DEVICE:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesDevice), param, mNeedAuthStr);
						break;
					// Sent as a GET to the DeleteWorkout path with the workout_id value appended;
					// every other entry is dropped and an empty map goes out. With no workout_id,
					// the path ends at the bare resource prefix.
					case REQUEST_TYPE_DELETE_WORKOUT:
						String workout_id = "";
						Map<Object, Object> deleteWorkoutParam  = new HashMap<>();
						if (param != null) {
							// Keys and values are paired by advancing iterators over keySet and
							// values in step, which relies on the map yielding both views in the
							// same entry order. Entries with a null key or value are skipped, and
							// the same walk repeats in each path-building case below.
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("workout_id")) {
										workout_id = value_str;
									}
								}
							}
						}
						String attachPath2 = mContext.getString(R.string.DeleteWorkout) + workout_id;
						httpUrl.executeGet(strApphost + attachPath2, deleteWorkoutParam, mNeedAuthStr);
						break;
					case REQUEST_TYPE_FIT_FILES_LATEST:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesLatest), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_FIT_FILES_ALL:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.FitFilesAll), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_UPLOAD_AN_ACTIVITY_SUMMARY:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadAnActivitySummary), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					// The activity_id entry becomes the last path segment and is left out of the
					// body; all other non-null entries are posted as a FILE request. For example,
					// activity_id 57 plus a title entry posts only the title to ReplaceActivity +
					// "57".
					case REQUEST_TYPE_REPLACE_ACTIVITY:
						String replace_id = "";
						Map<Object, Object> replaceParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("activity_id")) {
										replace_id = value_str;
									} else {
										replaceParam.put(okey, ovalue);
									}
								}
							}
						}
						String attachPath = mContext.getString(R.string.ReplaceActivity) + replace_id;
						httpUrl.executePost(strApphost + attachPath, replaceParam, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					// Same split as the activity replace, keyed on weight_id instead.
					case REQUEST_TYPE_REPLACE_WEIGHT:
						String replace_weight_id = "";
						Map<Object, Object> replaceWeightParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("weight_id")) {
										replace_weight_id = value_str;
									} else {
										replaceWeightParam.put(okey, ovalue);
									}
								}
							}
						}
						String attachPath3 = mContext.getString(R.string.ReplaceWeight) + replace_weight_id;
						httpUrl.executePost(strApphost + attachPath3, replaceWeightParam, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					// Same split as the activity replace, keyed on goal_id instead.
					case REQUEST_TYPE_REPLACE_GOAL:
						String replace_goal_id = "";
						Map<Object, Object> replaceGoalParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("goal_id")) {
										replace_goal_id = value_str;
									} else {
										replaceGoalParam.put(okey, ovalue);
									}
								}
							}
						}
						String attachPath4 = mContext.getString(R.string.ReplaceGoal) + replace_goal_id;
						httpUrl.executePost(strApphost + attachPath4, replaceGoalParam, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					// Same split as the activity replace, keyed on workout_id instead.
					case REQUEST_TYPE_REPLACE_WORKOUT:
						String replace_workout_id = "";
						Map<Object, Object> replaceWorkoutParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("workout_id")) {
										replace_workout_id = value_str;
									} else {
										replaceWorkoutParam.put(okey, ovalue);
									}
								}
							}
						}
						String attachPath5 = mContext.getString(R.string.ReplaceWorkout) + replace_workout_id;
						httpUrl.executePost(strApphost + attachPath5, replaceWorkoutParam, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					// Only the type entry is used, and it is appended to the path with no
					// separator between it and the GetWorkoutTemplates resource; all other entries
					// are dropped and an empty map goes out.
					case REQUEST_TYPE_GET_WORKOUT_TEMPLATES:
						String twinly_type = "";
						Map<Object, Object> getWorkoutTwinlyParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("type")) {
										twinly_type = value_str;
									}
								}
							}
						}
						String attachPath6 = mContext.getString(R.string.GetWorkoutTemplates) + twinly_type;
						httpUrl.executeGet(strApphost + attachPath6, getWorkoutTwinlyParam, mNeedAuthStr);
						break;

					// Builds UpdateActivityTitle + id + "/title" and posts the remaining entries
					// as form DATA. For example, activity_id 57 gives a path ending in "57/title".
					case REQUEST_TYPE_UPDATE_ACTIVITY_TITLE:
						String activity_id = "";
						Map<Object, Object> updateActivityTitleParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("activity_id")) {
										activity_id = value_str;
									} else {
										updateActivityTitleParam.put(okey, ovalue);
									}
								}
							}
						}
						String attachPath7 = mContext.getString(R.string.UpdateActivityTitle) + activity_id + "/title";
						httpUrl.executePost(strApphost + attachPath7, updateActivityTitleParam, mNeedAuthStr, HttpUtils.PostType.DATA);
						break;

					// Year and month become path segments, year first, and the query map is always
					// empty. A missing value leaves an empty segment; for example, a year with no
					// month gives a path ending in the year followed by a lone slash.
					case REQUEST_TYPE_CALENDAR:

						String year = "";
						String month = "";
						Map<Object, Object> calendarParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();

							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if (key_str.equals("year")) {
										year = value_str;
									} else if (key_str.equals("month")) {
										month = value_str;
									}
								}
							}
						}

						String path = mContext.getString(R.string.GetCalendar) + year + "/" + month;

						httpUrl.executeGet(strApphost + path, calendarParam, mNeedAuthStr);

						break;
					// The braces give this case its own scope, so the from-rank case below can
					// reuse the same local names.
					case REQUEST_TYPE_LEADERBOARD:
					{
						String lType = "";
						String lDate = "";
						int lYear = 0;
						int lWeek = 0;

						Map<Object, Object> leaderboardParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();
							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if(okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if(key_str.equals(LEADERBOARD_QUERY_TYPE)) {
										lType = value_str;
									} else if(key_str.equals(LEADERBOARD_QUERY_DATE)) {
										lDate = value_str;
									} else if(key_str.equals(LEADERBOARD_QUERY_YEAR)) {
                                        // Year, week and page values must be decimal integers;
                                        // otherwise Integer.valueOf throws NumberFormatException,
                                        // which the catch below does not cover.
                                        lYear = Integer.valueOf(value_str).intValue();
									} else if(key_str.equals(LEADERBOARD_QUERY_WEEK)) {
                                        lWeek = Integer.valueOf(value_str).intValue();
									} else if(key_str.equals(LEADERBOARD_QUERY_PAGE)) {
                                        // The caller's page value is a record offset, not a page
                                        // number. It is converted to a one-based page and is the
                                        // only entry forwarded as a query parameter.
                                        int pageNum = Integer.valueOf(value_str).intValue() / LEADERBOARD_QUERY_RECORDCOUNT_PER_PAGE;
                                        leaderboardParam.put(LEADERBOARD_QUERY_PAGE, pageNum + 1);
									}
								}
							}
						}
						// An absent or empty type defaults to steps.
						if(lType.equals("")) {
							lType = "steps";
						}
						// A date takes precedence; otherwise year and week are used together when
						// both are non-zero; otherwise only the type is used. For example, no
						// date, a non-zero year Y and week 12 give Leaderboard + "steps/Y/12",
						// while a week of 0 drops both year and week. File.separator is "/" on
						// Android.
						String leadPath = "";
						if (!lDate.equals("")) {
							leadPath = mContext.getString(R.string.Leaderboard) + lType + File.separator + lDate;
						} else if(lYear != 0 && lWeek != 0){
							leadPath = mContext.getString(R.string.Leaderboard) + lType + File.separator + String.valueOf(lYear) + File.separator + String.valueOf(lWeek);
						} else {
							leadPath = mContext.getString(R.string.Leaderboard) + lType;
						}

						httpUrl.executeGet(strApphost + leadPath, leaderboardParam, mNeedAuthStr);
						break;
					}
					// Builds Statistic + category + "/type" + "/start", omitting each segment
					// whose value is empty; no query parameters are sent.
					case REQUEST_TYPE_STATISTIC:
					{
						String sType = "";
						String sStartDate = "";
						String sCategory = "";
						Map<Object, Object> statisticParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();
							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if(okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if(key_str.equals(STATISTIC_QUERY_TYPE)) {
										sType = value_str;
									} else if(key_str.equals(STATISTIC_QUERY_START_DATE)) {
										sStartDate = value_str;
									} else if(key_str.equals(STATISTIC_QUERY_CATEGORY)) {
										sCategory = value_str;
									} else if (key_str.equals(STATISTIC_QUERY_LATEST)) {
                                        // latest shares the start segment with date, so a caller
                                        // passes one or the other.
                                        sStartDate = value_str;
                                    }
								}
							}
						}
						// For any type containing "yearly", only the first four characters of the
						// start value are kept, so that value must then be at least four
						// characters long.
						if(sType.contains("yearly"))
							sStartDate = sStartDate.substring(0,4);
						// For example, category c, type yearly and a start value beginning with
						// four digits give Statistic + "c/yearly/" + those four digits. The
						// category is appended with no leading slash.
						String sPath = mContext.getString(R.string.Statistic) + (sCategory.isEmpty()?"":sCategory) +
                                (sType.isEmpty()?"":"/"+sType) +
                                (sStartDate.isEmpty()?"":"/"+sStartDate);

						httpUrl.executeGet(strApphost + sPath, statisticParam, mNeedAuthStr);
						break;
					}
					case REQUEST_TYPE_UPLOAD_SLEEP:
						httpUrl.executePost(strApphost + mContext.getString(R.string.UploadSleep), param, mNeedAuthStr, HttpUtils.PostType.FILE);
						break;
					// Builds the same path as the leaderboard case, then appends "/from/" and the
					// rank. Rank defaults to 0, and no page or other query parameter is sent.
					case REQUEST_TYPE_LEADERBOARD_FROM_RANK:
					{
						String lType = "";
						String lDate = "";
						int lYear = 0;
						int lWeek = 0;
						int lrank = 0;

						Map<Object, Object> leaderboardParam = new HashMap<>();
						if (param != null) {
							Iterator<Object> keys = param.keySet().iterator();
							Iterator<Object> values = param.values().iterator();
							while (keys.hasNext() && values.hasNext()) {
								Object okey = keys.next();
								Object ovalue = values.next();
								if (okey != null && ovalue != null) {
									String key_str = okey.toString();
									String value_str = ovalue.toString();
									if(key_str.equals(LEADERBOARD_QUERY_TYPE)) {
										lType = value_str;
									} else if(key_str.equals(LEADERBOARD_QUERY_DATE)) {
										lDate = value_str;
									} else if(key_str.equals(LEADERBOARD_QUERY_YEAR)) {
										lYear = Integer.valueOf(value_str).intValue();
									} else if(key_str.equals(LEADERBOARD_QUERY_WEEK)) {
										lWeek = Integer.valueOf(value_str).intValue();
									} else if(key_str.equals(LEADERBOARD_QUERY_RANK)) {
                                        lrank = Integer.valueOf(value_str).intValue();
                                    }
								}
							}
						}
						if(lType.equals("")) {
							lType = "steps";
						}
						String leadPath = "";
						if (!lDate.equals("")) {
							leadPath = mContext.getString(R.string.Leaderboard) + lType + File.separator + lDate;
						} else if(lYear != 0 && lWeek != 0){
							leadPath = mContext.getString(R.string.Leaderboard) + lType + File.separator + String.valueOf(lYear) + File.separator + String.valueOf(lWeek);
						} else {
							leadPath = mContext.getString(R.string.Leaderboard) + lType;
						}
						// For example, type steps with no date and rank 30 ends the path with
						// "steps/from/30".
						leadPath = leadPath+"/from/" + String.valueOf(lrank);
						httpUrl.executeGet(strApphost + leadPath, leaderboardParam, mNeedAuthStr);
						break;
					}
					case REQUEST_TYPE_GET_EPO_DATA:
						httpUrl.executeGet(strApphost + mContext.getString(R.string.GetEPOData), param, mNeedAuthStr);
						break;
					case REQUEST_TYPE_GET_FIRMWARE_UPDATE_DATA:
						httpUrl.executePost(strApphost + mContext.getString(R.string.GetFirmwareUpdateData), param, mNeedAuthStr, HttpUtils.PostType.DATA);
						break;
					case REQUEST_TYPE_SEND_FIRMWARE_UPDATE_LINK_EMAIL:
						httpUrl.executePost(strApphost + mContext.getString(R.string.SendFirmwareUpdateLinkEmail), param, mNeedAuthStr, HttpUtils.PostType.DATA);
						break;
					// The sync log is the only request posted as JSON.
					case REQUEST_TYPE_SYNC_LOG:
						httpUrl.executePost(strApphost + mContext.getString(R.string.TrackSyncLog), param, mNeedAuthStr, HttpUtils.PostType.JSON);
						break;
					// Nothing is sent for this code, yet control still reaches getResult on an
					// HttpUtils that made no call.
					case REQUEST_TYPE_CHECK_ACTIVITY_PROCESS_STATE:
						break;
					// Unknown codes return at once with only requestType set, skipping getResult
					// and parsing.
					default:
						return httpReturn;
				}

				String strHttpRlt = httpUrl.getResult();
				Log.d("miH", strHttpRlt);

				// A null or empty body is reported as "internet error".
				if (strHttpRlt == null || strHttpRlt.equals("")) {
					httpReturn.bResultOK = false;
					httpReturn.returnStr = "internet error";
				} else {
					JSONObject rltObject = null;
					try {
						rltObject = new JSONObject(strHttpRlt);
					} catch (JSONException e) {
						Log.d("miH", strHttpRlt);
						e.printStackTrace();
					}
					// A body that does not parse as a JSON object returns early with an empty
					// return string.
					if (rltObject == null) {
						httpReturn.bResultOK = false;
						httpReturn.returnStr = "";
						return httpReturn;
					}
					// A missing or null result key leaves bResultOK at its initial value.
					if (rltObject.has(TAG_JSON_RESULT) && !rltObject.isNull(TAG_JSON_RESULT)) {
						httpReturn.bResultOK = rltObject.getBoolean(TAG_JSON_RESULT);
					}
					// On success, returnStr is the message object serialized back to text, or
					// empty when message is not an object. On failure it is the action_code value;
					// getString throws a JSONException, caught below, if that key is absent. A
					// reply without message keeps the initial returnStr.
					if (rltObject.has(TAG_JSON_MESSAGE) && !rltObject.isNull(TAG_JSON_MESSAGE)) {
						if (httpReturn.bResultOK) {
							JSONObject jobj = rltObject.optJSONObject(TAG_JSON_MESSAGE);
							if (jobj != null) {
								httpReturn.returnStr = jobj.toString();
							} else {
								httpReturn.returnStr = "";
							}
						} else {
							httpReturn.returnStr = rltObject.getString(TAG_JSON_ERRORCODE);
						}
					}
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
		}
		return httpReturn;
	}

	/**
	 * Runs on the main thread after doInBackground and needs both a result and a context. With a
	 * callback and a listed code it calls onCompleted; otherwise it broadcasts
	 * BC_HTTP_POST_FEEDBACK with the success flag, return string and request code in a Bundle.
	 */
	@Override
	protected void onPostExecute(HttpReturn result) {
		if (result != null && mContext != null) {
			// The bundle is filled for every result but is only sent in the broadcast branch.
			Bundle bundle = new Bundle();
			bundle.putBoolean(SECTION_HTTP_POST_RESULT, result.bResultOK);
			bundle.putString(SECTION_HTTP_POST_DATA, result.returnStr);
			bundle.putInt(SECTION_HTTP_POST_TYPE, result.requestType);
			// Codes absent from this list, such as delete workout, activity title update, firmware
			// link email and activity process state, are always broadcast even when a callback is
			// set. A new code meant for the callback must be added here.
			if(mCallback != null
					&& (result.requestType == PostData.REQUEST_TYPE_STATISTIC
					|| result.requestType == PostData.REQUEST_TYPE_LEADERBOARD_FROM_RANK
					|| result.requestType == PostData.REQUEST_TYPE_LEADERBOARD
					|| result.requestType == PostData.REQUEST_TYPE_CALENDAR
					|| result.requestType == PostData.REQUEST_TYPE_GET_USER_INFORMATION
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_AN_ACTIVITY
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_AN_ACTIVITY_SUMMARY
					|| result.requestType == PostData.REQUEST_TYPE_FIT_FILES_LATEST
					|| result.requestType == PostData.REQUEST_TYPE_REPLACE_ACTIVITY
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_GOAL
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_WORKOUT
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_WEIGHT
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_SLEEP
					|| result.requestType == PostData.REQUEST_TYPE_UPLOAD_MONITOR_FILES
					|| result.requestType == PostData.REQUEST_TYPE_UPDATE_USER_INFORMATION
                    || result.requestType == PostData.REQUEST_TYPE_FIT_FILES_ALL
                    || result.requestType == PostData.REQUEST_TYPE_FIT_FILES_SETTING
                    || result.requestType == PostData.REQUEST_TYPE_FIT_FILES_DEVICE
                    || result.requestType == PostData.REQUEST_TYPE_FIT_FILES_WEIGHT
                    || result.requestType == PostData.REQUEST_TYPE_FIT_FILES_GOAL
                    || result.requestType == PostData.REQUEST_TYPE_FIT_FILES_WORKOUT
                    || result.requestType == PostData.REQUEST_TYPE_GET_FIRMWARE_UPDATE_DATA
                    || result.requestType == PostData.REQUEST_TYPE_GET_APPLICATION_SETTING_XML

					|| result.requestType == _POST_TYPE_CHECK_EMAIL_EXIST
					|| result.requestType == _POST_TYPE_LOGIN
					|| result.requestType == _POST_TYPE_LOGIN_FB
					|| result.requestType == _POST_TYPE_SIGNUP
					|| result.requestType == _POST_TYPE_RESET_PWD
					|| result.requestType == _POST_TYPE_RESEND_ACTIVATIONEMAIL

					|| result.requestType == PostData.REQUEST_TYPE_REPLACE_WORKOUT
					|| result.requestType == PostData.REQUEST_TYPE_REPLACE_GOAL
                    || result.requestType == PostData.REQUEST_TYPE_REPLACE_WEIGHT
					|| result.requestType == PostData.REQUEST_TYPE_GET_EPO_DATA
					|| result.requestType == PostData.REQUEST_TYPE_SYNC_LOG
					|| result.requestType == PostData.REQUEST_TYPE_GET_WORKOUT_TEMPLATES
			)) {
				// Success and failure both go through onCompleted, so a callback tells them apart
				// by the string. On success it gets the message JSON; on failure it gets a mapped
				// text, the raw code or null.
				if (result.bResultOK) {
					mCallback.onCompleted(result.returnStr);
				} else {
					// For login and password reset, E10004 becomes an account-not-activated text.
					// E10003 becomes the invalid-password resource string, but only for login. Any
					// other code is passed through unchanged.
					if (result.requestType == _POST_TYPE_LOGIN || result.requestType == _POST_TYPE_RESET_PWD) {
						if (result.returnStr.contains("E10004")) {
							mCallback.onCompleted("Account is not activated");
						} else {
							if (result.returnStr.contains("E10003") && result.requestType == _POST_TYPE_LOGIN) {
								mCallback.onCompleted(mContext.getResources().getString(R.string.DIALOG_INVALID_PW_MSG));
							} else {
								mCallback.onCompleted(result.returnStr);
							}
						}
					} else if (result.requestType == REQUEST_TYPE_UPDATE_USER_INFORMATION) {
						// For a user-information update, E13999 becomes
						// SETTING_SERVER_DUPLICATE_ERROR and any other failure becomes null.
						if (result.returnStr.contains("E13999")) {
							mCallback.onCompleted("SETTING_SERVER_DUPLICATE_ERROR");
						} else {
							mCallback.onCompleted(null);
						}
					} else {
						// Every other failing callback code receives null, so its error code is
						// not passed on.
						mCallback.onCompleted(null);
					}
				}
			} else{
				// Broadcast path, taken when there is no callback or the code is not in the list
				// above.
				CommonDefine.broadcastWithExtra(mContext, "BC_HTTP_POST_FEEDBACK",
						bundle);
			}
		}
		super.onPostExecute(result);
	}
}
