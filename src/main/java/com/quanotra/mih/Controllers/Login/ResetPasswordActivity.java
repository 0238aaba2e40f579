/*
 * Screen for requesting a password reset by email. It prefills any email passed in, then after a
 * delay focuses the field and shows the keyboard. On submit it validates the address, checks the
 * network and calls the login manager's reset. The server's string reply picks the outcome: an
 * inactive account gets a local user record and a verify dialog that can resend the activation
 * mail; known error codes get alerts; any other reply records the account and shows a mail-sent
 * dialog that finishes with the email as result. The back button also returns the last email.
 */
package com.quanotra.mih.Controllers.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.UserInfo;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

public class ResetPasswordActivity extends Activity {
    EditText et_email;
    Button btn_submit;
    SimpleTitleBar titlebar;

    /**
     * Holds this activity so the anonymous callbacks can pass it to the CommonDefine helpers and
     * dialogs. It is set in onCreate before any click can use it.
     */
    private ResetPasswordActivity rpa;

    /**
     * Email returned to the caller. It starts as the intent extra and is replaced with the field
     * text only when the server replies with the inactive or success outcome, not on errors or on
     * edits alone.
     */
    String mResetEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_password);

        titlebar = (SimpleTitleBar) findViewById(R.id.resetPwd_titlebar);
        titlebar.setTitle(getResources().getString(R.string.LOGIN_TITLE_EMAIL));

        // Back returns RESULT_OK with mResetEmail under email, which is null if none was passed
        // in.
        titlebar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("email", mResetEmail);
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("miH", "Button Submit clicked!");
                resetPassword();
            }
        });

        et_email = (EditText) findViewById(R.id.editUsername);
        Intent intent = getIntent();
        mResetEmail = intent.getStringExtra("email");
        // The cursor goes after the prefilled text; for example, a 12-character email puts it at
        // index 12.
        if(mResetEmail != null && !mResetEmail.equals("")){
            et_email.setText(mResetEmail);
            et_email.setSelection(mResetEmail.length());
        }
        // The hint is cleared while the field has focus and comes back only when focus leaves an
        // empty field; every other case clears it.
        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String hint = et_email.getHint().toString();
                String email = et_email.getText().toString();
                if (hasFocus && hint.equals(getResources().getString(R.string.LOGIN_TITLE_EMAIL))) {
                    et_email.setHint("");
                } else if (!hasFocus && email.equals("")) {
                    et_email.setHint(getResources().getString(R.string.LOGIN_TITLE_EMAIL));
                } else {
                    et_email.setHint("");
                }
            }
        });

        rpa = this;

        // After one second the field is looked up again, focused, and the soft keyboard is shown
        // with SHOW_IMPLICIT. The Handler was created in onCreate, so the runnable runs on the
        // main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                et_email = (EditText) findViewById(R.id.editUsername);
                et_email.requestFocus();
                final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et_email, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Two-button dialog for an unverified account. The first button only dismisses it. The second
     * shows the wait UI, resends the activation mail to the address currently in the field, and
     * dismisses once the server call completes, whatever the result. The dialog is not cancelable,
     * so one of the two buttons must be pressed.
     */
    public void ShowVerifyEmailDialog(String title, String message, int positiveResId, int negativeResId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_custom_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView    titleTextView = (TextView)      window.findViewById(R.id.dialogTitle);
        TextView    messageTextView = (TextView)    window.findViewById(R.id.dialogMessage);
        Button      positiveButton = (Button)       window.findViewById(R.id.dialogPositiveButton);
        Button      negativeButton = (Button)       window.findViewById(R.id.dialogNegativeButton);


        titleTextView.setVisibility(View.VISIBLE);

        titleTextView.setText(title);
        messageTextView.setText(message);

        positiveButton.setText(getResources().getString(positiveResId));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The negative button and its separator are made visible here, while
        // ShowAlertDialogAndFinish hides both in the same layout.
        negativeButton.setVisibility(View.VISIBLE);

        View separator_negative = window.findViewById(R.id.separator_NegativeButton);
        separator_negative.setVisibility(View.VISIBLE);

        negativeButton.setText(getResources().getString(negativeResId));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonDefine.setUIToWait(rpa, true);
                MyParameters.getInstance().getMiHServer().reSendActivationMail(et_email.getText().toString(), new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object results) {
                        CommonDefine.setUIToWait(rpa, false);
                        dialog.dismiss();
                    }
                });
            }
        });


    }


    /**
     * Sends mResetEmail back under email with RESULT_OK and closes this screen.
     */
    public void StartLoginEmailActivity() {
        Intent intent = new Intent();
        intent.putExtra("email", mResetEmail);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Checks run in order: empty field, then the position of @ together with
     * CommonDefine.isValidEmail, then the network. Both input failures show the same
     * DIALOG_INVALID_PW_MSG alert.
     */
    public void resetPassword(){
        et_email = (EditText) findViewById(R.id.editUsername);
        final String userEmail = et_email.getText().toString();

        if(userEmail == null || userEmail.isEmpty()) {
            CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
            return;
        }

        Integer index = userEmail.indexOf("@");
        if (index > 0 && index != (userEmail.length() - 1) && CommonDefine.isValidEmail(userEmail)) {

            if (!CommonDefine.isNetworkAvailable(this)) {
                CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
            } else {
                // The wait UI is set before the request and cleared first in the callback, so
                // every reply path releases it.
                CommonDefine.setUIToWait(rpa, true);

                MyParameters.getInstance().getLoginMgr().resetPassword(userEmail, new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object results) {
                        CommonDefine.setUIToWait(rpa, false);

                        // A null or non-String result is treated as a general login failure.
                        if (results == null || !(results instanceof String)) {
                            String title =  getResources().getString(R.string.DIALOG_LOGIN_FAILED_MSG1);
                            String message = getResources().getString(R.string.DIALOG_LOGIN_FAILED_MSG2);
                            CommonDefine.ShowAlertDialog(rpa, title, message, R.string.COMMON_OK);
                        } else {
                            String message = (String)results;
                            // For an inactive account, a fresh UserInfo carrying only this email
                            // is stored locally with login status 0 before the verify dialog
                            // opens. The dialog title adds the email on a new line.
                            if (message.equals("Account is not activated")) {
                                mResetEmail = et_email.getText().toString();

                                UserInfo ui = new UserInfo();
                                ui.initData();
                                ui.accountInfo.customEmail = mResetEmail;
                                MyParameters.getInstance().getLocalDbMgr().insertNewUserInfo(ui);

                                MyParameters.getInstance().getLocalDbMgr().setAccountLoginStatus(mResetEmail, 0);
                                String title = String.format(getString(R.string.DIALOG_EMAIL_VERIFY_TLE)+"\n" + et_email.getText().toString());
                                ShowVerifyEmailDialog(title, getString(R.string.DIALOG_EMAIL_VERIFY_MSG), R.string.COMMON_OK, R.string.OTHER_RESEND);
                            }
                            else if(message.equals("E10019")){
                                // E10019 is checked before the generic error-code rule below, so
                                // it gets the account-not-exist message instead of a coded failure
                                // title.
                                CommonDefine.ShowAlertDialog(rpa, "", getResources().getString(R.string.DIALOG_ACCOUNT_NOT_EXIST), R.string.COMMON_OK);
                            }
                            else if (message.length() == 6 && message.substring(0, 1).contains("E")) {
                                // Any other six-character reply starting with E counts as an error
                                // code; for example, E10023 produces the failed title with
                                // (E10023) appended.
                                String title = getResources().getString(R.string.DIALOG_LOGIN_FAILED_MSG1);
                                title += "("+message+")";
                                CommonDefine.ShowAlertDialog(rpa, title, getResources().getString(R.string.DIALOG_LOGIN_FAILED_MSG2), R.string.COMMON_OK);
                            }
                            else {
                                // Any other string counts as success. The same local record as in
                                // the inactive case is written, then the mail-sent dialog closes
                                // the screen when OK is pressed.
                                mResetEmail = et_email.getText().toString();

                                UserInfo ui = new UserInfo();
                                ui.initData();
                                ui.accountInfo.customEmail = mResetEmail;
                                MyParameters.getInstance().getLocalDbMgr().insertNewUserInfo(ui);

                                MyParameters.getInstance().getLocalDbMgr().setAccountLoginStatus(mResetEmail, 0);

                                String msg1 = getResources().getString(R.string.DIALOG_RESET_PW_MAILSENT_MSG1);
                                String msg2 = getResources().getString(R.string.DIALOG_RESET_PW_MAILSENT_MSG2);
                                ShowAlertDialogAndFinish(rpa, msg1, msg2, R.string.COMMON_OK);
                            }
                        }
                    }
                });
            }



        } else {
            CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
        }
    }



    /**
     * Single-button version of the custom dialog. Its OK dismisses the dialog and then calls
     * StartLoginEmailActivity, which returns the email and closes this screen. It cannot be
     * cancelled, so OK is the only way out.
     */
    public void ShowAlertDialogAndFinish(Context context, String title, String message, int positiveResId) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_custom_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView    titleTextView = (TextView)      window.findViewById(R.id.dialogTitle);
        TextView    messageTextView = (TextView)    window.findViewById(R.id.dialogMessage);
        Button      positiveButton = (Button)       window.findViewById(R.id.dialogPositiveButton);
        Button      negativeButton = (Button)       window.findViewById(R.id.dialogNegativeButton);


        if (title == "")
            titleTextView.setVisibility(View.INVISIBLE);
        else
            titleTextView.setText(title);

        messageTextView.setText(message);

        positiveButton.setText(context.getString(positiveResId));
        // The negative button and its separator are removed with GONE, so they take no space and
        // only the positive button shows.
        negativeButton.setVisibility(View.GONE);

        View separator_negative = window.findViewById(R.id.separator_NegativeButton);
        separator_negative.setVisibility(View.GONE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                StartLoginEmailActivity();
            }
        });

    }
}
