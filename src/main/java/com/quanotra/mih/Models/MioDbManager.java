/*
 * Keeps the app's local data in one SQLite database with nine tables: the single user account,
 * known files, the chosen workout file names, paired devices and their part versions, per-interval
 * monitoring samples with their daily totals, a statistics cache and an activity list. Time
 * columns hold Unix seconds: writers divide Java milliseconds by 1000 and readers multiply by 1000
 * again. Most methods open the database on each call, run one statement, walk the cursor by column
 * position and close it in a finally block. Writers mostly check whether a matching row exists
 * first, then UPDATE or INSERT. Cached statistics written by addStatisticResult are read back by
 * getStatisticData, which returns null as soon as one field is missing or older than the sync
 * window.
 */
package com.quanotra.mih.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.DeviceInfo;
import com.quanotra.mih.Models.Data.DeviceVersion;
import com.quanotra.mih.Models.Data.FileBaseInfo;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.StatisticAttributes;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.Data.TimeSeriesData;
import com.quanotra.mih.Models.Data.UserInfo;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.monitoring.MonitorRawData;
import com.quanotra.miofit.monitoring.MonitoringData;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate on the first open and onUpgrade when
 * the version given by newData is higher than the stored one. Both paths end in
 * createTableIfNotExist.
 */
public class MioDbManager extends SQLiteOpenHelper {
    private static final String TAG = MioDbManager.class.getSimpleName();

    /**
     * Each ITEM_ constant is spliced straight into SQL text. Positional cursor reads in this class
     * depend on the column order in createTableIfNotExist, not on the order of these constants.
     * For USERS that order is id 0, Role 1, Name 2, PasswordSalt 3, FirstName 4, LastName 5,
     * EmailAddress 6, CountryCode 7, Gender 8, Birthday 9, MioToken 10, FbToken 11,
     * SocialNetworkId 12, CreatedTime 13, LastModifiedTime 14, SignUpCompleted 15.
     */
    public final static String TABLE_USER = "USERS";
    public final static String ITEM_id = "id";
    /**
     * Every lookup of the signed-in account filters on Role=1. setAccountLoginStatus writes
     * whatever value it is given, and emptyAllLocalTable uses it to write 0.
     */
    public final static String ITEM_USER_ROLE = "Role";                             // 1:logined user
    public final static String ITEM_USER_NAME = "Name";
    public final static String ITEM_USER_FIRSTNAME = "FirstName";
    public final static String ITEM_USER_LASETNAME = "LastName";
    public final static String ITEM_USER_GENDER = "Gender";
    public final static String ITEM_USER_BIRTHDAY = "Birthday";
    /**
     * Bound and read back as plain text like the other account strings; getAccountInfo and
     * getUserInfo put it into accountInfo.password.
     */
    public final static String ITEM_USERINFO_PASSWORD = "PasswordSalt";
    public final static String ITEM_USER_EMAIL = "EmailAddress";
    public final static String ITEM_USER_COUNTRUYCODE = "CountryCode";
    public final static String ITEM_USER_MIOTOKEN = "MioToken";
    public final static String ITEM_USER_SOCIALNETWORKID = "SocialNetworkId";
    public final static String ITEM_USER_FBTOKEN = "FbToken";
    public final static String ITEM_USER_SIGNUPCOMPLEATED = "SignUpCompleted";
    public final static String ITEM_USER_CREATEDTIME = "CreatedTime";
    public final static String ITEM_USER_LASTMODIFIEDTIME = "LastModifiedTime";

    /**
     * The WORKOUT table has one column and no id, so rows are found and deleted by file name only.
     */
    public final static String TABLE_WORKOUT = "WORKOUT";
    public final static String ITEM_WORKOUT_NAME = "FileName";

    /**
     * FILES columns are read by position: id 0, ServerFileId 1, Type 2, Path 3, UserID 4,
     * Timestamp 5, LastModifiedTime 6, LastSyncTime 7, IsExists 8, IsCorrupted 9, DownloadURL 10,
     * FBShareURL 11, CRC 12. Every file method in this class uses Path as its lookup key.
     */
    public final static String TABLE_FILES = "FILES";
    public final static String ITEM_FILE_SERVERFILEID = "ServerFileId";
    public final static String ITEM_FILE_TYPE = "Type";
    public final static String ITEM_FILE_PATH = "Path";
    public final static String ITEM_FILE_USERID = "UserID";
    public final static String ITEM_FILE_TIMESTAMP = "Timestamp";
    public final static String ITEM_FILE_LASTMODIFIEDTIME = "LastModifiedTime";
    public final static String ITEM_FILE_LASTSYNCTIME = "LastSyncTime";
    public final static String ITEM_FILE_ISEXISTS = "IsExists";
    public final static String ITEM_FILE_ISCORRUPTED = "IsCorrupted";
    public final static String ITEM_FILE_DOWNLOADURL = "DownloadURL";
    public final static String ITEM_FILE_FBSHAREURL = "FBShareURL";
    public final static String ITEM_FILE_CRC = "CRC";

    public final static String TABLE_DEVICES = "DEVICES";
    public final static String ITEM_DEVICES_UUID = "UUID";
    public final static String ITEM_DEVICES_PRODUCT_NAME = "ProductName";
    public final static String ITEM_DEVICES_PRODUCT = "Product";
    public final static String ITEM_DEVICES_SERIAL_NUMBER = "SerialNumber";

    /**
     * Version rows carry no id of their own. They are keyed by DeviceId, which holds DEVICES.id,
     * together with PartName.
     */
    public final static String TABLE_DEVICES_VERSIONS = "DEVICES_VERSIONS";
    public final static String ITEM_DEVICESVERSIONS_DEVICEID = "DeviceId";
    public final static String ITEM_DEVICESVERSIONS_PARTNAME = "PartName";
    public final static String ITEM_DEVICESVERSIONS_VERSION = "Version";

    /**
     * Each sample row stores the id of its MONITORING_INFO summary row in MonitoringInfoId.
     * Deletes and existence checks go by Timestamp seconds, not by that link.
     */
    public final static String TABLE_MONITORING = "MONITORING";
    public final static String ITEM_MONITORING_MONITORINGINFOID = "MonitoringInfoId";
    public final static String ITEM_MONITORING_TIMESTAMP = "Timestamp";
    public final static String ITEM_MONITORING_CALORIES = "Calories";
    public final static String ITEM_MONITORING_DISTANCE = "Distance";
    public final static String ITEM_MONITORING_CYCLES = "Cycles";
    public final static String ITEM_MONITORING_ACTIVETIME = "ActiveTime";
    public final static String ITEM_MONITORING_ACTIVECALORIES = "ActiveCalories";

    public final static String TABLE_MONITORING_INFO = "MONITORING_INFO";
    public final static String ITEM_MONITORINGINFO_TIMESTAMP = "Timestamp";
    public final static String ITEM_MONITORINGINFO_LOCALTIMESTAMP = "LocalTimestamp";
    public final static String ITEM_MONITORINGINFO_RESTINGMETABOLICRATE = "RestingMetabolicRate";
    public final static String ITEM_MONITORINGINFO_GOALCALORIES = "GoalCalories";
    public final static String ITEM_MONITORINGINFO_GOALSTEPS = "GoalSteps";
    public final static String ITEM_MONITORINGINFO_TOTALCALORIES = "TotalCalories";
    public final static String ITEM_MONITORINGINFO_TOTALDISTANCE = "TotalDistance";
    public final static String ITEM_MONITORINGINFO_TOTALCYCLES = "TotalCycles";
    public final static String ITEM_MONITORINGINFO_TOTALACTIVETIME = "TotalActiveTime";
    public final static String ITEM_MONITORINGINFO_TOTALACTIVECALORIES = "TotalActiveCalories";

    /**
     * Works as a key-value cache with one logical row per Type, Attribute, StartTime and EndTime.
     * Type holds the StatisticsType ordinal, so reordering that enum changes what stored rows
     * mean. Value is text, so numbers come back as strings.
     */
    public final static String TABLE_STATISTICS = "STATISTICS";
    public final static String ITEM_STATISTICS_TYPE = "Type";
    public final static String ITEM_STATISTICS_ATTR = "Attribute";
    public final static String ITEM_STATISTICS_STARTTIME = "StartTime";
    public final static String ITEM_STATISTICS_ENDTIME = "EndTime";
    public final static String ITEM_STATISTICS_VALUE = "Value";
    public final static String ITEM_STATISTICS_LASTSYNCTIME = "LastSyncTime";

    /**
     * ACTIVITY_LIST has no id column. getRunningDailyFileInfoInActivityList reads FileName 0,
     * Subject 1, Timestamp 2, TotalDistance 3 and TotalTimerTime 4 by position.
     */
    public final static String TABLE_ACTIVITY_LIST = "ACTIVITY_LIST";
    public final static String ITEM_ACTIVITYLIST_FILENAME = "FileName";
    public final static String ITEM_ACTIVITYLIST_SUBJECT = "Subject";
    public final static String ITEM_ACTIVITYLIST_TIMESTAMP = "Timestamp";
    public final static String ITEM_ACTIVITYLIST_TOTALDISTANCE = "TotalDistance";
    public final static String ITEM_ACTIVITYLIST_TOTALTIMERTIME = "TotalTimerTime";
    public final static String ITEM_ACTIVITYLIST_LASTSYNCTIME = "LastSyncTime";

    /**
     * Measured in seconds, because getStatisticValueByField subtracts it from the current time in
     * seconds. A cached statistic must have been synced within the last 900 seconds, or since the
     * last completed sync, to count as fresh.
     */
    public final static int TIME_QUERY_INTERVAL = 900;
    /**
     * Number of days subtracted from today's day of month to get the cutoff used by
     * emptyCachedTable and clearOutOfDayFile.
     */
    public final static int TIME_OUT_OF_DAY_COUNT = 30;

    /**
     * Builds and runs one CREATE TABLE IF NOT EXISTS statement per table. IF NOT EXISTS makes each
     * statement a no-op for a table that already exists, so a column added here reaches existing
     * installs only through onUpgrade, which drops and recreates everything. Changing the column
     * order breaks the positional cursor reads elsewhere in this class.
     */
    private void createTableIfNotExist(SQLiteDatabase db) {
		/*
		 * create USERS table - table for multi user data storage 
		 * CREATE TABLE IF NOT EXISTS USERS (
		 * 		id INTEGER PRIMARY KEY AUTOINCREMENT, 
		 * 		Role INT8, 
		 * 		Name TEXT, 
		 * 		PasswordSalt TEXT, 
		 * 		FirstName TEXT, 
		 * 		LastName TEXT, 
		 * 		EmailAddress TEXT, 
		 * 		CountryCode TEXT, 
		 * 		Gender TEXT,
		 * 		Birthday TIMESTAMP, 
		 * 		MioToken TEXT, 
		 * 		FbToken TEXT, 
		 * 		SocialNetworkId TEXT, 
		 * 		CreatedTime TIMESTAMP,
		 * 		LastModifiedTime TIMESTAMP, 
		 * 		SignUpCompleted TINYINT
		 * );
		 */
        String stat = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (";
        // AUTOINCREMENT makes SQLite keep this table's last id in sqlite_sequence. That row is
        // what emptyAllLocalTable resets.
        stat += ITEM_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        stat += ITEM_USER_ROLE + " INT8, ";
        stat += ITEM_USER_NAME + " TEXT, ";
        stat += ITEM_USERINFO_PASSWORD + " TEXT, ";
        stat += ITEM_USER_FIRSTNAME + " TEXT, ";
        stat += ITEM_USER_LASETNAME + " TEXT, ";
        stat += ITEM_USER_EMAIL + " TEXT, ";
        stat += ITEM_USER_COUNTRUYCODE + " TEXT, ";
        stat += ITEM_USER_GENDER + " TEXT, ";
        stat += ITEM_USER_BIRTHDAY + " TIMESTAMP, ";
        stat += ITEM_USER_MIOTOKEN + " TEXT, ";
        stat += ITEM_USER_FBTOKEN + " TEXT, ";
        stat += ITEM_USER_SOCIALNETWORKID + " TEXT, ";
        stat += ITEM_USER_CREATEDTIME + " TIMESTAMP,";
        stat += ITEM_USER_LASTMODIFIEDTIME + " TIMESTAMP, ";
        stat += ITEM_USER_SIGNUPCOMPLEATED + " TINYINT ";
        stat += ");";
        // execSQL runs a single statement, so each table is created by its own call rather than by
        // one combined script.
        db.execSQL(stat);

        /*
         * create FILES table - table for file name and file last modifed time
		 * CREATE TABLE IF NOT EXISTS FILES (
		 * 		id INTEGER PRIMARY KEY AUTOINCREMENT, 
		 * 		ServerFileId INT8, 
		 * 		Type INT8, 
		 * 		Path TEXT, 
		 * 		UserID INT8, 
		 * 		Timestamp TIMESTAMP, 
		 * 		LastModifiedTime TIMESTAMP, 
		 * 		LastSyncTime TIMESTAMP,
		 * 		IsExists INT8, 
		 * 		IsCorrupted INT8, 
		 * 		DownloadURL TEXT,
		 * 		FBShareURL TEXT,
		 * 		CRC INT8
		 * );
		 */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_FILES + " (";
        stat += ITEM_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        stat += ITEM_FILE_SERVERFILEID + " INT8, ";
        stat += ITEM_FILE_TYPE + " INT8, ";
        stat += ITEM_FILE_PATH + " TEXT, ";
        stat += ITEM_FILE_USERID + " INT8, ";
        stat += ITEM_FILE_TIMESTAMP + " TIMESTAMP, ";
        stat += ITEM_FILE_LASTMODIFIEDTIME + " TIMESTAMP, ";
        stat += ITEM_FILE_LASTSYNCTIME + " TIMESTAMP, ";
        stat += ITEM_FILE_ISEXISTS + " INT8, ";
        stat += ITEM_FILE_ISCORRUPTED + " INT8, ";
        stat += ITEM_FILE_DOWNLOADURL + " TEXT, ";
        stat += ITEM_FILE_FBSHAREURL + " TEXT, ";
        stat += ITEM_FILE_CRC + " INT8 ";
        stat += ");";
        db.execSQL(stat);

        /*
         * create WORKOUT table - table for selected workout file name
		 * CREATE TABLE IF NOT EXISTS WORKOUT (
		 * 		FileName TEXT
		 * ); 
		 */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_WORKOUT + " (";
        // Only a name column, so the duplicate check in insertWorkoutFile is the only thing that
        // keeps names unique.
        stat += ITEM_WORKOUT_NAME + " TEXT ";
        stat += "); ";
        db.execSQL(stat);

        /*
         * create DEVICES table - table for device info
		 * CREATE TABLE IF NOT EXISTS DEVICES (
		 * 		id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * 		UUID TEXT,
		 * 		ProductName TEXT,
		 * 		Product INT8,
		 * 		SerialNumber INT8 
		 * );
		 */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICES + " (";
        stat += ITEM_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        stat += ITEM_DEVICES_UUID + " TEXT, ";
        stat += ITEM_DEVICES_PRODUCT_NAME + " TEXT, ";
        stat += ITEM_DEVICES_PRODUCT + " INT8, ";
        stat += ITEM_DEVICES_SERIAL_NUMBER + " INT8 ";
        stat += ");";
        db.execSQL(stat);

        /*
		 * create DEVICES_VERSIONS table - table for device firmware version
		 * CREATE TABLE IF NOT EXISTS DEVICES_VERSIONS (
		 * 		DeviceId INT8,
		 * 		PartName TEXT, 
		 * 		Version INT8 
		 * ); 
		 */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICES_VERSIONS + " (";
        stat += ITEM_DEVICESVERSIONS_DEVICEID + " INT8, ";
        stat += ITEM_DEVICESVERSIONS_PARTNAME + " TEXT, ";
        stat += ITEM_DEVICESVERSIONS_VERSION + " INT8 ";
        stat += ");";
        db.execSQL(stat);

        /*
		 * create MONITORING table - table for monitoring raw data
		 * CREATE TABLE IF NOT EXISTS MONITORING (
		 * 		id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * 		MonitoringInfoId INT8,
		 * 		Timestamp TIMESTAMP,
		 * 		Calories INT8,
		 * 		Distance FLOAT(10,3),
		 * 		Cycles FLOAT(10,3),
		 * 		ActiveTime FLOAT(10,3),
		 * 		ActiveCalories INT8
		 * ); 
		 */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_MONITORING + " (";
        stat += ITEM_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        stat += ITEM_MONITORING_MONITORINGINFOID + " INT8, ";
        stat += ITEM_MONITORING_TIMESTAMP + " TIMESTAMP, ";
        stat += ITEM_MONITORING_CALORIES + " INT8, ";
        // SQLite gives any declared type containing FLOA a REAL affinity. The (10,3) part is
        // accepted but does not limit stored precision.
        stat += ITEM_MONITORING_DISTANCE + " FLOAT(10,3), ";
        stat += ITEM_MONITORING_CYCLES + " FLOAT(10,3), ";
        stat += ITEM_MONITORING_ACTIVETIME + " FLOAT(10,3), ";
        stat += ITEM_MONITORING_ACTIVECALORIES + " INT8 ";
        stat += ");";
        db.execSQL(stat);

        /*
		 * create MONITORING_INFO table - table for monitoring summary
		 * CREATE TABLE IF NOT EXISTS MONITORING_INFO (
		 * 		id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * 		Timestamp TIMESTAMP,
		 * 		LocalTimestamp TIMESTAMP,
		 * 		RestingMetabolicRate INT8,
		 * 		GoalCalories INT8,
		 * 		GoalSteps INT8,
		 * 		TotalCalories INT8,
		 * 		TotalDistance FLOAT(10,3),
		 * 		TotalCycles FLOAT(10,3),
		 * 		TotalActiveTime FLOAT(10,3),
		 * 		TotalActiveCalories INT8
		 * ); 
		 */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_MONITORING_INFO + " (";
        stat += ITEM_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        stat += ITEM_MONITORINGINFO_TIMESTAMP + " TIMESTAMP, ";
        stat += ITEM_MONITORINGINFO_LOCALTIMESTAMP + " TIMESTAMP, ";
        stat += ITEM_MONITORINGINFO_RESTINGMETABOLICRATE + " INT8, ";
        stat += ITEM_MONITORINGINFO_GOALCALORIES + " INT8, ";
        stat += ITEM_MONITORINGINFO_GOALSTEPS + " INT8, ";
        stat += ITEM_MONITORINGINFO_TOTALCALORIES + " INT8, ";
        stat += ITEM_MONITORINGINFO_TOTALDISTANCE + " FLOAT(10,3), ";
        stat += ITEM_MONITORINGINFO_TOTALCYCLES + " FLOAT(10,3), ";
        stat += ITEM_MONITORINGINFO_TOTALACTIVETIME + " FLOAT(10,3), ";
        stat += ITEM_MONITORINGINFO_TOTALACTIVECALORIES + " INT8 ";
        stat += ");";
        db.execSQL(stat);

        /**
         * create Statistics table
         * CREATE TABLE IF NOT EXISTS STATISTICS (id INTEGER PRIMARY KEY AUTOINCREMENT,
         * Type INT8,
         * Attribute TEXT,
         * StartTime TIMESTAMP,
         * EndTime TIMESTAMP,
         * Value TEXT,
         * LastSyncTime TIMESTAMP)
         */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_STATISTICS + " (";
        stat += ITEM_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        stat += ITEM_STATISTICS_TYPE + " INT8, ";
        stat += ITEM_STATISTICS_ATTR + " TEXT, ";
        stat += ITEM_STATISTICS_STARTTIME + " TIMESTAMP, ";
        stat += ITEM_STATISTICS_ENDTIME + " TIMESTAMP, ";
        // Values are stored as TEXT even when they hold numbers. getStatisticValueByField returns
        // them as strings, and SQL NULL comes back as an empty string.
        stat += ITEM_STATISTICS_VALUE + " TEXT, ";
        stat += ITEM_STATISTICS_LASTSYNCTIME + " TIMESTAMP ";
        stat += ");";
        db.execSQL(stat);

        /**
         * create activity list table
         * ACTIVITY_LIST(FileName TEXT, Subject TEXT, Timestamp TIMESTAMP,
         *      TotalDistance FLOAT(10,3), TotalTimerTime FLOAT(10,3), LastSyncTime TIMESTAMP)
         */
        stat = "CREATE TABLE IF NOT EXISTS " + TABLE_ACTIVITY_LIST + " (";
        stat += ITEM_ACTIVITYLIST_FILENAME + " TEXT, ";
        stat += ITEM_ACTIVITYLIST_SUBJECT + " TEXT, ";
        stat += ITEM_ACTIVITYLIST_TIMESTAMP + " TIMESTAMP, ";
        stat += ITEM_ACTIVITYLIST_TOTALDISTANCE + " FLOAT(10,3), ";
        stat += ITEM_ACTIVITYLIST_TOTALTIMERTIME + " FLOAT(10,3), ";
        stat += ITEM_ACTIVITYLIST_LASTSYNCTIME + " TIMESTAMP ";
        stat += ");";
        db.execSQL(stat);
    }

    /**
     * Passes the database name straight to SQLiteOpenHelper. newData supplies a full file path as
     * that name.
     */
    public MioDbManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableIfNotExist(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump discards all local data, the user row included, and then rebuilds empty
        // tables.
        dropAllTable(db);
        createTableIfNotExist(db);
    }

    public static MioDbManager newData(Context context) {
        MioDbManager newManager;
        // Raising this number makes the next open run onUpgrade, which deletes every table's
        // contents.
        int version = 16;

        // The root path is joined directly to the file name with no separator added. Each call
        // builds a new helper object.
        newManager = new MioDbManager(context, CommonDefine.getDataFileRootPath() + "mihLocal.db", null, version);
        return newManager;
    }

    /**
     * Reads the first USERS row whatever its Role. Column 10 is MioToken and column 11 is FbToken.
     * An empty MioToken gives ACCOUNT_NONE. A non-empty MioToken with an empty FbToken gives
     * ACCOUNT_MIO. Any other case gives ACCOUNT_FACEBOOK. For example, MioToken "abc" with FbToken
     * "" yields ACCOUNT_MIO, and an empty table yields ACCOUNT_NONE.
     */
    public AccountInfo.ACCOUNT_TYPE getAccountType() {

        AccountInfo.ACCOUNT_TYPE accType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_NONE;

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_USER;

        Cursor cursor = sdb.rawQuery(stat, null);
        // On an empty result moveToFirst leaves the cursor before the first row. That is harmless
        // here because the count check returns before any column is read.
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return accType;
            else {
                String mioAccessToken = cursor.getString(10);
                String fbAccessToken = cursor.getString(11);
                // Objects.equals accepts null without throwing. A null token counts as not equal
                // to "", so it is treated like a non-empty one.
                if (Objects.equals(mioAccessToken, "")) accType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_NONE;
                else if (Objects.equals(fbAccessToken, ""))
                    accType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
                else accType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK;
                return accType;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns true only when some row has this email, Role 1 and SignUpCompleted 1. A row with
     * SignUpCompleted 0, or one that is not signed in, gives false.
     */
    public boolean isAccountSignupCompleted(String accountEmail) {
        boolean isExistLoginAccount = false;
        SQLiteDatabase sdb = this.getReadableDatabase();

        String stat = "SELECT " + ITEM_USER_SIGNUPCOMPLEATED + " FROM " + TABLE_USER;
        stat += " WHERE " + ITEM_USER_EMAIL + "=?";
        stat += " AND " + ITEM_USER_ROLE + "=1";
        stat += " AND " + ITEM_USER_SIGNUPCOMPLEATED + "=1;";

        // String.valueOf turns a null email into the text "null", and that text is what gets
        // matched.
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(accountEmail)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                isExistLoginAccount = false;
            else
                isExistLoginAccount = true;
        } finally {
            cursor.close();
        }

        return isExistLoginAccount;
    }

    /**
     * The guard only asks whether any signed-in row exists. The UPDATE then targets rows with the
     * given email, and the method returns true even when no row has that email. The int flag is
     * spliced into the SQL, while the email is bound.
     */
    public boolean updateAccountSignupCompleted(String accountEmail, int isCompleted) {
        boolean isUpdated = false;
        SQLiteDatabase sdb = this.getWritableDatabase();

        if (isExistLoginAccount()) {
            String stat = "UPDATE " + TABLE_USER + " SET " + ITEM_USER_SIGNUPCOMPLEATED + "=" + isCompleted;
            stat += " WHERE " + ITEM_USER_EMAIL + "=?;";
            sdb.execSQL(stat, new Object[]{String.valueOf(accountEmail)});

            isUpdated = true;
        }

        return isUpdated;
    }

    /**
     * Returns the email of the first row with Role 1, or null when nobody is signed in.
     * emptyAllLocalTable uses it to find which row to demote.
     */
    public String getExistLoginAccount() {
        String accountEmail = null;
        SQLiteDatabase sdb = this.getReadableDatabase();

        String stat = "SELECT " + ITEM_USER_EMAIL + " FROM " + TABLE_USER + " WHERE " + ITEM_USER_ROLE + "=1;";

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0) {
                accountEmail = null;
            } else {
                accountEmail = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return accountEmail;
    }

    /**
     * Runs the same query as getExistLoginAccount but only reports whether a row came back.
     * Several update methods use it as a guard.
     */
    public boolean isExistLoginAccount() {
        boolean isExistLoginAccount = false;
        SQLiteDatabase sdb = this.getReadableDatabase();

        String stat = "SELECT " + ITEM_USER_EMAIL + " FROM " + TABLE_USER + " WHERE " + ITEM_USER_ROLE + "=1;";

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                isExistLoginAccount = false;
            else
                isExistLoginAccount = true;
        } finally {
            cursor.close();
        }

        return isExistLoginAccount;
    }

    /**
     * Removes the FILES row or rows whose Path equals the given name. The file on disk is left as
     * it is.
     */
    public void deleteFitFileInfo(String fileName) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "DELETE FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?;";

        sdb.execSQL(stat, new Object[]{String.valueOf(fileName)});
    }

    /**
     * Exact, case-sensitive Path match. insertFileInfo uses it to choose between update and
     * insert, and several update methods use it to skip unknown files.
     */
    public boolean isExistFile(String fileName) {
        boolean isExistFile = false;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?;";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                isExistFile = false;
            else {
                isExistFile = true;
            }
        } finally {
            cursor.close();
        }

        return isExistFile;
    }

    /**
     * Deletes every USERS row. insertNewUserInfo calls this before inserting, so the table holds
     * at most one account afterwards.
     */
    public void clearAccountInfo() {

        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "DELETE FROM " + TABLE_USER;

        sdb.execSQL(stat);
    }

    /**
     * Fills a new AccountInfo from the first row's text columns 3 to 7 and 12, or returns null
     * when the table is empty. Role is not checked.
     */
    public AccountInfo getAccountInfo() {
        AccountInfo targetAccount = null;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_USER;

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return targetAccount;
            else {
                targetAccount = new AccountInfo();
                targetAccount.password = cursor.getString(3);
                targetAccount.firstname = cursor.getString(4);
                targetAccount.lastname = cursor.getString(5);
                targetAccount.customEmail = cursor.getString(6);
                targetAccount.country = cursor.getString(7);
                targetAccount.socialNetworkID = cursor.getString(12);
            }
        } finally {
            cursor.close();
        }

        return targetAccount;
    }

    /**
     * Drops each table with IF EXISTS, so it also runs cleanly when some tables were never
     * created. Used by onUpgrade before createTableIfNotExist.
     */
    public void dropAllTable(SQLiteDatabase db) {
        String stat = null;

		/*
         * drop USERS table
		 * 
		 * DROP TABLE USERS
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_USER;
        db.execSQL(stat);

        /*
         * drop WORKOUT table
		 * 
		 * DROP TABLE WORKOUT
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_WORKOUT;
        db.execSQL(stat);

        /*
		 * drop FILES table
		 * 
		 * DROP TABLE FILES
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_FILES;
        db.execSQL(stat);

        /*
		 * drop DEVICES table
		 *
		 * DROP TABLE DEVICES
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_DEVICES;
        db.execSQL(stat);

        /*
         * drop DEVICES_VERSIONS table
		 * 
		 * DROP TABLE DEVICES_VERSIONS
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_DEVICES_VERSIONS;
        db.execSQL(stat);

        /*
         * drop MONITORING table
		 * 
		 * DROP TABLE MONITORING
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_MONITORING;
        db.execSQL(stat);

        /*
         * drop MONITORING_INFO table
		 * 
		 * DROP TABLE MONITORING_INFO
		 */
        stat = "DROP TABLE IF EXISTS " + TABLE_MONITORING_INFO;
        db.execSQL(stat);

        /**
         * drop STATISTICS table
         * DROP TABLE STATISTICS
         */
        stat = "DROP TABLE IF EXISTS " + TABLE_STATISTICS;
        db.execSQL(stat);

        /**
         * drop ACTIVITY_LIST table
         * DROP TABLE ACTIVITY_LIST
         */
        stat = "DROP TABLE IF EXISTS " + TABLE_ACTIVITY_LIST;
        db.execSQL(stat);
    }

    /**
     * Only MONITORING and MONITORING_INFO are trimmed. The cutoff is now with its day of month
     * reduced by TIME_OUT_OF_DAY_COUNT.
     */
    public void emptyCachedTable() {
        SQLiteDatabase sdb = this.getWritableDatabase();

        String stat;

        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient by default, so a day of zero or below rolls back into earlier
        // months. For example, day 10 of a month that follows a 28-day month gives 10 - 30 = -20,
        // which is day 8 of that earlier month, exactly 30 days back and at the same time of day.
        c.set(Calendar.DAY_OF_MONTH, day - TIME_OUT_OF_DAY_COUNT);

        Date dt = c.getTime();

        /**
         * delete MONITORING table before 30 days
         */
        stat = "DELETE FROM " + TABLE_MONITORING + " WHERE " + ITEM_MONITORING_TIMESTAMP +
                "<" + dt.getTime() / 1000 + ";";
        sdb.execSQL(stat);

        /**
         * delete MONITORING_INFO table before 30 days
         */
        stat = "DELETE FROM " + TABLE_MONITORING_INFO + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP +
                "<" + dt.getTime() / 1000 + ";";
        sdb.execSQL(stat);
    }

    /**
     * Clears everything except the account. The signed-in row is demoted to Role 0 first and kept.
     * Then the rows of the other eight tables are deleted and each table's sqlite_sequence counter
     * is reset.
     */
    public void emptyAllLocalTable() {// empty all table data
        SQLiteDatabase sdb = this.getWritableDatabase();

        String email = getExistLoginAccount();
        // setAccountLoginStatus only acts when a Role 1 row exists. With nobody signed in, the
        // email is null and nothing changes.
        setAccountLoginStatus(email, 0);

        String stat;
        /*
         * delete FILES table
		 * DELETE FROM FILES
		 */
        stat = "DELETE FROM " + TABLE_FILES;
        sdb.execSQL(stat);

        // Setting seq to 0 makes the next AUTOINCREMENT id start at 1 again. Tables created
        // without AUTOINCREMENT, namely WORKOUT, DEVICES_VERSIONS and ACTIVITY_LIST, have no
        // sqlite_sequence row, so their UPDATE matches nothing.
        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_FILES + "'";
        sdb.execSQL(stat);

        /*
         * delete Workout table
		 * DELETE FROM WORKOUT
		 */
        stat = "DELETE FROM " + TABLE_WORKOUT;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_WORKOUT + "'";
        sdb.execSQL(stat);

        /*
         * delete DEVICES table
		 * DELETE FROM DEVICES
		 */
        stat = "DELETE FROM " + TABLE_DEVICES;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_DEVICES + "'";
        sdb.execSQL(stat);

        /*
         * delete DEVICES_VERSIONS table
		 * DELETE FROM DEVICES_VERSIONS
		 */
        stat = "DELETE FROM " + TABLE_DEVICES_VERSIONS;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_DEVICES_VERSIONS + "'";
        sdb.execSQL(stat);

        /*
         * delete MONITORING table
		 * DELETE FROM MONITORING
		 */
        stat = "DELETE FROM " + TABLE_MONITORING;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_MONITORING + "'";
        sdb.execSQL(stat);

        /*
         * delete MONITORING_INFO table
		 * DELETE FROM MONITORING_INFO
		 */
        stat = "DELETE FROM " + TABLE_MONITORING_INFO;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_MONITORING_INFO + "'";
        sdb.execSQL(stat);

        /**
         * delete STATISTICS table
         * DELETE FROM STATISTICS
         */
        stat = "DELETE FROM " + TABLE_STATISTICS;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_STATISTICS + "'";
        sdb.execSQL(stat);

        /**
         * delete ACTIVITY_LIST table
         * DELETE FROM ACTIVITY_LIST
         */
        stat = "DELETE FROM " + TABLE_ACTIVITY_LIST;
        sdb.execSQL(stat);

        stat = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_ACTIVITY_LIST + "'";
        sdb.execSQL(stat);
    }

    /**
     * Exact name match against WORKOUT. Used by insertWorkoutFile to avoid storing a name twice.
     */
    public boolean isFileExistInWorkout(String fileName) {
        boolean isExistFile = false;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_WORKOUT + " WHERE "
                + ITEM_WORKOUT_NAME + "=?;";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                isExistFile = false;
            else {
                isExistFile = true;
            }
        } finally {
            cursor.close();
        }

        return isExistFile;
    }

    /**
     * Check-then-insert keeps WORKOUT names unique, because the table has no key of its own.
     * addSelectedWorkoutFiles relies on this to drop duplicates from its list.
     */
    public void insertWorkoutFile(String fileName) {

        if (!isFileExistInWorkout(fileName)) {
            SQLiteDatabase sdb = this.getWritableDatabase();

            String stat = "INSERT INTO " + TABLE_WORKOUT + " ("
                    + ITEM_WORKOUT_NAME
                    + ") VALUES (?);";
            System.out.println(" InsertWorkoutFile--insert stat=" + stat);

            sdb.execSQL(stat, new Object[]{String.valueOf(fileName)});
        }
    }

    /**
     * Builds a UserInfo from the first USERS row, or returns null when the table is empty.
     * initData runs before any field is set, so accountInfo is populated by then. Time columns
     * hold seconds and are multiplied by 1000, and a stored 0 becomes null instead of the epoch.
     */
    public UserInfo getUserInfo() throws SQLException, ParseException {
        UserInfo targetUser = null;

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_USER;

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor == null || cursor.getCount() == 0)
                return targetUser;
            else {
                targetUser = new UserInfo();
                targetUser.initData();
                targetUser.userId = cursor.getLong(0);
                targetUser.name = cursor.getString(2);
                targetUser.accountInfo.password = cursor.getString(3);
                targetUser.accountInfo.firstname = cursor.getString(4);
                targetUser.accountInfo.lastname = cursor.getString(5);
                targetUser.accountInfo.customEmail = cursor.getString(6);
                targetUser.accountInfo.country = cursor.getString(7);
                targetUser.gender = cursor.getString(8);
                long lBirth = cursor.getLong(9);
                // A birthday stored as 1,000,000 seconds becomes Timestamp(1,000,000,000) ms. A
                // stored 0 leaves birthday null.
                targetUser.birthday = lBirth == 0 ? null : new Timestamp(lBirth * 1000);
                targetUser.mioAccessToken = cursor.getString(10);
                targetUser.fbAccessToken = cursor.getString(11);
                targetUser.accountInfo.socialNetworkID = cursor.getString(12);

                long lCreateTime = cursor.getLong(13);
                targetUser.createTime = lCreateTime == 0 ? null : new Timestamp(lCreateTime * 1000);

                long lLastModifiedTime = cursor.getLong(14);
                targetUser.lastModifiedTime = lLastModifiedTime == 0 ? null : new Timestamp(lLastModifiedTime * 1000);

                cursor.getString(13);
            }
        } finally {
            cursor.close();
        }

        return targetUser;
    }

    /**
     * Walks every Role 1 row and keeps the last token seen. Returns an empty string when nobody is
     * signed in, never null from the no-row case.
     */
    public String getUserMioToken() {
        String authStr = "";

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_USER_MIOTOKEN + " FROM " + TABLE_USER + " WHERE " + ITEM_USER_ROLE + "=1;";
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() > 0) {
                for (int d = 0; d < cursor.getCount(); d++) {
                    authStr = cursor.getString(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return authStr;
    }

    /**
     * Gated on a signed-in row existing. The UPDATE has no WHERE clause, so it sets MioToken on
     * every USERS row; insertNewUserInfo keeps that table to one row.
     */
    public boolean updateUserMioToken(String tokenStr) {
        Log.d("Setting", "--------updateUserMioToken---");
        boolean isUpdate = false;
        SQLiteDatabase sdb = this.getWritableDatabase();
        if (isExistLoginAccount()) {
            String stat = "UPDATE " + TABLE_USER + " SET " + ITEM_USER_MIOTOKEN + "=?";
            sdb.execSQL(stat, new Object[]{String.valueOf(tokenStr)});
            isUpdate = true;
            Log.d("Setting", "--------updateUserMioToken---  end");
        }

        return isUpdate;
    }

    /**
     * Same gate and unfiltered UPDATE as updateUserMioToken, applied to the FbToken column.
     */
    public boolean updateUserFBToken(String tokenStr) {
        boolean isUpdate = false;
        SQLiteDatabase sdb = this.getWritableDatabase();
        if (isExistLoginAccount()) {
            String stat = "UPDATE " + TABLE_USER + " SET " + ITEM_USER_FBTOKEN + "=?";
            sdb.execSQL(stat, new Object[]{String.valueOf(tokenStr)});
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * Does nothing for an unknown path. Otherwise it records the server id and both URLs and sets
     * LastSyncTime to now in seconds, so the file stops qualifying in getAllNeedSyncFitFile until
     * its modified time moves past that.
     */
    public void updateFileServerInfo(String fileName, long serverFileId, String downLoadURL, String sharePage) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        if (isExistFile(fileName)) {
            Date dt = new Date();
            long timeSec = dt.getTime() / 1000;
            // The server id is written inside quotes. The column's integer affinity still stores
            // text such as '42' as the number 42.
            String stat = "UPDATE " + TABLE_FILES + " SET " + ITEM_FILE_SERVERFILEID + "='" + serverFileId + "',"
                    + ITEM_FILE_DOWNLOADURL + "=?,"
                    + ITEM_FILE_FBSHAREURL + "=?,"
                    + ITEM_FILE_LASTSYNCTIME + "=" + timeSec
                    + " WHERE " + ITEM_FILE_PATH + "=?;";
            sdb.execSQL(stat, new Object[]{String.valueOf(downLoadURL), String.valueOf(sharePage),
                    String.valueOf(fileName)});
        }
    }

    /**
     * Writes syncTime in seconds for an existing path and returns whether the path was found.
     * syncTime must not be null.
     */
    public boolean updateFileSyncStatus(Date syncTime, String fileName) {
        boolean isUpdate = false;
        SQLiteDatabase sdb = this.getWritableDatabase();
        if (isExistFile(fileName)) {
            String stat = "UPDATE " + TABLE_FILES + " SET " + ITEM_FILE_LASTSYNCTIME + "=" + syncTime.getTime() / 1000
                    + " WHERE " + ITEM_FILE_PATH + "=?;";
            sdb.execSQL(stat, new Object[]{String.valueOf(fileName)});
            isUpdate = true;
        }
        return isUpdate;
    }

    public boolean updateFileModifiedTime(Date modifiedTime, String fileName) {
        boolean isUpdate = false;
        SQLiteDatabase sdb = this.getWritableDatabase();
        if (isExistFile(fileName)) {
            // Holds milliseconds despite its name. The division by 1000 happens in the statement.
            long seconds = modifiedTime.getTime();
            String stat = "UPDATE " + TABLE_FILES + " SET " + ITEM_FILE_LASTMODIFIEDTIME + "=" + seconds / 1000
                    + " WHERE " + ITEM_FILE_PATH + "=?;";
            sdb.execSQL(stat, new Object[]{String.valueOf(fileName)});
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * Looks up one cached statistic by exact type ordinal, attribute and window bounds in seconds.
     * It returns null when no row matches, which callers treat as not cached. If several rows
     * match, the last one wins, and a SQL NULL value becomes "", which callers treat as cached but
     * empty.
     */
    public String getStatisticValueByField(StatisticsType statType, String fieldAttr, Timestamp startTime,
                                            Timestamp endTime, boolean isCheckExpired) {
        String targetValue = null;
        SQLiteDatabase sdb = this.getReadableDatabase();
        Date now_d = new Date();
        Timestamp now = new Timestamp(now_d.getTime());
        String stat = "SELECT " + ITEM_STATISTICS_VALUE
                + " FROM " + TABLE_STATISTICS
                + " WHERE " + ITEM_STATISTICS_TYPE + " = " + statType.ordinal()
                + " AND " + ITEM_STATISTICS_ATTR + " = ?"
                + " AND " + ITEM_STATISTICS_STARTTIME + " = " + startTime.getTime() / 1000
                + " AND " + ITEM_STATISTICS_ENDTIME + " = " + endTime.getTime() / 1000;
        // Freshness rule. If the last completed sync is positive and older than 900 seconds, rows
        // synced in the last 900 seconds are accepted. Otherwise rows synced after that sync time
        // are accepted. With now at 10,000 s and the last sync at 8,000 s the threshold is 9,100.
        // With the last sync at 9,500 s it is 9,500, and with 0 any positive LastSyncTime passes.
        if (isCheckExpired) {
            if (CommonDefine.lastSyncCompletedTime > 0 &&
                    CommonDefine.lastSyncCompletedTime < (now.getTime() / 1000 - TIME_QUERY_INTERVAL)) {
                stat += " AND " + ITEM_STATISTICS_LASTSYNCTIME + " > " + String.valueOf(now.getTime() / 1000 - TIME_QUERY_INTERVAL);
            } else {
                stat += " AND " + ITEM_STATISTICS_LASTSYNCTIME + " > " + String.valueOf(CommonDefine.lastSyncCompletedTime);
            }
        }

        System.out.println("" + stat);

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fieldAttr)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0) {
                // not exists
            } else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    targetValue = cursor.getString(0);
                    if (targetValue == null) targetValue = "";
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return targetValue;
    }

    /**
     * Non-static inner class, so instances belong to a MioDbManager object. It holds one window,
     * which the callers here align to whole days via patterns fixed at 00:00:00 and 23:59:59.
     */
    public class QueryPeriod {
        public Timestamp queryStartTime;
        public Timestamp queryEndTime;
    }

    /**
     * Returns a single window covering the whole period that ends on queryTime's day. DAY is that
     * one day. 7DAYS starts 6 days earlier, giving 7 days inclusive. 4WEEKS starts 27 days
     * earlier, giving 28 days. YEAR runs from January 1 to December 31 of that year. Any other
     * type leaves both bounds null.
     */
    public QueryPeriod getStatisticSummaryQueryPeriod(TimePeriodType periodType, Timestamp queryTime) {

        QueryPeriod qp = new QueryPeriod();

        Date queryDate = new Date(queryTime.getTime());
        Calendar c = Calendar.getInstance();
        int day;

        switch (periodType) {
            case TIME_PERIOD_DAY:
                qp.queryStartTime = CommonDefine.getDateTimeStamp(queryDate, "yyyy-MM-dd 00:00:00");
                qp.queryEndTime = CommonDefine.getDateTimeStamp(queryDate, "yyyy-MM-dd 23:59:59");
                break;
            case TIME_PERIOD_7DAYS:
                c.setTime(queryDate);
                qp.queryEndTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 23:59:59");
                day = c.get(Calendar.DAY_OF_MONTH);
                // Lenient Calendar rolls a day of zero or below into the previous month. Querying
                // day 3 gives day -3, which is 6 calendar days before day 3 whatever the month
                // length.
                c.set(Calendar.DAY_OF_MONTH, day - 6);
                qp.queryStartTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 00:00:00");
                break;
            case TIME_PERIOD_4WEEKS:
                c.setTime(queryDate);
                qp.queryEndTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 23:59:59");
                day = c.get(Calendar.DAY_OF_MONTH);
                c.set(Calendar.DAY_OF_MONTH, day - 27);
                qp.queryStartTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 00:00:00");
                break;
            case TIME_PERIOD_YEAR:
                c.setTime(queryDate);
                // The month and day are set before the end bound is taken. The same Calendar is
                // then moved back to January 1, so the order of these steps matters.
                c.set(Calendar.MONTH, Calendar.DECEMBER);
                c.set(Calendar.DAY_OF_MONTH, 31);
                qp.queryEndTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 23:59:59");

                c.set(Calendar.MONTH, Calendar.JANUARY);
                c.set(Calendar.DAY_OF_MONTH, 1);
                qp.queryStartTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 00:00:00");
                break;
            default:
                break;
        }
        return qp;
    }

    /**
     * Splits the period into the sub-windows that getStatisticData fills one by one, oldest first.
     * It returns null when the period type produces no windows.
     */
    public QueryPeriod[] getStatisticDataQueryPeriod(TimePeriodType periodType, Timestamp queryTime) {
        Calendar c = Calendar.getInstance();
        Date queryDate = new Date(queryTime.getTime());
        ArrayList<QueryPeriod> qp_Arr = new ArrayList<QueryPeriod>();
        switch (periodType) {
            case TIME_PERIOD_DAY: {
                QueryPeriod qp = new QueryPeriod();
                qp.queryStartTime = CommonDefine.getDateTimeStamp(queryDate, "yyyy-MM-dd 00:00:00");
                qp.queryEndTime = CommonDefine.getDateTimeStamp(queryDate, "yyyy-MM-dd 23:59:59");
                qp_Arr.add(qp);
                break;
            }
            case TIME_PERIOD_7DAYS:
                c.setTime(queryDate);
                // Builds seven single-day windows walking back from queryTime. Each one is
                // inserted at index 0, so day queryTime-6 ends up first and queryTime last.
                for (int i = 0; i < 7; i++) {
                    QueryPeriod qp = new QueryPeriod();

                    qp.queryStartTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 00:00:00");
                    qp.queryEndTime = CommonDefine.getDateTimeStamp(c.getTime(), "yyyy-MM-dd 23:59:59");

                    qp_Arr.add(0, qp);
                    c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) - 1));
                }
                break;
            case TIME_PERIOD_4WEEKS:
                c.setTime(queryDate);
                // Builds four 7-day blocks. Each block ends on the current day and starts 6 days
                // earlier, then the cursor steps back one more day. Querying day 28 gives 1-7,
                // 8-14, 15-21 and 22-28 after the front insertions reverse them.
                for (int i = 0; i < 4; i++) {
                    Date eDate = c.getTime();
                    c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) - 6));
                    Date sDate = c.getTime();

                    QueryPeriod qp = new QueryPeriod();
                    qp.queryStartTime = CommonDefine.getDateTimeStamp(sDate, "yyyy-MM-dd 00:00:00");
                    qp.queryEndTime = CommonDefine.getDateTimeStamp(eDate, "yyyy-MM-dd 23:59:59");

                    qp_Arr.add(0, qp);
                    c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) - 1));
                }
                break;
            case TIME_PERIOD_YEAR:
                c.setTime(queryDate);
                c.get(Calendar.YEAR);
                c.set(Calendar.MONTH, Calendar.JANUARY);
                c.set(Calendar.DAY_OF_MONTH, 1);

                // Builds one window per calendar month. Adding a month to the first of a month and
                // then subtracting a day lands on the last day of the starting month, because
                // lenient day 0 is the previous month's end. Adding the day back returns to the
                // next month's first day.
                for (int i = 0; i < 12; i++) {
                    Date sDate = c.getTime();
                    c.set(Calendar.MONTH, (c.get(Calendar.MONTH) + 1));
                    c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) - 1));
                    Date eDate = c.getTime();

                    QueryPeriod qp = new QueryPeriod();
                    qp.queryStartTime = CommonDefine.getDateTimeStamp(sDate, "yyyy-MM-dd 00:00:00");
                    qp.queryEndTime = CommonDefine.getDateTimeStamp(eDate, "yyyy-MM-dd 23:59:59");
                    qp_Arr.add(qp);
                    c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) + 1));
                }
                break;
            default:
                break;
        }
        return qp_Arr.size() == 0 ? null : qp_Arr.toArray(new QueryPeriod[]{});
    }

    /**
     * Writes a NULL placeholder for every summary field of the window, so later reads find a row
     * and see the value as empty instead of missing. DAY periods use the daily field list and
     * others use the general one. A null list writes nothing.
     */
    public void insertStatisticNullSummary(StatisticsType statType, TimePeriodType periodType,
                                            Timestamp startTime, Timestamp endTime) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        StatisticAttributes sa = new StatisticAttributes();
        String[] statDataList;
        if (periodType.equals(TimePeriodType.TIME_PERIOD_DAY)) {
            statDataList = sa.getStatisticDailySummaryField(statType);
        } else {
            statDataList = sa.getStatisticSummaryField(statType);
        }
        if (statDataList != null) {
            for (int i = 0; i < statDataList.length; i++) {

                if (isStatisticInfoExist(statType.ordinal(), statDataList[i], startTime, endTime)) {
                    // Existing rows go through updateStatisticInfo, which binds the four-character
                    // text NULL and refreshes LastSyncTime. New rows get a real SQL NULL.
                    updateStatisticInfo(statType.ordinal(), statDataList[i], startTime, endTime, "NULL");
                } else {
                    String stat = "INSERT INTO " + TABLE_STATISTICS + " ("
                            + ITEM_STATISTICS_TYPE + ","
                            + ITEM_STATISTICS_ATTR + ","
                            + ITEM_STATISTICS_STARTTIME + ","
                            + ITEM_STATISTICS_ENDTIME + ","
                            + ITEM_STATISTICS_VALUE + ","
                            + ITEM_STATISTICS_LASTSYNCTIME
                            + ") VALUES ("
                            + statType.ordinal()
                            + ",?"
                            + "," + startTime.getTime() / 1000
                            + "," + endTime.getTime() / 1000
                            + "," + "NULL" + ","; // values are null

                    Date now = new Date();
                    stat += now.getTime() / 1000 + ");";
                    // Only the attribute name is bound. Type, bounds and sync time are numbers
                    // spliced into the SQL text.
                    sdb.execSQL(stat, new Object[]{String.valueOf(statDataList[i])});
                }
            }
        }
    }

    /**
     * Same placeholder scheme as insertStatisticNullSummary, but for the per-window data fields.
     * addStatisticResult calls it when a window arrives with an empty value map.
     */
    public void insertStatisticNullData(StatisticsType statType, TimePeriodType periodType,
                                         Timestamp startTime, Timestamp endTime) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        StatisticAttributes sa = new StatisticAttributes();
        String[] statDataList;
        if (periodType.equals(TimePeriodType.TIME_PERIOD_DAY)) {
            statDataList = sa.getStatisticDataDailyField(statType);
        } else {
            statDataList = sa.getStatisticDataField(statType);
        }
        if (statDataList != null) {
            for (int i = 0; i < statDataList.length; i++) {

                if (isStatisticInfoExist(statType.ordinal(), statDataList[i], startTime, endTime)) {
                    updateStatisticInfo(statType.ordinal(), statDataList[i], startTime, endTime, "NULL");

                } else {
                    String stat = "INSERT INTO " + TABLE_STATISTICS + " ("
                            + ITEM_STATISTICS_TYPE + ","
                            + ITEM_STATISTICS_ATTR + ","
                            + ITEM_STATISTICS_STARTTIME + ","
                            + ITEM_STATISTICS_ENDTIME + ","
                            + ITEM_STATISTICS_VALUE + ","
                            + ITEM_STATISTICS_LASTSYNCTIME
                            + ") VALUES ("
                            + statType.ordinal()
                            + ",?"
                            + "," + startTime.getTime() / 1000
                            + "," + endTime.getTime() / 1000
                            + "," + "NULL" + ","; // values are null

                    Date now = new Date();
                    stat += now.getTime() / 1000 + ");";

                    System.out.println(" insertStatisticNullData--insert stat=" + stat);

                    sdb.execSQL(stat, new Object[]{String.valueOf(statDataList[i])});
                }
            }
        }
    }

    /**
     * Takes the day containing endTime as a window in seconds and returns that day's ACTIVITY_LIST
     * entries as StatisticsData, or null when there are none.
     */
    public ArrayList<StatisticsData> getLocalRunningFileList(Timestamp endTime) {

        QueryPeriod[] queryPeriods = getStatisticDataQueryPeriod(TimePeriodType.TIME_PERIOD_DAY, endTime);
        StatisticAttributes sa = new StatisticAttributes();
        sa.getStatisticDataDailyField(StatisticsType.STATISTICS_RUNNING);
        ArrayList<StatisticsData> statsDataList = null;
        if (queryPeriods != null) {
            statsDataList = getRunningDailyFileInfoInActivityList(
                    queryPeriods[0].queryStartTime.getTime() / 1000,
                    queryPeriods[0].queryEndTime.getTime() / 1000);
        }

        return statsDataList;
    }

    /**
     * Rebuilds a StatisticsResults from the cache, or returns null as soon as any required field
     * is missing or stale. Sub-windows come from getStatisticDataQueryPeriod and the summary
     * window from getStatisticSummaryQueryPeriod. The field lists come from StatisticAttributes,
     * using the daily lists for DAY periods.
     */
    public StatisticsResults getStatisticData(StatisticsType statType, TimePeriodType periodType,
                                               Timestamp endTime, boolean isCheckExpired) {
        StatisticsResults retResult = new StatisticsResults(statType, periodType, null);
        retResult.statisticsType = statType;
        retResult.timePeriodType = periodType;
        // The returned database is not kept; the call only opens the database, creating or
        // upgrading it if needed, before the lookups.
        this.getReadableDatabase();

        StatisticAttributes sa = new StatisticAttributes();
        String[] statDataList;
        if (periodType == TimePeriodType.TIME_PERIOD_DAY) {
            statDataList = sa.getStatisticDataDailyField(statType);
        } else {
            statDataList = sa.getStatisticDataField(statType);
        }
        // Running statistics for a single day skip the STATISTICS cache entirely. Their entries
        // are taken from ACTIVITY_LIST further down.
        if (statDataList != null &&
                !(statType == StatisticsType.STATISTICS_RUNNING && periodType == TimePeriodType.TIME_PERIOD_DAY)) {
            QueryPeriod[] queryPeriods = getStatisticDataQueryPeriod(periodType, endTime);
            for (int j = 0; j < queryPeriods.length; j++) {
                StatisticsData sd = new StatisticsData();
                sd.startTime = queryPeriods[j].queryStartTime;
                sd.endTime = queryPeriods[j].queryEndTime;
                for (int i = 0; i < statDataList.length; i++)
                {
                    String value = getStatisticValueByField(statType, statDataList[i],
                            sd.startTime, sd.endTime, isCheckExpired);
                    if (value != null) {
                        sd.values.put(statDataList[i], value);
                    } else {
                        // One missing field discards everything gathered so far, so the method
                        // never returns a partly cached result.
                        retResult = null; // no cached value
                        return retResult;
                    }
                }
                retResult.statisticsDataList.add(sd);
            }
        }
        if (statType == StatisticsType.STATISTICS_RUNNING && periodType == TimePeriodType.TIME_PERIOD_DAY) {
            QueryPeriod[] queryPeriods = getStatisticDataQueryPeriod(periodType, endTime);
            if (queryPeriods != null) {
                // The list becomes null when the day has no ACTIVITY_LIST rows. The summary lookup
                // below still runs.
                retResult.statisticsDataList = getRunningDailyFileInfoInActivityList(
                        queryPeriods[0].queryStartTime.getTime() / 1000,
                        queryPeriods[0].queryEndTime.getTime() / 1000);
            }
        }

        String[] summaryFieldList;
        if (periodType == TimePeriodType.TIME_PERIOD_DAY) {
            summaryFieldList = sa.getStatisticDailySummaryField(statType);
        } else {
            summaryFieldList = sa.getStatisticSummaryField(statType);
        }
        QueryPeriod queryPeriod = getStatisticSummaryQueryPeriod(periodType, endTime);
        retResult.summaryData.startTime = queryPeriod.queryStartTime;
        retResult.summaryData.endTime = queryPeriod.queryEndTime;

        // The summary uses the same freshness rule. One missing field turns the whole result into
        // null, and the loop stops.
        for (String key : summaryFieldList) {
            String value = getStatisticValueByField(statType, key,
                    queryPeriod.queryStartTime, queryPeriod.queryEndTime, isCheckExpired);
            if (value != null) {
                if (retResult.summaryData.values.containsKey(key)) {
                    value += retResult.summaryData.values.get(key);
                }
                retResult.summaryData.values.put(key, value);
            } else {
                retResult = null; // no cached value
                break;
            }
        }

        return retResult;
    }

    /**
     * Only the row count is used, so the cursor is never positioned. The attribute is bound and
     * the other keys are spliced in as numbers.
     */
    public boolean isStatisticInfoExist(int type, String attr, Timestamp startTime, Timestamp endTime) {
        boolean isExist = false;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_STATISTICS
                + " WHERE " + ITEM_STATISTICS_TYPE + " = " + String.valueOf(type)
                + " AND " + ITEM_STATISTICS_ATTR + " = ?"
                + " AND " + ITEM_STATISTICS_STARTTIME + " = " + startTime.getTime() / 1000
                + " AND " + ITEM_STATISTICS_ENDTIME + " = " + endTime.getTime() / 1000;
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(attr)});
        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else {
                isExist = true;
            }
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Replaces the cached value and stamps LastSyncTime with now in seconds, so the row passes the
     * next freshness check. The value and the attribute are bound in that order to match the two
     * placeholders.
     */
    public void updateStatisticInfo(int type, String attr, Timestamp startTime, Timestamp endTime, String value) {
        Date now = new Date();
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "UPDATE " + TABLE_STATISTICS
                + " SET " + ITEM_STATISTICS_VALUE + " = ?"
                + ", " + ITEM_STATISTICS_LASTSYNCTIME + " = " + String.valueOf(now.getTime() / 1000)
                + " WHERE " + ITEM_STATISTICS_TYPE + " = " + String.valueOf(type)
                + " AND " + ITEM_STATISTICS_ATTR + " = ?"
                + " AND " + ITEM_STATISTICS_STARTTIME + " = " + startTime.getTime() / 1000
                + " AND " + ITEM_STATISTICS_ENDTIME + " = " + endTime.getTime() / 1000;
        System.out.println(" updateStatisticInfo stat=" + stat);

        sdb.execSQL(stat, new Object[]{String.valueOf(value), String.valueOf(attr)});
    }

    /**
     * Stores each sub-window's values and the summary's values into STATISTICS, upserting per key.
     * Running entries are also copied into ACTIVITY_LIST. A window with an empty value map is
     * recorded through insertStatisticNullData or insertStatisticNullSummary instead.
     */
    public void addStatisticResult(StatisticsResults statsResult) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        String stat;
        for (int i = 0; i < statsResult.statisticsDataList.size(); i++) {
            StatisticsData data = statsResult.statisticsDataList.get(i);

            String subject = null;
            String timestamp = null;
            String totalDistance = null;
            String totalTimerTime = null;
            String fileName = null;

            if (data.values != null && data.values.size() > 0) {
                // Walks the key and value views of the same map side by side. For an unmodified
                // map both views iterate in matching order, so each key pairs with its own value.
                Iterator<Object> iteratorKeys = data.values.keySet().iterator();
                Iterator<Object> iteratorValues = data.values.values().iterator();
                while (iteratorKeys.hasNext() && iteratorValues.hasNext()) {
                    Object key = iteratorKeys.next();
                    Object value = iteratorValues.next();
                    // For running data the custom_title value becomes the activity subject and is
                    // not written to STATISTICS. A null title becomes an empty subject.
                    if (statsResult.statisticsType.equals(StatisticsType.STATISTICS_RUNNING) &&
                            key.toString().equals("custom_title")) {
                        if (value == null) {
                            subject = "";
                        } else subject = value.toString();
                    }  else {
                        if (key.toString().equals("timestamp")) {
                            // sync timestamp to activity list
                            timestamp = value.toString();
                            // For running data, timestamp and filename only feed the ACTIVITY_LIST
                            // row and are skipped here by continue. For other types they are
                            // stored like any field. Distance and duration are captured and still
                            // stored.
                            if (statsResult.statisticsType.equals(StatisticsType.STATISTICS_RUNNING))
                                continue;
                        } else if (statsResult.statisticsType.equals(StatisticsType.STATISTICS_RUNNING) &&
                                key.toString().equals("distance")) {
                            totalDistance = value.toString();
                        } else if (statsResult.statisticsType.equals(StatisticsType.STATISTICS_RUNNING) &&
                                key.toString().equals("duration")) {
                            totalTimerTime = value.toString();
                        } else if (key.toString().equals("filename")) {
                            fileName = value.toString();
                            if (statsResult.statisticsType.equals(StatisticsType.STATISTICS_RUNNING))
                                continue;
                        }
                        if (isStatisticInfoExist(statsResult.statisticsType.ordinal(), key.toString(), data.startTime, data.endTime)) {
                            updateStatisticInfo(statsResult.statisticsType.ordinal(), key.toString(), data.startTime, data.endTime, value.toString());
                        } else {
                            stat = "INSERT INTO " + TABLE_STATISTICS + " ("
                                    + ITEM_STATISTICS_TYPE + ","
                                    + ITEM_STATISTICS_ATTR + ","
                                    + ITEM_STATISTICS_STARTTIME + ","
                                    + ITEM_STATISTICS_ENDTIME + ","
                                    + ITEM_STATISTICS_VALUE + ","
                                    + ITEM_STATISTICS_LASTSYNCTIME
                                    + ") VALUES ("
                                    + statsResult.statisticsType.ordinal()
                                    + ",?,"
                                    + data.startTime.getTime() / 1000
                                    + "," + data.endTime.getTime() / 1000
                                    + "," + "?,";

                            Date now = new Date();
                            stat += now.getTime() / 1000 + ");";
                            System.out.println(" addStatisticResult--insert stat=" + stat);

                            sdb.execSQL(stat, new Object[]{key.toString(), value.toString()});
                        }
                    }
                }
                // only for the activity list, type == RUNNING && subject exist.
                if (statsResult.statisticsType.equals(StatisticsType.STATISTICS_RUNNING) && subject != null) {
                    // The timestamp text is parsed as seconds, so "1500" becomes
                    // Timestamp(1,500,000) ms. An empty or missing timestamp passes null, which
                    // insertActivityList stores as NULL.
                    if (timestamp == null || timestamp.equals("")) {
                        insertActivityList(fileName, subject, null, totalDistance, totalTimerTime);
                    } else
                        insertActivityList(fileName, subject,
                                new Timestamp(Long.valueOf(timestamp) * 1000), totalDistance, totalTimerTime);
                }
            } else if (data.values != null && data.values.size() == 0) {
                insertStatisticNullData(statsResult.statisticsType, statsResult.timePeriodType,
                        data.startTime, data.endTime);
            }
        }
        // The summary uses the same upsert per key with no special keys. Its window comes from
        // summaryData itself, not from the sub-windows.
        StatisticsData data = statsResult.summaryData;
        if (data.values != null && data.values.size() > 0) {
            Iterator<Object> iteratorKeys = data.values.keySet().iterator();
            Iterator<Object> iteratorValues = data.values.values().iterator();
            while (iteratorKeys.hasNext() && iteratorValues.hasNext()) {
                Object key = iteratorKeys.next();
                Object value = iteratorValues.next();
                if (isStatisticInfoExist(statsResult.statisticsType.ordinal(), key.toString(), data.startTime, data.endTime)) {
                    updateStatisticInfo(statsResult.statisticsType.ordinal(), key.toString(), data.startTime, data.endTime, value.toString());
                } else {
                    stat = "INSERT INTO " + TABLE_STATISTICS + " ("
                            + ITEM_STATISTICS_TYPE + ","
                            + ITEM_STATISTICS_ATTR + ","
                            + ITEM_STATISTICS_STARTTIME + ","
                            + ITEM_STATISTICS_ENDTIME + ","
                            + ITEM_STATISTICS_VALUE + ","
                            + ITEM_STATISTICS_LASTSYNCTIME
                            + ") VALUES ("
                            + statsResult.statisticsType.ordinal()
                            + ",?,"
                            + data.startTime.getTime() / 1000
                            + "," + data.endTime.getTime() / 1000
                            + "," + "?,";

                    Date now = new Date();
                    stat += now.getTime() / 1000 + ");";
                    System.out.println(" addStatisticResult stat=" + stat);

                    sdb.execSQL(stat, new Object[]{key.toString(), value.toString()});
                }
            }
        } else if (data.values != null && data.values.size() == 0) {
            insertStatisticNullSummary(statsResult.statisticsType, statsResult.timePeriodType,
                    data.startTime, data.endTime);
        }
    }

    /**
     * Builds an UPDATE that always sets Type and IsExists and adds only the fields that are set: a
     * non-zero server id and CRC, non-null times, and non-empty URLs. downloadURL and FBShareURL
     * must be non-null for equals to run.
     */
    public void updateFileInfo(FitFileInfo fileInfo) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        String stat = "UPDATE " + TABLE_FILES + " SET " + ITEM_FILE_TYPE + "=" + String.valueOf(fileInfo.type);

        if (fileInfo.serverFileId != 0) {
            stat += "," + ITEM_FILE_SERVERFILEID + "=" + fileInfo.serverFileId;
        }

        if (fileInfo.timestamp != null) {
            stat += "," + ITEM_FILE_TIMESTAMP + "=" + fileInfo.timestamp.getTime() / 1000;
        }

        if (fileInfo.lastModifiedTime != null) {
            stat += "," + ITEM_FILE_LASTMODIFIEDTIME + "=" + fileInfo.lastModifiedTime.getTime() / 1000;
        }
        if (fileInfo.lastSyncTime != null) {
            stat += "," + ITEM_FILE_LASTSYNCTIME + "=" + fileInfo.lastSyncTime.getTime() / 1000;
        }

        // Bind values are added in the order their placeholders appear, with the path added last
        // for the WHERE clause. If only downloadURL is set, the SQL reads SET
        // Type=..,DownloadURL=?,IsExists =.. WHERE Path=? with arguments url, path.
        ArrayList<Object> bindArgs = new ArrayList<>();
        if (!fileInfo.downloadURL.equals("")) {
            stat += "," + ITEM_FILE_DOWNLOADURL + "=?";
            bindArgs.add(fileInfo.downloadURL);
        }
        if (!fileInfo.FBShareURL.equals("")) {
            stat += "," + ITEM_FILE_FBSHAREURL + "=?";
            bindArgs.add(fileInfo.FBShareURL);
        }

        if (fileInfo.CRC != 0) {
            stat += "," + ITEM_FILE_CRC + "=" + fileInfo.CRC;
        }

        stat += "," + ITEM_FILE_ISEXISTS + " =" + fileInfo.isExists;

        stat += " WHERE " + ITEM_FILE_PATH + "=?;";
        bindArgs.add(String.valueOf(fileInfo.path));
        System.out.println(" updateFileInfo stat=" + stat);

        sdb.execSQL(stat, bindArgs.toArray());
    }

    /**
     * Upserts by path. An existing row whose stored CRC equals the incoming non-zero CRC keeps its
     * data. Only the modified time is refreshed, and if the file was synced before, the sync time
     * is moved to now. Any other existing row gets the selective updateFileInfo. A new path is
     * inserted with every column.
     */
    public void insertFileInfo(FitFileInfo fileInfo) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "";

        // check file
        if (isExistFile(fileInfo.path)) {
            // update file info
            long crc = getFileCrc(fileInfo.path);
            Timestamp syncTime = getFitFileSyncTime(fileInfo.path);
            // A stored CRC of 0 never counts as a match, so a file whose CRC was never recorded
            // always takes the full update.
            if (fileInfo.CRC == crc && crc != 0) {
                Log.i("miH", "insertFileInfo---- crc is same, sync will skip----" + fileInfo.path);
                if (fileInfo.lastModifiedTime != null) {
                    Log.d("miH", "insertFileInfo---update modified time--" + fileInfo.lastModifiedTime);
                    updateFileModifiedTime(fileInfo.lastModifiedTime, fileInfo.path);
                }
                if (syncTime != null) {
                    Log.d("miH", "insertFileInfo---updateFileSyncStatus--");
                    // This runs after the modified-time update so the sync time is not older than
                    // the modified time. That keeps the file out of getAllNeedSyncFitFile unless
                    // both fall in the same second, because that query uses <=.
                    updateFileSyncStatus(new Date(), fileInfo.path);
                }
            } else {
                updateFileInfo(fileInfo);
            }
        } else {
			/*
			 * insert new file
			 * INSERT INTO FILES 
			 * VALUES (..., ..., 1, path, 1, 
			 * 		TimeStamp, LastModifiedTime, LastSyncTime, ..., DownLoadURL,
			 * 		CRC);
			 */

            if (fileInfo.CRC > 0) {
                Log.i("miH", "insertFileInfo NEW---- crc > 0----" + fileInfo.path);
            }

            stat += "INSERT INTO " + TABLE_FILES + " ("
                    + ITEM_FILE_SERVERFILEID + ","
                    + ITEM_FILE_TYPE + ","
                    + ITEM_FILE_PATH + ","
                    + ITEM_FILE_USERID + ","
                    + ITEM_FILE_TIMESTAMP + ","
                    + ITEM_FILE_LASTMODIFIEDTIME + ","
                    + ITEM_FILE_LASTSYNCTIME + ","
                    + ITEM_FILE_ISEXISTS + ","
                    + ITEM_FILE_ISCORRUPTED + ","
                    + ITEM_FILE_DOWNLOADURL + ","
                    + ITEM_FILE_FBSHAREURL + ","
                    + ITEM_FILE_CRC
                    + ") VALUES ("
                    + fileInfo.serverFileId + ","
                    + fileInfo.type + ","
                    + "?,"
                    + 1 + ","; // temp userID = 1

            // Null times are written as SQL NULL rather than 0, which getAllNeedSyncFitFile's IS
            // NULL test depends on for LastSyncTime.
            if (fileInfo.timestamp == null)
                stat += "NULL" + ",";
            else
                stat += fileInfo.timestamp.getTime() / 1000 + ",";

            if (fileInfo.lastModifiedTime == null)
                stat += "NULL" + ",";
            else
                stat += fileInfo.lastModifiedTime.getTime() / 1000 + ",";

            if (fileInfo.lastSyncTime == null)
                stat += "NULL" + ",";
            else
                stat += fileInfo.lastSyncTime.getTime() / 1000 + ",";

            stat += fileInfo.isExists + ","
                    + fileInfo.isCorrupted + ","
                    + "?,"
                    + "?,"
                    + fileInfo.CRC + " ); ";
            System.out.println(" InsertFileInfo stat=" + stat);

            // Three bound values match the three placeholders: the path after the type, and the
            // two URLs after IsCorrupted. String.valueOf turns a null URL into the text "null".
            sdb.execSQL(stat, new Object[]{String.valueOf(fileInfo.path),
                    String.valueOf(fileInfo.downloadURL), String.valueOf(fileInfo.FBShareURL)});
        }
    }

    /**
     * Returns the server id of the last row with this path, or 0 when none exists.
     */
    public long getServerFileIdInFiles(String fileName) {
        long serverFileId = 0;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_SERVERFILEID + " FROM " + TABLE_FILES
                + " WHERE " + ITEM_FILE_PATH + "=?;";
        System.out.println("" + stat);

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                System.out.println("getServerFileIdInFiles null");
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    serverFileId = cursor.getLong(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return serverFileId;
    }

    /**
     * Returns the stored CRC of the last row with this path, or 0 when none exists. insertFileInfo
     * reads 0 as "no CRC known".
     */
    public long getFileCrc(String fileName) {
        long fileCrc = 0;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_CRC + " FROM " + TABLE_FILES
                + " WHERE " + ITEM_FILE_PATH + "=?;";
        System.out.println("" + stat);

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() > 0) {
                for (int d = 0; d < cursor.getCount(); d++) {
                    fileCrc = cursor.getLong(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return fileCrc;
    }

    /**
     * Returns the row id for the path, or -1 when the path is unknown.
     */
    public int getFileIdInFiles(String fileName) {
        int fileId = -1;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_id + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        System.out.println("" + stat);

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() > 0) {
                for (int d = 0; d < cursor.getCount(); d++) {
                    fileId = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return fileId;
    }

    /**
     * Returns the DEVICES id for the UUID, or -1 when the UUID is unknown. insertDeviceInfo stops
     * before writing versions on -1.
     */
    public int getDeviceIdByUUID(String uuid) {
        int deviceId = -1;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_id + " FROM " + TABLE_DEVICES + " WHERE " + ITEM_DEVICES_UUID + "=?"
                + ";";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(uuid)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() > 0) {
                for (int d = 0; d < cursor.getCount(); d++) {
                    deviceId = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return deviceId;
    }

    /**
     * Both bounds are in seconds and inclusive. Rows with a NULL Timestamp never satisfy the
     * range. Each row becomes a StatisticsData carrying the query window and the keys timestamp,
     * filename, distance, duration and custom_title, the same keys addStatisticResult turns back
     * into ACTIVITY_LIST rows. Returns null when nothing matches.
     */
    public ArrayList<StatisticsData> getRunningDailyFileInfoInActivityList(long startTime, long endTime) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_ACTIVITY_LIST
                + " WHERE " + ITEM_ACTIVITYLIST_TIMESTAMP + ">=" + startTime
                + " AND " + ITEM_ACTIVITYLIST_TIMESTAMP + "<=" + endTime + ";";
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();
        ArrayList<StatisticsData> retData;

        try {
            if (cursor.getCount() == 0)
                return null;
            else {
                retData = new ArrayList<>();
                for (int d = 0; d < cursor.getCount(); d++) {
                    StatisticsData sd = new StatisticsData();
                    // Every entry gets the query's whole window as its bounds, not the activity's
                    // own time.
                    sd.startTime = new Timestamp(1000 * startTime);
                    sd.endTime = new Timestamp(1000 * endTime);

                    String fileName = cursor.getString(0);
                    String subject = cursor.getString(1);

                    long timestamp = cursor.getLong(2);
                    float distance = cursor.getFloat(3);
                    float duration = cursor.getFloat(4);

                    sd.values.put("timestamp", timestamp);
                    sd.values.put("filename", fileName);
                    sd.values.put("distance", distance);
                    sd.values.put("duration", duration);
                    sd.values.put("custom_title", subject);

                    retData.add(sd);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return retData;
    }

    /**
     * Exact FileName match. Callers pass names already ending in .fit.
     */
    public boolean isExistFileInfoInActivityList(String FileName) {
        boolean isExist;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_ACTIVITY_LIST + " WHERE "
                + ITEM_ACTIVITYLIST_FILENAME + "=?;";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(FileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else isExist = true;
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * update ACTIVITY_LIST by name
     * @param fileName
     * @param subject
     * @param createdTime
     * @param totalDis
     * @param totoalTimerTime
     */
    public void updateActivityList(String fileName, String subject,
                                   Timestamp createdTime, String totalDis, String totoalTimerTime) {
        Date now = new Date();
        Timestamp nowts = new Timestamp(now.getTime());

        Timestamp timestamp = createdTime == null ? nowts : createdTime;

        SQLiteDatabase sdb = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ITEM_ACTIVITYLIST_SUBJECT, subject);
        cv.put(ITEM_ACTIVITYLIST_TIMESTAMP, timestamp.getTime() / 1000);
        cv.put(ITEM_ACTIVITYLIST_TOTALDISTANCE, totalDis);
        cv.put(ITEM_ACTIVITYLIST_TOTALTIMERTIME, totoalTimerTime);
        cv.put(ITEM_ACTIVITYLIST_LASTSYNCTIME, nowts.getTime() / 1000);
        String where = ITEM_ACTIVITYLIST_FILENAME + "=?";
        sdb.update(TABLE_ACTIVITY_LIST, cv, where, new String[]{String.valueOf(fileName)});
    }

    /**
     * insert ACTIVITY_LIST by name
     * @param fileName
     * @param subject
     * @param createdTime
     * @param totalDis
     * @param totoalTimerTime
     */
    public void insertActivityList(String fileName, String subject,
                                    Timestamp createdTime, String totalDis, String totoalTimerTime) {
        if (fileName != null) {

            if (!fileName.contains(".fit"))
                fileName += ".fit";

            SQLiteDatabase sdb = this.getWritableDatabase();

            if (isExistFileInfoInActivityList(fileName)) {

                Log.d("DataCenter", "insertActivityList --- isExistFileInfoInActivityList--" + fileName);
                updateActivityList(fileName, subject, createdTime, totalDis, totoalTimerTime);

            } else {
                Date now = new Date();
                Timestamp nowts = new Timestamp(now.getTime());

                ContentValues cv = new ContentValues();
                cv.put(ITEM_ACTIVITYLIST_FILENAME, fileName);
                cv.put(ITEM_ACTIVITYLIST_SUBJECT, subject);

                // Casting null to byte[] picks the ContentValues.put overload that stores SQL
                // NULL, which keeps the row out of range queries on Timestamp.
                if (createdTime == null)
                    cv.put(ITEM_ACTIVITYLIST_TIMESTAMP, (byte[]) null);
                else
                    cv.put(ITEM_ACTIVITYLIST_TIMESTAMP, createdTime.getTime() / 1000);

                cv.put(ITEM_ACTIVITYLIST_TOTALDISTANCE, totalDis);
                cv.put(ITEM_ACTIVITYLIST_TOTALTIMERTIME, totoalTimerTime);
                cv.put(ITEM_ACTIVITYLIST_LASTSYNCTIME, nowts.getTime() / 1000);

                if (sdb.insert(TABLE_ACTIVITY_LIST, null, cv) != 0)
                    Log.d("DataCenter", "insertActivityList Record added successfully");
                else
                    Log.d("DataCenter", "insertActivityList Record added failed...!");
            }
        }
    }
    /**
     * Exact UUID match, used by insertDeviceInfo to choose update or insert.
     */
    public boolean isExistDeviceInfo(String uuid) {
        boolean isExist = false;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_DEVICES + " WHERE " + ITEM_DEVICES_UUID + " = ?;";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(uuid)});
        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else {
                isExist = true;
            }
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Product and serial number are numbers spliced into the SQL text. The product name and the
     * UUID are bound in the order of their placeholders.
     */
    public void updateDeviceInfo(DeviceInfo device) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        String stat = "UPDATE " + TABLE_DEVICES
                + " SET " + ITEM_DEVICES_PRODUCT_NAME + "=?"
                + "," + ITEM_DEVICES_PRODUCT + "=" + device.product
                + "," + ITEM_DEVICES_SERIAL_NUMBER + "=" + device.serialNumber
                + " WHERE " + ITEM_DEVICES_UUID + "=?;";
        System.out.println(" UpdateDeviceInfo stat=" + stat);
        sdb.execSQL(stat, new Object[]{String.valueOf(device.productName), String.valueOf(device.uuid)});
    }

    /**
     * Matches on device id and part name together, so each device holds at most one version per
     * part when written through insertDeviceInfo.
     */
    public boolean isExistDeviceVersion(int deviceId, String departName) {
        boolean isExist = false;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_DEVICES_VERSIONS + " WHERE " + ITEM_DEVICESVERSIONS_DEVICEID + "="
                + deviceId + " AND " + ITEM_DEVICESVERSIONS_PARTNAME + "=?;";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(departName)});
        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else {
                isExist = true;
            }
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Overwrites the version for one device and part. Rows of other parts stay as they are.
     */
    public void updateDeviceVersion(int deviceId, String departName, int version) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "UPDATE " + TABLE_DEVICES_VERSIONS
                + " SET " + ITEM_DEVICESVERSIONS_VERSION + "=" + version
                + " WHERE " + ITEM_DEVICESVERSIONS_DEVICEID + "=" + deviceId + " AND "
                + ITEM_DEVICESVERSIONS_PARTNAME + "=?;";
        System.out.println(" UpdateDeviceVersion stat=" + stat);

        sdb.execSQL(stat, new Object[]{String.valueOf(departName)});
    }

    /**
     * Returns null rather than an empty list when the device has no versions. Column 0 is
     * DeviceId, so the part name is column 1 and the version is column 2.
     */
    public ArrayList<DeviceVersion> getDeviceVersion(int deviceId) {
        ArrayList<DeviceVersion> deviceVersions = new ArrayList<>();

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_DEVICES_VERSIONS + " WHERE " + ITEM_DEVICESVERSIONS_DEVICEID + "="
                + deviceId;

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return null;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    DeviceVersion dv = new DeviceVersion();
                    dv.partName = cursor.getString(1);
                    dv.version = cursor.getInt(2);
                    deviceVersions.add(dv);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return deviceVersions;
    }

    /**
     * Returns null when no device is stored, otherwise one DeviceInfo per row with its version
     * list. That list may be null. getDeviceVersion runs a second query while this cursor is still
     * open.
     */
    public DeviceInfo[] getBoundDevices() {
        DeviceInfo[] infos = null;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_DEVICES;

        ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>();

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return infos;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    DeviceInfo deviceInfo = new DeviceInfo();

                    int deviceId = cursor.getInt(0);
                    deviceInfo.uuid = cursor.getString(1);
                    deviceInfo.productName = cursor.getString(2);
                    deviceInfo.product = cursor.getInt(3);
                    deviceInfo.serialNumber = cursor.getInt(4);

                    deviceInfo.deviceVersionList = getDeviceVersion(deviceId);
                    deviceInfoList.add(deviceInfo);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return deviceInfoList.toArray(new DeviceInfo[]{});
    }

    /**
     * Upserts the device by UUID, then looks up its row id. The lookup works for both new and
     * existing devices. Each version is then upserted by part name under that id.
     */
    public void insertDeviceInfo(DeviceInfo device) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        // insert Device Info.
        if (isExistDeviceInfo(device.uuid)) {
            updateDeviceInfo(device);
        } else {
			/*
			 * insert new device
			 * INSERT INTO DEVICES
			 * VALUES (device.uuid, ..., device.product, device.serialNumber);
			 */
            String stat = "INSERT INTO " + TABLE_DEVICES + " (" + ITEM_DEVICES_UUID + " , " + ITEM_DEVICES_PRODUCT_NAME
                    + " , " + ITEM_DEVICES_PRODUCT + " , " + ITEM_DEVICES_SERIAL_NUMBER
                    + ") VALUES (?,?," + device.product + ","
                    + device.serialNumber + "); ";
            System.out.println(" InsertDeviceInfo1 stat=" + stat);

            sdb.execSQL(stat, new Object[]{String.valueOf(device.uuid), String.valueOf(device.productName)});
        }

        // insert Device Version Info.
        int deviceid = getDeviceIdByUUID(device.uuid);
        // Without a device id the version rows would have nothing to point to, so they are
        // skipped.
        if (deviceid < 0)
            return;

        if (device.deviceVersionList != null && device.deviceVersionList.size() > 0) {
            ArrayList<DeviceVersion> dvList = device.deviceVersionList;

            for (int i = 0; i < dvList.size(); i++) {
                if (isExistDeviceVersion(deviceid, dvList.get(i).partName)) {
                    updateDeviceVersion(deviceid, dvList.get(i).partName, dvList.get(i).version);
                } else {
					/*
					 * insert new device version
					 * INSERT INTO DEVICES_VERSIONS
					 * VALUES (deviceid, dvList[i].partName, dvList[i].version);
					 */
                    String stat = "INSERT INTO " + TABLE_DEVICES_VERSIONS + " (" + ITEM_DEVICESVERSIONS_DEVICEID
                            + " , " + ITEM_DEVICESVERSIONS_PARTNAME + " , " + ITEM_DEVICESVERSIONS_VERSION
                            + ") VALUES (" + deviceid + ",?," + dvList.get(i).version
                            + "); ";
                    System.out.println(" InsertDeviceInfo2 stat=" + stat);

                    sdb.execSQL(stat, new Object[]{String.valueOf(dvList.get(i).partName)});
                }
            }
        }
    }

    /**
     * Lists files flagged IsExists=1 with type, path and modified time in seconds. Returns null
     * when none match.
     */
    public ArrayList<FileBaseInfo> getAllExistFileInLocal() {
        ArrayList<FileBaseInfo> fileList = null;

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_TYPE + "," + ITEM_FILE_PATH + "," + ITEM_FILE_LASTMODIFIEDTIME + " FROM "
                + TABLE_FILES + " WHERE " + ITEM_FILE_ISEXISTS + "=1;";

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return fileList;
            else {
                fileList = new ArrayList<>();
                for (int d = 0; d < cursor.getCount(); d++) {
                    FileBaseInfo fbi = new FileBaseInfo();
                    fbi.fileType = cursor.getShort(0);
                    fbi.fileName = cursor.getString(1);
                    fbi.updateTime = cursor.getLong(2);
                    fileList.add(fbi);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return fileList;
    }

    /**
     * Lists every WORKOUT-type file with its server id, whatever its IsExists flag. Returns null
     * when none match.
     */
    public ArrayList<FileBaseInfo> getAllLocalWorkoutFitFile() {
        ArrayList<FileBaseInfo> fileList = null;

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_TYPE + "," + ITEM_FILE_PATH + "," + ITEM_FILE_LASTMODIFIEDTIME
                + "," + ITEM_FILE_SERVERFILEID + " FROM "
                + TABLE_FILES + " WHERE " + ITEM_FILE_TYPE + "=" + FileType.WORKOUT.getValue() + ";";

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return fileList;
            else {
                fileList = new ArrayList<>();
                for (int d = 0; d < cursor.getCount(); d++) {
                    FileBaseInfo fbi = new FileBaseInfo();
                    fbi.fileType = (short) cursor.getInt(0);
                    fbi.fileName = cursor.getString(1);
                    fbi.updateTime = cursor.getLong(2);
                    fbi.serverId = cursor.getLong(3);
                    fileList.add(fbi);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return fileList;
    }

    /**
     * Picks existing files that were never synced or were last synced at or before their last
     * modification, in seconds. With modified 1000 and synced 1000 the file is selected; with
     * synced 1001 it is not. A NULL modified time with a non-null sync time never compares true,
     * so such rows are left out.
     */
    public ArrayList<FileBaseInfo> getAllNeedSyncFitFile() {
        ArrayList<FileBaseInfo> fileList = null;

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_TYPE + ", "
                + ITEM_FILE_PATH + ", "
                + ITEM_FILE_LASTMODIFIEDTIME
                + " FROM " + TABLE_FILES
                + " WHERE (" + ITEM_FILE_LASTSYNCTIME + " is NULL OR " + ITEM_FILE_LASTSYNCTIME + "<=" + ITEM_FILE_LASTMODIFIEDTIME + ")"
                + " AND " + ITEM_FILE_ISEXISTS + ">0"
                + ";";

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return fileList;
            else {
                fileList = new ArrayList<>();
                for (int d = 0; d < cursor.getCount(); d++) {
                    FileBaseInfo fbi = new FileBaseInfo();
                    fbi.fileType = cursor.getShort(0);
                    fbi.fileName = cursor.getString(1);
                    fbi.updateTime = cursor.getLong(2);
                    fileList.add(fbi);

                    cursor.moveToNext();

                }
            }
        } finally {
            cursor.close();
        }

        return fileList;

    }

    /**
     * Lists files of one type whose Timestamp falls on queryTime's calendar day. Returns null when
     * none match. Column 4 (UserID) and column 12 (CRC) are not read, so CRC keeps the value
     * FitFileInfo starts with.
     */
    public FitFileInfo[] getFitFileInfoByDate(short fileType, Date queryTime) {
        Timestamp startTime = CommonDefine.getDateTimeStamp(queryTime, "yyyy-MM-dd 00:00:00");
        Timestamp endTime = CommonDefine.getDateTimeStamp(queryTime, "yyyy-MM-dd 23:59:59");

        SQLiteDatabase sdb = this.getReadableDatabase();
        ArrayList<FitFileInfo> lfi_list = new ArrayList<>();

        String stat = "SELECT * FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_TYPE + "=" + String.valueOf(fileType)
                + " AND " + ITEM_FILE_TIMESTAMP + ">=" + startTime.getTime() / 1000 + " AND " + ITEM_FILE_TIMESTAMP
                + "<=" + endTime.getTime() / 1000 + ";";
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return null;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    FitFileInfo lfi = new FitFileInfo();

                    lfi.id = cursor.getInt(0);
                    lfi.serverFileId = cursor.getLong(1);
                    lfi.type = cursor.getShort(2);
                    lfi.path = cursor.getString(3);

                    long lCreatedTime = cursor.getLong(5);
                    // A stored 0 means no time and maps to null, the same rule used by the other
                    // FITS readers here.
                    if (lCreatedTime != 0L)
                        lfi.timestamp = new Timestamp(lCreatedTime * 1000);
                    else
                        lfi.timestamp = null;

                    long lLastModifiedTime = cursor.getLong(6);
                    if (lLastModifiedTime != 0L)
                        lfi.lastModifiedTime = new Timestamp(lLastModifiedTime * 1000);
                    else
                        lfi.lastModifiedTime = null;

                    long lLastSyncTime = cursor.getLong(7);
                    if (lLastSyncTime != 0L)
                        lfi.lastSyncTime = new Timestamp(lLastSyncTime * 1000);
                    else
                        lfi.lastSyncTime = null;

                    lfi.isExists = cursor.getInt(8);
                    lfi.isCorrupted = cursor.getInt(9);
                    lfi.downloadURL = cursor.getString(10);
                    lfi.FBShareURL = cursor.getString(11);
                    lfi_list.add(lfi);

                    cursor.moveToNext();
                }

                return lfi_list.toArray(new FitFileInfo[]{});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Same row mapping as getFitFileInfoByDate, but the window is supplied by the caller. Both
     * bounds are inclusive and compared in seconds.
     */
    public FitFileInfo[] getFitFileInfoByPeriod(short fileType, Timestamp startTime, Timestamp endTime) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        ArrayList<FitFileInfo> lfi_list = new ArrayList<>();

        String stat = "SELECT * FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_TYPE + "=" + String.valueOf(fileType)
                + " AND " + ITEM_FILE_TIMESTAMP + ">=" + startTime.getTime() / 1000 + " AND " + ITEM_FILE_TIMESTAMP
                + "<=" + endTime.getTime() / 1000 + ";";
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0)
                return null;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    FitFileInfo lfi = new FitFileInfo();

                    lfi.id = cursor.getInt(0);
                    lfi.serverFileId = cursor.getLong(1);
                    lfi.type = cursor.getShort(2);
                    lfi.path = cursor.getString(3);

                    long lCreatedTime = cursor.getLong(5);
                    if (lCreatedTime != 0L)
                        lfi.timestamp = new Timestamp(lCreatedTime * 1000);
                    else
                        lfi.timestamp = null;

                    long lLastModifiedTime = cursor.getLong(6);
                    if (lLastModifiedTime != 0L)
                        lfi.lastModifiedTime = new Timestamp(lLastModifiedTime * 1000);
                    else
                        lfi.lastModifiedTime = null;

                    long lLastSyncTime = cursor.getLong(7);
                    if (lLastSyncTime != 0L)
                        lfi.lastSyncTime = new Timestamp(lLastSyncTime * 1000);
                    else
                        lfi.lastSyncTime = null;

                    lfi.isExists = cursor.getInt(8);
                    lfi.isCorrupted = cursor.getInt(9);
                    lfi.downloadURL = cursor.getString(10);
                    lfi.FBShareURL = cursor.getString(11);
                    lfi_list.add(lfi);

                    cursor.moveToNext();
                }

                return lfi_list.toArray(new FitFileInfo[]{});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * True when any summary row falls on the given calendar day. Only the count is used, not the
     * selected columns.
     */
    public boolean isExistMonitorDataByDate(Date time) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        Timestamp startTs;
        Timestamp endTs;
        startTs = CommonDefine.getDateTimeStamp(time, "yyyy-MM-dd 00:00:00");
        endTs = CommonDefine.getDateTimeStamp(time, "yyyy-MM-dd 23:59:59");

        String stat = "SELECT " + ITEM_MONITORINGINFO_TOTALCALORIES
                + "," + ITEM_MONITORINGINFO_TOTALDISTANCE
                + "," + ITEM_MONITORINGINFO_TOTALCYCLES
                + " FROM " + TABLE_MONITORING_INFO
                + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP + ">=" + startTs.getTime() / 1000
                + " AND " + ITEM_MONITORINGINFO_TIMESTAMP + "<=" + endTs.getTime() / 1000;
        boolean isExist;
        Log.d("Monitor", "getMonitorDataByDate----" + stat);
        Cursor infoCursor = sdb.rawQuery(stat, null);
        infoCursor.moveToFirst();
        try {
            if (infoCursor.getCount() == 0) {
                Log.d("Monitor", "isExistMonitorDataByDate------false");
                isExist = false;
            } else {
                Log.d("Monitor", "isExistMonitorDataByDate------true");
                isExist = true;
            }
        } finally {
            infoCursor.close();
        }

        return isExist;
    }

    /**
     * Reads the day's first summary row into totals that default to 0, then the day's samples.
     * Returns null when there are no samples, even if a summary exists. Otherwise the map holds
     * three TimeSeriesData lists under calories, distance and cycles, plus the totals and the step
     * goal.
     */
    public Map<Object, Object> getMonitorDataByDate(Date time) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        Timestamp startTs;
        Timestamp endTs;
        startTs = CommonDefine.getDateTimeStamp(time, "yyyy-MM-dd 00:00:00");
        endTs = CommonDefine.getDateTimeStamp(time, "yyyy-MM-dd 23:59:59");
        int totalCals = 0, stepGoal = 0, totalActiveTime = 0, totalActiveCal = 0;
        float totalDis = 0.0f, totalCyc = 0.0f;
        String stat = "SELECT " + ITEM_MONITORINGINFO_TOTALCALORIES
            + "," + ITEM_MONITORINGINFO_TOTALDISTANCE
            + "," + ITEM_MONITORINGINFO_TOTALCYCLES
            + "," + ITEM_MONITORINGINFO_GOALSTEPS
            + "," + ITEM_MONITORINGINFO_TOTALACTIVETIME
            + "," + ITEM_MONITORINGINFO_TOTALACTIVECALORIES
            + " FROM " + TABLE_MONITORING_INFO
            + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP + ">=" + startTs.getTime() / 1000
            + " AND " + ITEM_MONITORINGINFO_TIMESTAMP + "<=" + endTs.getTime() / 1000;
        Log.d("Monitor", "getMonitorDataByDate----" + stat);
        Cursor infoCursor = sdb.rawQuery(stat, null);
        infoCursor.moveToFirst();
        try {
            if (infoCursor.getCount() == 0) {
                Log.d("Monitor", "getMonitorDataByDate----monitorinfo--null");
            } else {
                totalCals = infoCursor.getInt(0);
                totalDis = infoCursor.getFloat(1);
                totalCyc = infoCursor.getFloat(2);
                stepGoal = infoCursor.getInt(3);
                totalActiveTime = infoCursor.getInt(4);
                totalActiveCal = infoCursor.getInt(5);
                Log.d("Monitor", "getMonitorDataByDate----" + totalCals + "--" + totalDis + "--" + totalCyc + "--"
                        + stepGoal + "--" + totalActiveTime + "--" + totalActiveCal);
                infoCursor.moveToNext();
            }
        } finally {
            infoCursor.close();
        }

        stat = "SELECT * FROM " + TABLE_MONITORING + " WHERE " + ITEM_MONITORING_TIMESTAMP + ">="
                + startTs.getTime() / 1000 + " AND " + ITEM_MONITORING_TIMESTAMP + "<=" + endTs.getTime() / 1000;
        Log.d("Monitor", "getMonitorDataByDate----" + stat);
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() == 0) {
                Log.d("Monitor", "getMonitorDataByDate----datalist--null");
                return null;
            }
            else {
                ArrayList<TimeSeriesData> caloriesDataList = new ArrayList<>();
                ArrayList<TimeSeriesData> distanceDataList = new ArrayList<>();
                ArrayList<TimeSeriesData> cyclesDataList = new ArrayList<>();
                for (int d = 0; d < cursor.getCount(); d++) {
                    // generateMonitor receives the cursor positioned on the current sample row.
                    // The loop advances it afterwards, so samples are handed over in the order the
                    // query returns them.
                    TimeSeriesData.generateMonitor(cursor, caloriesDataList, distanceDataList, cyclesDataList);

                    cursor.moveToNext();
                }

                Map<Object, Object> mapData = new HashMap<>();
                mapData.put("calories", caloriesDataList);
                mapData.put("distance", distanceDataList);
                mapData.put("cycles", cyclesDataList);
                mapData.put("totalCal", totalCals);
                mapData.put("totalCyc", totalCyc);
                mapData.put("totalDistance", totalDis);
                mapData.put("totalActiveTime", totalActiveTime);
                mapData.put("totalActiveCalories", totalActiveCal);
                mapData.put("stepGoal",stepGoal);
                Log.d("Monitor", "getMonitorDataByDate----111-" + caloriesDataList.size());
                return mapData;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches the exact second across all summaries, so a sample from another import at the same
     * second counts too.
     */
    public boolean isExistMonitorData(long timestamp) {
        boolean isExist = false;
        SQLiteDatabase sdb = this.getReadableDatabase();

        String stat = "SELECT * FROM " + TABLE_MONITORING
                + " WHERE " + ITEM_MONITORING_TIMESTAMP + " = " + timestamp;
        Cursor cursor = sdb.rawQuery(stat, null);
        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else {
                isExist = true;
            }
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Inserts a sample only if no sample exists at that exact second, so the first write for a
     * second is kept. Floats are formatted with Locale.US and two decimals: 3.14159 is written as
     * 3.14, and the decimal point stays a dot on devices whose locale uses a comma, which would
     * otherwise split one value in two.
     */
    public void insertMonitorData(int monitorInfoId, long timestamp, int calories, float distance, float cycles,
                                   float activeTime, int activeCalories) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        if (!isExistMonitorData(timestamp)) {
            String stat = "INSERT INTO " + TABLE_MONITORING + " ("
                    + ITEM_MONITORING_MONITORINGINFOID + " , "
                    + ITEM_MONITORING_TIMESTAMP + " , "
                    + ITEM_MONITORING_CALORIES + " , "
                    + ITEM_MONITORING_DISTANCE + " , "
                    + ITEM_MONITORING_CYCLES + " , "
                    + ITEM_MONITORING_ACTIVETIME + " , "
                    + ITEM_MONITORING_ACTIVECALORIES
                    + ") VALUES ("
                    + String.valueOf(monitorInfoId) + ", "
                    + timestamp + ", "
                    + String.valueOf(calories) + ", "
                    + String.format(Locale.US, "%.2f", distance) + ", "
                    + String.format(Locale.US, "%.2f", cycles) + ", "
                    + String.format(Locale.US, "%.2f", activeTime) + ", "
                    + String.valueOf(activeCalories)
                    + " ); ";

            sdb.execSQL(stat);
        }
    }

    /**
     * Exact-second match on the summary's Timestamp, which is also the key insertMonitorInfo
     * upserts on.
     */
    public boolean isExistMonitorInfo(Timestamp timestamp) {
        boolean isExist = false;
        SQLiteDatabase sdb = this.getReadableDatabase();

        String stat = "SELECT * FROM " + TABLE_MONITORING_INFO
                + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP + " = " + timestamp.getTime() / 1000;
        Cursor cursor = sdb.rawQuery(stat, null);
        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else {
                isExist = true;
            }
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Upserts a summary keyed by its exact Timestamp second. An update leaves Timestamp and
     * LocalTimestamp unchanged. It returns the id of the row with that timestamp, or -1 when none
     * is found.
     */
    public int insertMonitorInfo(Timestamp timestamp, Timestamp localTimestamp, int restingMetabolicRate,
                                  int goalCal, long goalSteps, int totalCal, float totalDistance, float totalCycles,
                                  float totalActiveTime, int totalActiveCalories) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat;
        int monitorInfoId;

        try {
            if (!isExistMonitorInfo(timestamp)) {
                stat = "INSERT INTO " + TABLE_MONITORING_INFO + " ("
                        + ITEM_MONITORINGINFO_TIMESTAMP + " , "
                        + ITEM_MONITORINGINFO_LOCALTIMESTAMP + " , "
                        + ITEM_MONITORINGINFO_RESTINGMETABOLICRATE + " , "
                        + ITEM_MONITORINGINFO_GOALCALORIES + " , "
                        + ITEM_MONITORINGINFO_GOALSTEPS + " , "
                        + ITEM_MONITORINGINFO_TOTALCALORIES + " , "
                        + ITEM_MONITORINGINFO_TOTALDISTANCE + " , "
                        + ITEM_MONITORINGINFO_TOTALCYCLES + " , "
                        + ITEM_MONITORINGINFO_TOTALACTIVETIME + " , "
                        + ITEM_MONITORINGINFO_TOTALACTIVECALORIES
                        + ") VALUES ("
                        + timestamp.getTime() / 1000 + ", "
                        + localTimestamp.getTime() / 1000 + ", "
                        + String.valueOf(restingMetabolicRate) + ", "
                        + String.valueOf(goalCal) + ", "
                        + String.valueOf(goalSteps) + ", "
                        + String.valueOf(totalCal) + ", "
                        + String.format(Locale.US, "%.2f", totalDistance) + ", "
                        + String.format(Locale.US, "%.2f", totalCycles) + ", "
                        + String.format(Locale.US, "%.2f", totalActiveTime) + ", "
                        + String.valueOf(totalActiveCalories)
                        + " ); ";
                Log.d("Monitor", " insertMonitorInfo stat=" + stat);
            } else {
                stat = "UPDATE " + TABLE_MONITORING_INFO
                        + " SET " + ITEM_MONITORINGINFO_RESTINGMETABOLICRATE + "=" + String.valueOf(restingMetabolicRate)
                        + ", " + ITEM_MONITORINGINFO_GOALCALORIES + "=" + String.valueOf(goalCal)
                        + ", " + ITEM_MONITORINGINFO_GOALSTEPS + "=" + String.valueOf(goalSteps)
                        + ", " + ITEM_MONITORINGINFO_TOTALCALORIES + "=" + String.valueOf(totalCal)
                        + ", " + ITEM_MONITORINGINFO_TOTALDISTANCE + "=" + String.format(Locale.US, "%.2f", totalDistance)
                        + ", " + ITEM_MONITORINGINFO_TOTALCYCLES + "=" + String.format(Locale.US, "%.2f", totalCycles)
                        + ", " + ITEM_MONITORINGINFO_TOTALACTIVETIME + "=" + String.format(Locale.US, "%.2f", totalActiveTime)
                        + ", " + ITEM_MONITORINGINFO_TOTALACTIVECALORIES + "=" + String.valueOf(totalActiveCalories)
                        + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP + "=" + timestamp.getTime() / 1000;
                Log.d("Monitor", " insertMonitorInfo-- stat=" + stat);
            }

            sdb.execSQL(stat);
        } catch (SQLException se) {
            monitorInfoId = -1;
            stat = "SELECT " + ITEM_id + " FROM " + TABLE_MONITORING_INFO + " WHERE "
                    + ITEM_MONITORINGINFO_TIMESTAMP + "=" + timestamp.getTime() / 1000;
            Cursor cursor = sdb.rawQuery(stat, null);
            cursor.moveToFirst();
            try {
                if (cursor.getCount() <= 0)
                    return monitorInfoId;

                for (int d = 0; d < cursor.getCount(); d++) {
                    monitorInfoId = cursor.getInt(0);
                    break;
                }

                return monitorInfoId;
            } finally {
                cursor.close();
            }
        } catch (Throwable e) {
            // return the existing record id if there is one, otherwise pass the failure on
            stat = "SELECT " + ITEM_id + " FROM " + TABLE_MONITORING_INFO + " WHERE "
                    + ITEM_MONITORINGINFO_TIMESTAMP + "=" + timestamp.getTime() / 1000;
            Cursor cursor = sdb.rawQuery(stat, null);
            cursor.moveToFirst();
            try {
                if (cursor.getCount() > 0) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            throw e;
        }

        // Looked up again after the write because execSQL returns no row id. This works for both
        // the insert and the update path.
        stat = "SELECT " + ITEM_id + " FROM " + TABLE_MONITORING_INFO
                + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP + "=" + timestamp.getTime() / 1000;
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return -1;

            monitorInfoId = cursor.getInt(0);
            return monitorInfoId;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the day's summaries and samples by their own Timestamp ranges, not through
     * MonitoringInfoId. Samples stored one second before the next midnight by importMonitorData
     * fall inside this range.
     */
    public void clearMonitorDataByDate(Date createdTime) {
        Timestamp ts_start = CommonDefine.getDateTimeStamp(createdTime, "yyyy-MM-dd 00:00:00");
        Timestamp ts_end = CommonDefine.getDateTimeStamp(createdTime, "yyyy-MM-dd 23:59:59");
        SQLiteDatabase sdb = this.getWritableDatabase();

        String stat = "DELETE FROM " + TABLE_MONITORING_INFO + " WHERE " + ITEM_MONITORINGINFO_TIMESTAMP
                + " >= " + ts_start.getTime() / 1000 + " AND " + ITEM_MONITORINGINFO_TIMESTAMP
                + " <= " + ts_end.getTime() / 1000;
        sdb.execSQL(stat);

        stat = "DELETE FROM " + TABLE_MONITORING + " WHERE " + ITEM_MONITORING_TIMESTAMP + " >= "
                + ts_start.getTime() / 1000 + " AND " + ITEM_MONITORING_TIMESTAMP + " <= "
                + ts_end.getTime() / 1000;
        sdb.execSQL(stat);
    }

    /**
     * Replaces one day of monitoring data. It clears the day, writes a provisional summary from
     * the first sample, stores each sample as the change since the previous one under that
     * summary's id, and then rewrites the summary with the final totals. An empty sample list only
     * clears the day.
     */
    public void importMonitorData(Date createdTime, MonitoringData monitoringData) {
        clearMonitorDataByDate(createdTime);

        int startIndex = 0;

        int rawDataSize = monitoringData.rawDataList.size();
        if (rawDataSize > 0) {
            Timestamp ts = CommonDefine.getDateTimeStamp(createdTime, "yyyy-MM-dd HH:mm:ss");
            Timestamp local_ts = CommonDefine.getDateTimeStamp(monitoringData.localTimestamp, "yyyy-MM-dd HH:mm:ss");
            Timestamp ts_start = CommonDefine.getDateTimeStamp(createdTime, "yyyy-MM-dd 00:00:00");

            MonitorRawData oneRawData;
            MonitorRawData firstRawData = new MonitorRawData();
            firstRawData.timestamp = new Date(ts_start.getTime());
            firstRawData.activeTime = 0;
            firstRawData.calories = 0;
            firstRawData.cycles = 0;
            firstRawData.distance = 0;

            oneRawData = monitoringData.rawDataList.get(0);
            Timestamp firstRecord_ts = CommonDefine.getDateTimeStamp(oneRawData.timestamp, "yyyy-MM-dd HH:mm:ss");

            // A first sample at or before midnight is skipped when more samples follow.
            // firstRawData stays the zero baseline, so the second sample is then measured against
            // zero.
            if (firstRecord_ts.getTime() > ts_start.getTime()) {
                // insert rawdata date is not 00:00:00
                startIndex = 0;
            } else {
                // insert rawdata date is 00:00:00
                startIndex = monitoringData.rawDataList.size() > 1 ? 1 : 0;
            }

            int totalCals = oneRawData.calories;
            float totalDis = oneRawData.distance;
            float totalCyc = oneRawData.cycles;
            float totalActiveTime = oneRawData.activeTime;
            int totalActiveCalories = oneRawData.activeCalories;

            // The provisional summary exists so samples have an id to point to before the totals
            // are known.
            int monitorInfoId = insertMonitorInfo(ts, local_ts, monitoringData.restingMetabolicRate,
                    monitoringData.goalCalories, monitoringData.goalSteps,
                    totalCals, totalDis, totalCyc, totalActiveTime, totalActiveCalories);
            for (int i = startIndex; i < rawDataSize; i++) {
                oneRawData = monitoringData.rawDataList.get(i);
                Timestamp rawDataTime = CommonDefine.getDateTimeStamp(oneRawData.timestamp, "yyyy-MM-dd HH:mm:ss");
                long lRawDataTs = rawDataTime.getTime() / 1000;
                // A sample exactly 86,400 s after midnight is stored one second earlier so it
                // stays inside this day's 00:00:00 to 23:59:59 window. With midnight at 1,000,000
                // s, a sample at 1,086,400 is stored at 1,086,399.
                if (rawDataTime.getTime() / 1000 - ts_start.getTime() / 1000 == 86400) {
                    lRawDataTs = rawDataTime.getTime() / 1000 - 1;
                }

                // If any one counter exceeds its running total, all five totals are taken from
                // this sample together, not per field. With totals of 100 cal and 2.0 distance, a
                // sample with 120 cal and 1.5 distance sets the totals to 120 and 1.5.
                if (oneRawData.calories > totalCals || oneRawData.distance > totalDis
                        || oneRawData.cycles > totalCyc || oneRawData.activeTime > totalActiveTime
                        || oneRawData.activeCalories > totalActiveCalories) {
                    totalCals = oneRawData.calories;
                    totalDis = oneRawData.distance;
                    totalCyc = oneRawData.cycles;
                    totalActiveTime = oneRawData.activeTime;
                    totalActiveCalories = oneRawData.activeCalories;
                }
                // Samples carry running counts, so each stored row is the difference from the
                // previous sample. For example, 130 cal after 100 stores 30. Calories, distance,
                // cycles and active time are clamped at zero, so 80 after 100 stores 0.
                int calories = oneRawData.calories - firstRawData.calories;
                float distance = oneRawData.distance - firstRawData.distance;
                float cycles = oneRawData.cycles - firstRawData.cycles;
                float activeTime = oneRawData.activeTime - firstRawData.activeTime;
                int activeCal = oneRawData.activeCalories - firstRawData.activeCalories;
                calories = calories < 0 ? 0 : calories;
                distance = distance < 0.0f ? 0.0f : distance;
                cycles = cycles < 0.0f ? 0.0f : cycles;
                activeTime = activeTime < 0.0f ? 0.0f : activeTime;
                insertMonitorData(monitorInfoId, lRawDataTs, calories, distance, cycles, activeTime, activeCal);
                // The raw sample, not the clamped difference, becomes the baseline for the next
                // one.
                firstRawData = oneRawData;
            }
            Log.d("Monitor", "importMonitorData---CAL-" + totalCals + "--DIS-" + totalDis
                    + "--CYC-" + totalCyc + "--size-" + rawDataSize);

            // The summary row for ts now exists, so this call takes the UPDATE path and replaces
            // the provisional totals.
            monitorInfoId = insertMonitorInfo(ts, local_ts, monitoringData.restingMetabolicRate,
                    monitoringData.goalCalories, monitoringData.goalSteps, totalCals,
                    totalDis, totalCyc, totalActiveTime, totalActiveCalories);
        }
    }

    /**
     * Sets the CRC for the path. The number is spliced into the SQL and the path is bound. Unknown
     * paths change nothing.
     */
    public void updateFitFileCRC(String fitFileName, long crc) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "UPDATE " + TABLE_FILES + " SET " + ITEM_FILE_CRC + "=" + crc + " WHERE "
                + ITEM_FILE_PATH + "=?;";
        System.out.println(" updateFitFileCRC stat=" + stat);
        sdb.execSQL(stat, new Object[]{String.valueOf(fitFileName)});
    }

    /**
     * Sets IsExists for the path. clearOutOfDayFile writes 0 here after deleting the file from
     * disk.
     */
    public void updateFitFileExistFlag(String fitFileName, int isExist) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        String stat = "UPDATE " + TABLE_FILES + " SET " + ITEM_FILE_ISEXISTS + "=" + isExist + " WHERE "
                + ITEM_FILE_PATH + "=?;";
        System.out.println(" updateFitFileExistFlag stat=" + stat);
        sdb.execSQL(stat, new Object[]{String.valueOf(fitFileName)});
    }

    /**
     * Returns the IsExists value of the first row with this path, or 0 when the path is unknown.
     */
    public int getFitFileExist(String fitFileName) {
        int isExist = 0;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_ISEXISTS + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fitFileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return isExist;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    isExist = cursor.getInt(0);
                    break;
                }

                return isExist;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * For files whose LastModifiedTime is more than TIME_OUT_OF_DAY_COUNT days old, deletes the
     * on-disk copy of activity, activity-summary, monitor and sleep files and marks the row
     * IsExists=0. Rows are kept, and other file types are left alone.
     */
    public void clearOutOfDayFile() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) - TIME_OUT_OF_DAY_COUNT));
        Date dt = c.getTime();

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_PATH + "," + ITEM_FILE_TYPE + " FROM "
                + TABLE_FILES + " WHERE " + ITEM_FILE_LASTMODIFIEDTIME + "<" + dt.getTime() / 1000 + ";";
        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() > 0) {
                for (int d = 0; d < cursor.getCount(); d++) {
                    String fileName = cursor.getString(0);

                    short type = cursor.getShort(1);
                    if (type == FileType.ACTIVITY.getValue() || type == FileType.ACTIVITY_SUMMARY.getValue()
                            || type == FileType.MONITOR.getValue() || type == FileType.SLEEP.getValue()) {
                        // The stored Path is appended to the directory for its type, so it is
                        // treated as a file name inside that directory.
                        String path = CommonDefine.getFitFileFullPathByType(type) + fileName;
                        File file = new File(path);
                        // The flag is cleared only when a file was actually found at that path. An
                        // already missing file leaves the row's flag unchanged.
                        if (file.exists()) {
                            file.delete();
                            updateFitFileExistFlag(fileName, 0);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the file's Timestamp in seconds, or 0 for an unknown path.
     */
    public long getFitFileTimestamp(String fitFileName) {
        long timestamp = 0;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_TIMESTAMP + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fitFileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return timestamp;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    timestamp = cursor.getLong(0);
                    break;
                }
                return timestamp;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null both for an unknown path and for a row never synced. The isNull check keeps a
     * NULL sync time from being read as 0 and turned into the epoch. insertFileInfo relies on that
     * to know whether a file was synced before.
     */
    public Timestamp getFitFileSyncTime(String fitFileName) {
        Timestamp timestamp = null;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_LASTSYNCTIME + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fitFileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return timestamp;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    if (cursor.isNull(0)) break;
                    long updateTime = cursor.getLong(0);
                    timestamp = new Timestamp(updateTime * 1000);
                    break;
                }
                return timestamp;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns LastModifiedTime in seconds, or 0 for an unknown path.
     */
    public long getFitFileUpdateTime(String fitFileName) {
        long updateTime = 0;
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_LASTMODIFIEDTIME + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fitFileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return updateTime;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    updateTime = cursor.getLong(0);
                    break;
                }
                return updateTime;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends ".fit" when missing, the same way insertActivityList does. Returns null for an
     * unknown file, otherwise the stored FBShareURL of the first matching row.
     */
    public String getFitFileSharePage(String fitFileName) {
        if (!fitFileName.contains(".fit")) {
            fitFileName += ".fit";
        }

        if (!isExistFile(fitFileName)) {
            return null;
        }

        String retPage = "";
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_FBSHAREURL + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fitFileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return retPage;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    retPage = cursor.getString(0);
                    break;
                }
                return retPage;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Unlike getFitFileSharePage, this does not add ".fit" and returns an empty string rather than
     * null when the path is unknown.
     */
    public String getFitFileDownloadUrl(String fitFileName) {
        String downloadUrl = "";
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_FILE_DOWNLOADURL + " FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?"
                + ";";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fitFileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return downloadUrl;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    downloadUrl = cursor.getString(0);
                    break;
                }
                return downloadUrl;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the whole selection. The old names are deleted first so the duplicate check in
     * insertWorkoutFile starts from an empty table, then each name is added once, keeping its
     * first occurrence.
     */
    public void addSelectedWorkoutFiles(List<String> fileNameList) {

        removeAllSelectedWorkoutFiles();
        SQLiteDatabase database = this.getWritableDatabase();
        String statement = "UPDATE sqlite_sequence set seq=0 where name='" + TABLE_WORKOUT + "'";
        database.execSQL(statement);

        for (String name : fileNameList) {
            insertWorkoutFile(name);
        }

    }

    /**
     * Deletes every row of WORKOUT. Called only by addSelectedWorkoutFiles, before the new names
     * are added.
     */
    private void removeAllSelectedWorkoutFiles() {

        SQLiteDatabase database = this.getReadableDatabase();
        String statement = "DELETE FROM " + TABLE_WORKOUT;
        database.execSQL(statement);

    }

    /**
     * Deletes the rows whose name equals fileName. Other selected names stay.
     */
    public void removeSelectedWorkoutFiles(String fileName) {

        SQLiteDatabase database = this.getReadableDatabase();
        database.delete(TABLE_WORKOUT, ITEM_WORKOUT_NAME + "=?", new String[]{String.valueOf(fileName)});

    }

    /**
     * Turns each selected name into its FILES row through getFileFileInfoByName. Names with no
     * matching FILES row are left out, so the list can be shorter than the selection. An empty
     * selection gives an empty list, not null.
     */
    public List<FitFileInfo> getSelectedWorkoutFiles() {

        List<FitFileInfo> result = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String statement = "SELECT * FROM " + TABLE_WORKOUT;

        Cursor cursor = database.rawQuery(statement, null);
        cursor.moveToFirst();

        try {
            int size = cursor.getCount();
            if (size == 0) {
                Log.i(TAG, "getSelectedWorkoutFileNames is empty");
            }
            for (int d = 0; d < size; d++) {
                String fileName = cursor.getString(0);
                FitFileInfo info = getFileFileInfoByName(fileName);
                if (info != null) {
                    result.add(info);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return result;

    }

    public FitFileInfo getFileFileInfoByName(String fileName) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT * FROM " + TABLE_FILES + " WHERE " + ITEM_FILE_PATH + "=?;";
        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(fileName)});
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0) {
                return null;
            } else {
                // Returns from inside the loop on the first row, so only the first match is used.
                // Unlike getFitFileInfoByDate, this reader also fills CRC from column 12.
                for (int i = 0; i < cursor.getCount(); i++) {
                    FitFileInfo info = new FitFileInfo();
                    info.id = cursor.getInt(0);
                    info.serverFileId = cursor.getLong(1);
                    info.type = cursor.getShort(2);
                    info.path = cursor.getString(3);

                    long lCreatedTime = cursor.getLong(5);
                    if (lCreatedTime != 0L)
                        info.timestamp = new Timestamp(lCreatedTime * 1000);
                    else
                        info.timestamp = null;

                    long lLastModifiedTime = cursor.getLong(6);
                    if (lLastModifiedTime != 0L)
                        info.lastModifiedTime = new Timestamp(lLastModifiedTime * 1000);
                    else
                        info.lastModifiedTime = null;

                    long lLastSyncTime = cursor.getLong(7);
                    if (lLastSyncTime != 0L)
                        info.lastSyncTime = new Timestamp(lLastSyncTime * 1000);
                    else
                        info.lastSyncTime = null;

                    info.isExists = cursor.getInt(8);
                    info.isCorrupted = cursor.getInt(9);
                    info.downloadURL = cursor.getString(10);
                    info.FBShareURL = cursor.getString(11);
                    info.CRC = cursor.getLong(12);

                    return info;
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Lists every file of one type, sorted by Path, with CRC included. Returns null rather than an
     * empty array when none match.
     */
    public FitFileInfo[] getFitFileInfo(short fileType) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        ArrayList<FitFileInfo> lfi_list = new ArrayList<>();

        String statement = "SELECT * FROM " + TABLE_FILES + " WHERE " +
                ITEM_FILE_TYPE + "=" + String.valueOf(fileType) + " ORDER BY " + ITEM_FILE_PATH;
        Cursor cursor = sdb.rawQuery(statement, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() <= 0)
                return null;
            else {
                for (int d = 0; d < cursor.getCount(); d++) {
                    FitFileInfo lfi = new FitFileInfo();

                    lfi.id = cursor.getInt(0);
                    lfi.serverFileId = cursor.getLong(1);
                    lfi.type = cursor.getShort(2);
                    lfi.path = cursor.getString(3);

                    long lCreatedTime = cursor.getLong(5);
                    if (lCreatedTime != 0L)
                        lfi.timestamp = new Timestamp(lCreatedTime * 1000);
                    else
                        lfi.timestamp = null;

                    long lLastModifiedTime = cursor.getLong(6);
                    if (lLastModifiedTime != 0L)
                        lfi.lastModifiedTime = new Timestamp(lLastModifiedTime * 1000);
                    else
                        lfi.lastModifiedTime = null;

                    long lLastSyncTime = cursor.getLong(7);
                    if (lLastSyncTime != 0L)
                        lfi.lastSyncTime = new Timestamp(lLastSyncTime * 1000);
                    else
                        lfi.lastSyncTime = null;

                    lfi.isExists = cursor.getInt(8);
                    lfi.isCorrupted = cursor.getInt(9);
                    lfi.downloadURL = cursor.getString(10);
                    lfi.FBShareURL = cursor.getString(11);
                    lfi.CRC = cursor.getLong(12);
                    lfi_list.add(lfi);

                    cursor.moveToNext();

                }

                return lfi_list.toArray(new FitFileInfo[lfi_list.size()]);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the Role of the last USERS row, or 0 when the table is empty. With the single row
     * kept by insertNewUserInfo this is that row's Role.
     */
    public int getAccountLoginStatus() {
        int isLogin = 0;

        SQLiteDatabase sdb = this.getReadableDatabase();
        String stat = "SELECT " + ITEM_USER_ROLE + " FROM " + TABLE_USER;

        Cursor cursor = sdb.rawQuery(stat, null);
        cursor.moveToFirst();

        try {
            if (cursor.getCount() > 0) {
                for (int d = 0; d < cursor.getCount(); d++) {
                    isLogin = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return isLogin;
    }

    /**
     * The guard needs a row that already has Role 1. The method can therefore lower a role, but
     * cannot raise one once no row has Role 1. After emptyAllLocalTable writes 0, a later call
     * with 1 changes nothing.
     */
    public void setAccountLoginStatus(String email, int isLogin) {
        SQLiteDatabase sdb = this.getWritableDatabase();
        if (isExistLoginAccount()) {
            String stat = "UPDATE " + TABLE_USER + " SET " + ITEM_USER_ROLE + "=" + isLogin;
            stat += " WHERE " + ITEM_USER_EMAIL + "=?;";
            sdb.execSQL(stat, new Object[]{String.valueOf(email)});
        }
    }

    /**
     * Exact email match, ignoring Role. insertNewUserInfo uses it to decide whether to carry over
     * the signup flag.
     */
    public boolean isExistUserAccout(String email) {
        boolean isExist = false;
        SQLiteDatabase sdb = this.getReadableDatabase();

        String stat = "SELECT * FROM " + TABLE_USER + " WHERE " + ITEM_USER_EMAIL + "=?;";

        Cursor cursor = sdb.rawQuery(stat, new String[]{String.valueOf(email)});
        try {
            if (cursor.getCount() == 0)
                isExist = false;
            else {
                isExist = true;
            }
        } finally {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Keeps one account row. The signup flag is carried over only when the email already exists
     * and that row is signed in with the flag set. All rows are then cleared and the new row is
     * inserted with Role 1. createTime and lastModifiedTime must be non-null.
     */
    public void insertNewUserInfo(UserInfo userInfo) {
        SQLiteDatabase sdb = this.getWritableDatabase();

        // The lookup has to happen before clearAccountInfo. Once the rows are gone it would always
        // find nothing and the flag would be lost.
        if (isExistUserAccout(userInfo.accountInfo.customEmail)) {
            userInfo.accountInfo.isSignUpCompleted = isAccountSignupCompleted(userInfo.accountInfo.customEmail) ? 1 : 0;
        }

        clearAccountInfo();

        // text values are bound as arguments
        String stat = "INSERT INTO " + TABLE_USER + " ("
                + ITEM_USER_ROLE + " , "
                + ITEM_USER_NAME + " , "
                + ITEM_USERINFO_PASSWORD + " , "
                + ITEM_USER_FIRSTNAME + " , "
                + ITEM_USER_LASETNAME + " , "
                + ITEM_USER_EMAIL + " , "
                + ITEM_USER_COUNTRUYCODE + " , "
                + ITEM_USER_GENDER + " , "
                + ITEM_USER_BIRTHDAY + " , "
                + ITEM_USER_MIOTOKEN + " , "
                + ITEM_USER_FBTOKEN + " , "
                + ITEM_USER_SOCIALNETWORKID + " , "
                + ITEM_USER_CREATEDTIME + " , "
                + ITEM_USER_LASTMODIFIEDTIME + " , "
                + ITEM_USER_SIGNUPCOMPLEATED
                + ") VALUES ("
                + "1" + ","
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"; // userInfo.birthday

        // Birthday is spliced between the seventh placeholder, which is gender, and the eighth,
        // which is MioToken. It is written as seconds, or as SQL NULL when absent.
        if (userInfo.birthday == null)
            stat += "NULL" + ",";
        else
            stat += userInfo.birthday.getTime() / 1000 + ",";

        // userInfo.createTime -- UTC time
        stat += "?,"
                + "?," // userInfo.fbToken
                + "?,"
                + userInfo.createTime.getTime() / 1000 + ","
                + userInfo.lastModifiedTime.getTime() / 1000 + ", "
                + userInfo.accountInfo.isSignUpCompleted
                + " ); ";
        System.out.println(" InsertNewAccountInfo stat=" + stat);

        // The ten bound values follow the placeholder order: name, password, first and last name,
        // email, country, gender, then the two tokens and the social network id. String.valueOf
        // stores a null field as the text "null".
        sdb.execSQL(stat, new Object[]{
                String.valueOf(userInfo.name),
                String.valueOf(userInfo.accountInfo.password),
                String.valueOf(userInfo.accountInfo.firstname),
                String.valueOf(userInfo.accountInfo.lastname),
                String.valueOf(userInfo.accountInfo.customEmail),
                String.valueOf(userInfo.accountInfo.country),
                String.valueOf(userInfo.gender),
                String.valueOf(userInfo.mioAccessToken),
                String.valueOf(userInfo.fbAccessToken),
                String.valueOf(userInfo.accountInfo.socialNetworkID)});
    }
}
