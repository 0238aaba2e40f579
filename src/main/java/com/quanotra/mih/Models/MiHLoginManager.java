/*
 * Routes account actions to the server and database helpers it is given. Email checks, login,
 * sign-up and password reset go to the server together with the caller's callback. Logout stops
 * sync work and wipes local tables, settings and data files. Both login overloads return true at
 * once, and their outcome only arrives through the callback.
 */
package com.quanotra.mih.Models;

import android.content.Context;
import android.content.Intent;

import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Utilities.FloatingViewService;
import com.quanotra.mih.Utilities.SyncDevice.SyncProcessorBase;
import com.quanotra.mih.Utilities.SyncServer.SyncServerService;

import java.io.File;

public class MiHLoginManager {
    private MioDbManager dbManager;
    private MiHServer mihServer;
    private Context context;
    private SettingManager settingManager;

    public MiHLoginManager(Context ctx, MioDbManager dbManager, MiHServer mihServer, SettingManager settingManager) {
        this.context = ctx;
        this.dbManager = dbManager;
        this.mihServer = mihServer;
        this.settingManager = settingManager;
    }

    public String getExistLoginAccount() {
        return dbManager.getExistLoginAccount();
    }

    public AccountInfo.ACCOUNT_TYPE getAccountType() {
        return dbManager.getAccountType();
    }

    public void checkEmailRegistered(String emailAddress, QueryResultsCallback callback) {
        mihServer.checkEmailExist(emailAddress, callback);
    }

    /**
     * Wraps the caller's callback in a new one that forwards the results unchanged, so the server
     * gets its own callback object.
     */
    private QueryResultsCallback generateLoginCallback(final QueryResultsCallback callback) {
        return new QueryResultsCallback( ) {
            @Override public void onCompleted(Object results) {
                callback.onCompleted(results);
            }
        };
    }

    public boolean login(AccountInfo account, QueryResultsCallback callback) {
        QueryResultsCallback mihServerCallback = generateLoginCallback(callback);
        mihServer.login(account, mihServerCallback);
        return true;
    }

    /**
     * Same as the other login, but also passes facebookToken to the server's matching overload.
     */
    public boolean login(AccountInfo account, String facebookToken, QueryResultsCallback callback) {
        QueryResultsCallback mihServerCallback = generateLoginCallback(callback);
        mihServer.login(account, facebookToken, mihServerCallback);
        return true;
    }

    public void resetPassword(String emailAddress, QueryResultsCallback callback) {
        mihServer.resetPassword(emailAddress, callback);
    }

    public void signUp(AccountInfo account, QueryResultsCallback callback) {
        QueryResultsCallback mihServerCallback = generateLoginCallback(callback);
        mihServer.signUp(account, mihServerCallback);
    }

    /**
     * The sync flags are set and the services told to stop first, then the local tables and
     * settings are cleared, so running sync work stops instead of writing fresh data into them.
     */
    public boolean logout() {
        CommonDefine.setForceStopSyncServerServiceFlag(true);
        CommonDefine.setSyncProcessStatus(SyncProcessStatus.NO_PROCESS_SYNC);

        // Each service is looked up by name and only handled when it is running. Device sync is
        // only flagged to stop, while the other two are stopped through stopService.
        if (CommonDefine.isServiceWorked(context, "SyncDeviceService"))
        {
            SyncProcessorBase.setForeStop(true);
        }
        if (CommonDefine.isServiceWorked(context, "SyncServerService"))
        {
            Intent SyncServerServiceIntent = new Intent(context, SyncServerService.class);
            context.stopService(SyncServerServiceIntent);
        }
        if (CommonDefine.isServiceWorked(context, "FloatingViewService"))
        {
            Intent FloatingViewServiceIntent = new Intent(context, FloatingViewService.class);
            context.stopService(FloatingViewServiceIntent);
        }

        dbManager.emptyAllLocalTable();
        settingManager.clearSettingData();

        // The data root is removed last, and only when it exists as a directory; a missing path or
        // a plain file is left alone.
        String path = CommonDefine.getDataFileRootPath();
        File dir = new File(path);
        if(dir.exists() && dir.isDirectory()) {
            CommonDefine.deleteDirectory(dir);
        }

        // Returns true whatever the steps did.
        return true;
    }
}
