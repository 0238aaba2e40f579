/*
 * Shows the sign-in entry screen, with Facebook sign-up, email sign-up and email login, and on
 * creation makes sure the local data folders exist. If a stored account has finished sign-up, it
 * checks that the settings, goals and weight files are on disk. When they are, it goes straight to
 * the dashboard; otherwise it logs out (also from Facebook for Facebook accounts), starts the
 * notification service with a stop extra and shows a failure dialog. A receiver registered in
 * onCreate and unregistered in onDestroy handles Facebook login outcomes: completion downloads
 * goals data and then opens the dashboard, while an unfinished sign-up opens device search.
 */
package com.quanotra.mih.Controllers.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceCategoryActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceFlow;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.NotificationForwarderService;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BuildInfo;
import com.quanotra.mih.Utilities.FacebookUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.FileType;

import java.io.File;

public class LoginMainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LoginMainActivity.class.getSimpleName();

    Button loginButton;
    Button fbSignUpButton, emailSignUpButton;
    TextView explainTextView, versionTextView;
    LoginButton fbLoginButton;

    /**
     * Created on the first Facebook click and then reused, so onActivityResult can forward results
     * to it; while null, results are not forwarded.
     */
    FacebookUtils facebookUtils = null;
    /**
     * Records whether a Facebook profile already existed at the last click, which picks between
     * the SDK login button and a direct user-info request.
     */
    boolean hasFbLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);

        fbSignUpButton = (Button) findViewById(R.id.btn_fb);
        fbSignUpButton.setOnClickListener(this);
        emailSignUpButton = (Button) findViewById(R.id.btn_signup_email);
        emailSignUpButton.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        explainTextView = (TextView) findViewById(R.id.text_explain2);
        fbLoginButton = (LoginButton) findViewById(R.id.btn_signup_FB);
        versionTextView = (TextView) findViewById(R.id.login_version_name);

        loginButton.setText(Html.fromHtml("<u><font size='18' color='#00CEFF'>" + getResources().getString(R.string.COMMON_LOGIN) + "</font></u>"));
        explainTextView.setText(Html.fromHtml("<font size='18' color='#FF6500'>(MioShare / MiVue / Mio eshop)</font>"));

        String versionName = BuildInfo.getVersionName(this);
        String versionInfo = String.format("%s %s", getString(R.string.OTHERS_ABOUT_VERSION), versionName);
        versionTextView.setText(versionInfo);

        // Folders are made before the auto-login check below, which reads files under the same
        // data root.
        checkMihDataFolder();

        Log.i("Login", "Is force to stop sync server: " + CommonDefine.getForceStopSyncServerServiceFlag());
        String email = MyParameters.getInstance().getLoginMgr().getExistLoginAccount();
        // A null email means no remembered account, so this screen simply stays up for manual
        // login.
        if(email != null) {
            boolean isSignUpCompleted = MyParameters.getInstance().getLocalDbMgr().isAccountSignupCompleted(email);
            if (isSignUpCompleted) {
                // Any missing local file rules out auto-login, so the session is torn down rather
                // than opening a dashboard with incomplete data.
                if(!checkFiles())
                {
                    Log.i(TAG, "auto-login fail");
                    AccountInfo.ACCOUNT_TYPE type = MyParameters.getInstance().getLoginMgr().getAccountType();
                    if (type == AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK) {
                        Log.i(TAG, "facebook logout");
                        FacebookUtils fbUtils = new FacebookUtils(getApplicationContext());
                        fbUtils.logoutFb();
                    }
                    MyParameters.getInstance().getLoginMgr().logout();

                    Intent stopService = new Intent(LoginMainActivity.this, NotificationForwarderService.class);
                    stopService.putExtra("stopService", false);
                    startService(stopService);

                    String title = getResources().getString(R.string.DIALOG_LOGIN_FAILED_MSG1);
                    String message = getString(R.string.DIALOG_LOGIN_FAILED_MSG2);
                    CommonDefine.ShowAlertDialog(LoginMainActivity.this, title, message, R.string.COMMON_OK);
                }
                else {
                    StartDashBoardActivity();
                    // The sync-stop flag is cleared on this path just as in the Facebook
                    // completion path of the receiver.
                    CommonDefine.setForceStopSyncServerServiceFlag(false);
                }
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("Login_FB_COMPLETED");
        filter.addAction("Login_FB_UNCOMPLETED");
        // Registered on the activity context, so it must be unregisterd in onDestroy; the flag
        // lets onDestroy skip unregistering when registration never happened.
        registerReceiver(fbLocalBroadcastReceiver, filter);
        isRegisterBroadcastReceiver = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isRegisterBroadcastReceiver)
            unregisterReceiver(fbLocalBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == fbSignUpButton)  {
            onFacebookSignupClicked();
        } else if (v == loginButton) {
            StartLoginEmailActivity();
        } else if (v == emailSignUpButton) {
            StartCheckEmailActivity();
        }
    }


    public void StartDashBoardActivity() {
        Intent intent = new Intent();
        intent.setClass(this, DashboardActivity.class);

        // CLEAR_TOP drops any activities above an existing dashboard instance, and the two
        // no-animation settings suppress the transition; finish removes this screen so Back does
        // not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);


        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    public void StartCheckEmailActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CheckEmailExistActivity.class);
        startActivity(intent);
    }


    public void StartLoginEmailActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // Request code 1000 is matched in onActivityResult, where result code 2000 lets the login
        // screen hand control back to the Facebook path.
        startActivityForResult(intent, 1000);
    }


    private boolean isRegisterBroadcastReceiver = false;
    private BroadcastReceiver fbLocalBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added to the filter in onCreate are handled; a null or other
            // action is ignored.
            String action = intent.getAction();
            if(null != action)
            {
                if("Login_FB_COMPLETED".equals(action))
                {
                    CommonDefine.setForceStopSyncServerServiceFlag(false);
                    Log.d("Login", "setForceStopSyncServerServiceFlag(false);~");
                    // The dashboard opens only after the goals data request calls back; the
                    // results object itself is not used.
                    MyParameters.getInstance().getDataCenter().getSingleFitFileData(FileType.GOALS, new QueryResultsCallback() {
                        @Override
                        public void onCompleted(Object results) {
                             Log.d("Login", "login download goal fit file completed!");
                            StartDashBoardActivity();
                        }
                    });
                }
                else if("Login_FB_UNCOMPLETED".equals(action))
                {
                    // An unfinished Facebook sign-up continues in device search, tagged with the
                    // sign-up flow value.
                    StartSearchingDeviceCategoryActivity();
                }
            }
        }
    };

    private static final String TAG_FB = "FBLOGIN";

    private void onFacebookSignupClicked(){

        // Without a network only a dialog is shown and no Facebook state is touched.
        if (!CommonDefine.isNetworkAvailable(this)) {
            CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
        } else {
            if(facebookUtils == null)
                facebookUtils = new FacebookUtils(this);
            hasFbLogin = facebookUtils.isProfileExist();
            facebookUtils.setFacebookLogin(true);
            Log.d(TAG_FB, "---" + hasFbLogin);
            // With no existing profile, the SDK callback is registered and the hidden LoginButton
            // is clicked programmatically to run the SDK login UI; with a profile, the UI is
            // skipped and user info is requested directly.
            if(!hasFbLogin) {
                facebookUtils.initFacebookCallback();
                fbLoginButton.performClick();
            }
            else {
                facebookUtils.requestFbUserInfoAndLogin();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded first, whatever its request code, so the Facebook helper sees
        // results from its own login activity.
        if(facebookUtils!=null){
            facebookUtils.onActivityResult(requestCode, resultCode, data);
        }

        // For example, request 1000 with result 2000 and the extra LoginFB set to true restarts
        // the Facebook flow here; any other pair does nothing further.
        if (requestCode == 1000 && resultCode == 2000) {
            boolean bLoginByFbClicked = data.getBooleanExtra("LoginFB", false);
            if (bLoginByFbClicked) {

                onFacebookSignupClicked();
            }
        }

    }

    public void StartSearchingDeviceCategoryActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SearchingDeviceCategoryActivity.class);
        intent.putExtra("FLOW", SearchingDeviceFlow.SIGN_UP.getValue());
        startActivity(intent);
    }

    public void checkMihDataFolder()
    {
        // Each call makes a single directory level; a path that already exists is left as it is.
        String path = CommonDefine.getDataFileRootPath();
        makeFolder(path);

        path = CommonDefine.getFitFileFullPathByType(FileType.ACTIVITY.getValue());
        makeFolder(path);

        path = CommonDefine.getFitFileFullPathByType(FileType.ACTIVITY_SUMMARY.getValue());
        makeFolder(path);

        path = CommonDefine.getFitFileFullPathByType(FileType.SLEEP.getValue());
        makeFolder(path);

        path = CommonDefine.getFitFileFullPathByType(FileType.WORKOUT.getValue());
        makeFolder(path);

        path = CommonDefine.getFitFileFullPathByType(FileType.MONITOR.getValue());
        makeFolder(path);

    }

    private void makeFolder(String path)
    {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    /**
     * Runs three checks in order (settings file, goals file, weight file), and each check runs
     * only if the earlier ones passed. It returns false at the first missing file and logs which
     * one. For example, with the settings file present but no goals record in the local database,
     * it returns false and logs the goals message.
     */
    private boolean checkFiles()
    {
        boolean ok = true;
        boolean can_relogin = true;
        String TAG = this.getClass().getSimpleName();

        File file = new File(CommonDefine.getDataFileRootPath(), MyParameters.getInstance().getProfileSettingMgr().getSettingFileName());
        // The settings file name comes from the profile settings manager and is resolved against
        // the data root.
        can_relogin &= file.isFile() && file.exists();
        if(can_relogin) {
            // The goals file path is taken from the first database record for that type and joined
            // to the data root; an empty array counts as missing.
            FitFileInfo[] infoArray = MyParameters.getInstance().getLocalDbMgr().getFitFileInfo(FileType.GOALS.getValue());
            if(infoArray.length >= 1) {
                file = new File(CommonDefine.getDataFileRootPath(), infoArray[0].path);
                can_relogin &= file.isFile() && file.exists();
            } else {
                can_relogin = false;
            }
            if(can_relogin) {
                file = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
                // The ternary gives ok, which is still true, when the file is present and false
                // otherwise, so the result matches the two checks above.
                can_relogin &= file.isFile() && file.exists() ? ok : false;
                if(!can_relogin) {
                    Log.i(TAG, "file " + "weight.fit" + " not exist");
                }
            } else
                Log.i(TAG, "file " + "goals.fit" + " not exist");
        } else
            Log.i(TAG, "file " + "settings.fit" + " not exist");
        return can_relogin;
    }
}
