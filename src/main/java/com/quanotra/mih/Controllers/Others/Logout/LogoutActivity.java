/*
 * Logs out in onCreate and leaves at once: a Facebook account is also logged out of Facebook, the
 * login manager clears the login, the notification forwarding service is sent an intent, and the
 * login screen starts in a new task.
 */
package com.quanotra.mih.Controllers.Others.Logout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quanotra.mih.Controllers.Login.LoginMainActivity;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.NotificationForwarderService;
import com.quanotra.mih.Utilities.FacebookUtils;
import com.quanotra.mih.Utilities.MyParameters;

/**
 * The Others menu's "Logout" row (FeatureManager key "Logout", started by class name): logs the
 * account out the way LoginMainActivity does when an auto-login fails, then returns to the login
 * screen. It shows nothing itself.
 */
public class LogoutActivity extends Activity {
    private static final String TAG = LogoutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "logout");

        // Reads the account type before logout() runs, while the login manager still holds the
        // account.
        if (MyParameters.getInstance().getLoginMgr().getAccountType() == AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK) {
            new FacebookUtils(getApplicationContext()).logoutFb();
        }
        MyParameters.getInstance().getLoginMgr().logout();

        Intent stopService = new Intent(this, NotificationForwarderService.class);
        stopService.putExtra("stopService", false);
        startService(stopService);

        Intent intent = new Intent(this, LoginMainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen of the old session, so Back from the login
        // screen cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
