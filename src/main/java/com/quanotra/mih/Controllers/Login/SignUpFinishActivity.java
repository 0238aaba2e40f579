/*
 * Final sign-up screen. It shows a completion note that names the app. When the done button is
 * pressed, it registers the settings file, stamps that file's sync time and resets the server sync
 * force-stop flag. It then marks the account's sign-up as completed by email and opens the
 * dashboard.
 */
package com.quanotra.mih.Controllers.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.MioDbManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.text.ParseException;
import java.util.Date;

public class SignUpFinishActivity extends AppCompatActivity {

    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_finish);

        TextView tv_note = ((TextView)findViewById(R.id.tv_note1));
        // The message resource is a format string, and the app name string fills its placeholder.
        String title = String.format(getString(R.string.OTHERS_FINISH_SETTING_MSG), getResources().getString(R.string.LOGIN_APP_NAME));
        tv_note.setText(title);

        doneButton = ((Button)findViewById(R.id.btn_next));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCenter dataCenter = MyParameters.getInstance().getDataCenter();
                // Registers the settings file with the data center, passing 0L, before its sync
                // status is stamped below.
                dataCenter.addFitFileInfo("settings.fit", 0L);

                MioDbManager dbManager = MyParameters.getInstance().getLocalDbMgr();

                // Update setting file timestamp
                dbManager.updateFileSyncStatus(new Date(), "settings.fit");

                // Sets the force-stop flag to false, as the log line below records.
                CommonDefine.setForceStopSyncServerServiceFlag(false);
                Log.d("Login", "setForceStopSyncServerServiceFlag(false);~");

                // getUserInfo is declared to throw ParseException. If it does, only the stack
                // trace is printed and this screen stays open.
                try {
                    AccountInfo accountInfo = dataCenter.getUserInfo().accountInfo;
                    // Sign-up is marked completed (value 1) and the dashboard opened only when the
                    // account holds a non-empty email. Otherwise the click does nothing beyond the
                    // steps above.
                    if (accountInfo != null && !accountInfo.customEmail.isEmpty()) {
                        dbManager.updateAccountSignupCompleted(accountInfo.customEmail, 1);

                        Intent intent = new Intent();
                        intent.setClass(SignUpFinishActivity.this, DashboardActivity.class);
                        startActivity(intent);

                        // Finishing removes this screen, so going back from the dashboard does not
                        // return to sign-up.
                        SignUpFinishActivity.this.finish();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
