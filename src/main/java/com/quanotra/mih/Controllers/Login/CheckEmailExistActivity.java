/*
 * Runs an email sign-up screen. The email is checked with the login manager's checkEmailRegistered
 * when the email field loses focus or Next is pressed. Until that check succeeds, both password
 * fields give focus back to the email field. A success stores the email in mLoginUserEmail and
 * sets isEmailCheckOk, and later edits to the email text clear or restore that flag. Next is
 * enabled only while both password fields hold text. Sign-up then checks that the passwords match
 * and are long enough, sends an AccountInfo to signUp, and on success offers to resend the
 * verification mail before handing the email to LoginActivity.
 */
package com.quanotra.mih.Controllers.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Controllers.Others.TermsAndPolicy.TermsAndPolicyActivity;
import com.quanotra.mih.Models.AutoResizeTextView;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.util.Objects;

public class CheckEmailExistActivity extends Activity {

    /**
     * Holds this instance so anonymous listeners and server callbacks can pass the activity to
     * CommonDefine helpers without a qualified this.
     */
    CheckEmailExistActivity activity;
    SimpleTitleBar titlebar;
    EditText et_username;
    EditText et_password;
    EditText et_confirm_psw;
    Button btn_next;
    TextView tv_policy;
    AutoResizeTextView et_pwHint;
    ImageView iv_hiddenPsw;
    /**
     * Gate for every password step: the password fields refuse focus and signUpByEmail re-runs the
     * email check while this is false.
     */
    boolean isEmailCheckOk = false;
    /**
     * Email text that the last successful server check accepted; it stays empty until a check
     * succeeds.
     */
    String mLoginUserEmail = "";
    /**
     * True while both password fields show masked text; the eye icon's click handler flips it.
     */
    private boolean mIsPasswordMask = true;
    View.OnClickListener callback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StartLoginActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_email);

        //init titlebar
        titlebar = this.findViewById(R.id.signup_titlebar);
        titlebar.setTitle(getResources().getString(R.string.LOGIN_TITLE_EMAIL));
        titlebar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reset on every creation so a recreated screen never inherits a passed check.
        isEmailCheckOk = false;
        activity = this;

        // Reg button clicks
        regButtonClicks();

        // Request focus and show the keyboard after a short delay
        new Handler().postDelayed(new Runnable(){
            // The field is looked up again here because this runnable fires 1000 ms after
            // onCreate, by which time regButtonClicks has already run; the delay lets the layout
            // be on screen before the soft keyboard is requested.
            public void run() {
                et_username = (EditText) findViewById(R.id.editUsername);
                et_username.requestFocus();
                showEditTextKeybroad(et_username, true);
            }
        }, 1000);
    }

    /**
     * Shows the keyboard for the given field when isShow is true, otherwise hides it using that
     * field's window token.
     */
    private void showEditTextKeybroad(EditText edit, boolean isShow){
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(isShow)
            mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        else
            mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Wires every listener on the form; it must run after setContentView because all views are
     * looked up here, and later handlers rely on the fields it assigns.
     */
    private void regButtonClicks(){

        et_username = (EditText) findViewById(R.id.editUsername);
        et_password = (EditText) findViewById(R.id.editPassword);
        et_pwHint = (AutoResizeTextView) findViewById(R.id.editPassword_hint);

        et_confirm_psw = (EditText) findViewById(R.id.editConfirmPassword);
        btn_next = (Button) findViewById(R.id.btn_signup_next);

        // Next starts disabled and is switched only by the two password TextWatchers below.
        btn_next.setEnabled(false);
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("miH", "Button next clicked!");

                signUpByEmail();
            }
        });

        et_username.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                Log.d("CheckEmailExistActivity", "et_username---afterTextChanged---" + s.toString() + "---" + mLoginUserEmail);

                if(!s.toString().equals(mLoginUserEmail)){
                    isEmailCheckOk = false;
                }
                else if(mLoginUserEmail.equals("") == false){
                    isEmailCheckOk = true;
                }
            }
        });

        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("CheckEmailExistActivity", "et_username---setOnFocusChangeListener---" + hasFocus);

                // Leaving the email field with an unchecked email is what starts the server check.
                if(hasFocus == false && isEmailCheckOk == false) {
                    Log.d("miH", "et_username onFocusChange!");

                    processCheckEmail();
                }
            }
        });

        et_confirm_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus arriving here before the email passes is refused: the keyboard is hidden
                // and focus is dropped.
                if(isEmailCheckOk == false && hasFocus){
                    showEditTextKeybroad((EditText)v, false);
                    v.clearFocus();
                }

                // Runs on focus loss as well as gain while the check has not passed, so focus
                // always ends back on the email field.
                if(isEmailCheckOk == false){
                    et_username.requestFocus();
                    showEditTextKeybroad(et_username, true);
                }
            }
        });

        et_confirm_psw.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("CheckEmailExistActivity", "et_confirm_psw---beforeTextChanged");
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CheckEmailExistActivity", "et_confirm_psw---onTextChanged");
            }

            public void afterTextChanged(Editable s) {
                Log.d("CheckEmailExistActivity", "et_confirm_psw---afterTextChanged");

                String spw = et_password.getText().toString();

                // Next is enabled only when both password fields are non-empty; equality and
                // length are checked later in signUpByEmail.
                if(!Objects.equals(s.toString(), "") && !spw.equals(""))
                {
                    btn_next.setEnabled(true);
                }
                else
                {
                    btn_next.setEnabled(false);
                }
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("CheckEmailExistActivity", "et_password---beforeTextChanged");
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CheckEmailExistActivity", "et_password---onTextChanged");
            }

            public void afterTextChanged(Editable s) {
                Log.d("CheckEmailExistActivity", "et_password---afterTextChanged");

                String scpw = et_confirm_psw.getText().toString();
                if(!Objects.equals(s.toString(), "") && !scpw.equals(""))
                {
                    btn_next.setEnabled(true);
                }
                else
                {
                    btn_next.setEnabled(false);
                }

                // The overlay hint is shown only while the password field is empty and is hidden
                // as soon as any character is typed.
                if(et_password.getText().toString().equals("")){
                    et_pwHint.setVisibility(View.VISIBLE);
                }else{
                    et_pwHint.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The hint overlays the password field, so tapping it forwards focus and the keyboard to
        // the real field.
        et_pwHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_password.requestFocus();

                //To show keyboard
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et_password, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // Puts the cursor after the existing text whenever the field gains focus.
                if(hasFocus){
                    int pos = et_password.getText().length();
                    et_password.setSelection(pos);
                }

                if(isEmailCheckOk == false && hasFocus){
                    showEditTextKeybroad((EditText)v, false);
                    v.clearFocus();
                }

                if(isEmailCheckOk == false){
                    et_username.requestFocus();
                    showEditTextKeybroad(et_username, true);
                }
            }
        });

        iv_hiddenPsw = (ImageView)findViewById(R.id.hidden_psw);
        iv_hiddenPsw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to visible-password input type shows the text in both fields. Going
                // back restores the password type and also sets PasswordTransformationMethod so
                // the characters are masked again.
                if (mIsPasswordMask) {
                    iv_hiddenPsw.setBackgroundResource(R.drawable.ic_hidepassword);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_confirm_psw.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIsPasswordMask = false;
                } else {
                    iv_hiddenPsw.setBackgroundResource(R.drawable.ic_showpassword);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_confirm_psw.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_confirm_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIsPasswordMask = true;
                }

                //Refresh password fields
                int pos = et_password.getText().length();
                et_password.setSelection(pos);
                pos = et_confirm_psw.getText().length();
                et_confirm_psw.setSelection(pos);
                et_password.invalidate();
                et_confirm_psw.invalidate();
            }
        });

        tv_policy = (TextView)findViewById(R.id.txt_policy2);
        // The terms text is wrapped in <u> tags and run through Html.fromHtml so it shows
        // underlined, like a link.
        tv_policy.setText(Html.fromHtml("<u>" + getResources().getString(R.string.OTHERS_TERMS_N_POLICY) + "</u>"));
        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartPolicyActivity();
                Log.d("miH", "Button reset pwd clicked!");
            }
        });
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void StartPolicyActivity() {
        Intent showTermNPolicy = new Intent();
        showTermNPolicy.setClass(this, TermsAndPolicyActivity.class);
        // SINGLE_TOP reuses the terms screen if it is already on top instead of stacking a second
        // copy.
        showTermNPolicy.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(showTermNPolicy);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Validates in order, stopping at the first failure: network availability, then a non-empty
     * email, then the position of '@', then CommonDefine.isValidEmail, and only then the server
     * call.
     */
    private void processCheckEmail(){
        String userEmail = et_username.getText().toString();

        if (CommonDefine.isNetworkAvailable(this)==false){
            CommonDefine.ShowAlertDialog(this,"",getResources().getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
        }
        else if(userEmail.isEmpty()){
            Log.d("CheckEmailExistActivity", "et_password.clearFocus();---");
            CommonDefine.ShowAlertDialog(this,"",getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
        }
        else
        {
            Integer index = userEmail.indexOf("@");
            if(index > 0 && index != userEmail.length() - 1 && CommonDefine.isValidEmail(userEmail))
            {
                // Blocks the UI until the asynchronous reply arrives; both callback branches lift
                // the wait first.
                CommonDefine.setUIToWait(activity,true);

                MyParameters.getInstance().getLoginMgr().checkEmailRegistered(userEmail, new QueryResultsCallback() {
                    public void onCompleted(Object results) {

                        CommonDefine.setUIToWait(activity,false);
                        // A null result is treated as an already-registered email, and the dialog
                        // offers to log in or change the email.
                        if(results == null){
                            ShowCheckEmailFailedDialog(getString(R.string.DIALOG_REGISTERED_EMAIL_MSG), getString(R.string.DIALOG_REGISTERED_EMAIL_MSG2), R.string.COMMON_LOGIN, R.string.DIALOG_CHANGE_EMAIL);
                        }
                        else {
                            // The email is read from the field at reply time, not from the value
                            // that was sent, and becomes the reference for the email TextWatcher.
                            mLoginUserEmail = et_username.getText().toString();
                            isEmailCheckOk = true;
                            et_password.requestFocus();
                        }
                    }
                });
            }
            else
            {
                CommonDefine.ShowAlertDialog(this,"",getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
            }
        }
    }

    /**
     * Sign-up entry point for the Next button. An unchecked email starts the check and returns, so
     * the user must press Next again after it succeeds.
     */
    private void signUpByEmail(){
        String psw = et_password.getText().toString();
        String conf_psw = et_confirm_psw.getText().toString();

        // The email must have passed the server check before sign-up is sent.
        if(isEmailCheckOk == false)
        {
            processCheckEmail();
            return;
        }

        // The match check runs before the length check. For example, "abc12" typed twice passes
        // the match but is rejected because 5 is below 6.
        if(psw.equals(conf_psw) == false)
        {
            CommonDefine.ShowAlertDialog(this,"",getResources().getString(R.string.DIALOG_PASSWORD_NOT_MATCH_MSG), R.string.COMMON_OK);
            return;
        }
        else if(psw.length() < 6)
        {
            CommonDefine.ShowAlertDialog(this,"",getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
            return;
        }

        final AccountInfo account = new AccountInfo();
        account.customEmail = et_username.getText().toString();
        account.password = et_password.getText().toString();
        // The name fields are filled with fixed literal strings because this form collects only
        // email and password.
        account.firstname = "firstname";
        account.lastname = "lastname";
        // A country code shorter than three characters, such as "US", is converted with
        // iso2CountryCodeToIso3CountryCode; longer values are used as they are.
        String locale = getResources().getConfiguration().locale.getCountry();
        if(locale.length() < 3)
            account.country = CommonDefine.iso2CountryCodeToIso3CountryCode(locale);
        else
            account.country = locale;

        account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
        CommonDefine.setUIToWait(activity, true);

        MyParameters.getInstance().getLoginMgr().signUp(account, new QueryResultsCallback() {
            public void onCompleted(Object results) {
                CommonDefine.setUIToWait(activity, false);

                // A non-null result is cast to String: the literal "NO_INTERNET_CONNECT" means no
                // connection, and any other string counts as success. A null result shows the
                // invalid-password dialog.
                if (results != null) {
                    if (((String) results).equals("NO_INTERNET_CONNECT")) {
                        CommonDefine.ShowAlertDialog(activity, "", getResources().getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
                    } else {
                        //signup success
                        String title = String.format(getString(R.string.DIALOG_EMAIL_VERIFY_TLE) + "\n" + et_username.getText().toString());
                        ShowSignupSuccessDialog(title, getString(R.string.DIALOG_EMAIL_VERIFY_MSG), R.string.COMMON_OK, R.string.OTHER_RESEND);
                    }
                } else {
                    CommonDefine.ShowAlertDialog(activity, "", getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog from dialog_custom_layout. The window content is set after
     * show(), and ColorDrawable(0) makes the window background fully transparent so only the
     * custom layout is visible.
     */
    public void ShowSignupSuccessDialog(String title,String message,int positiveResId, int negativeResId) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.setCancelable(false);
        //get the Refer
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_custom_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //set the text of title and message
        TextView titleTextView = (TextView) window.findViewById(R.id.dialogTitle);
        TextView messageTextView = (TextView) window.findViewById(R.id.dialogMessage);
        Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
        Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);

        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);

        messageTextView.setText(message);

        positiveButton.setText(getResources().getString(positiveResId));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // StartLoginActivity already calls finish, so this activity is finished once the
                // dialog is dismissed and the login screen starts.
                StartLoginActivity();
                finish();
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        View separator_negative = window.findViewById(R.id.separator_NegativeButton);
        separator_negative.setVisibility(View.VISIBLE);
        negativeButton.setText(getResources().getString(negativeResId));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonDefine.setUIToWait(activity, true);
                // Resend uses the current email field text. The completion handler ignores the
                // result and always dismisses the dialog and moves to login.
                MyParameters.getInstance().getMiHServer().reSendActivationMail(et_username.getText().toString(), new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object results) {
                        CommonDefine.setUIToWait(activity, false);
                        dialog.dismiss();
                        StartLoginActivity();
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Built like the success dialog, with the same layout, transparency and non-cancelable
     * setting. Here the positive button opens login, and the negative button returns the user to
     * edit the email.
     */
    public void ShowCheckEmailFailedDialog(String title,String message,int positiveResId, int negativeResId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.setCancelable(false);
        //get the Refer
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_custom_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //set the text of title and message
        TextView titleTextView = (TextView) window.findViewById(R.id.dialogTitle);
        TextView messageTextView = (TextView) window.findViewById(R.id.dialogMessage);
        Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
        Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);

        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);

        messageTextView.setText(message);

        positiveButton.setText(getResources().getString(positiveResId));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login with the current email; StartLoginActivity then finishes this
                // activity.
                StartLoginActivity();
            }
        });

        negativeButton.setText(getResources().getString(negativeResId));
        negativeButton.setVisibility(View.VISIBLE);
        View separator_negative = window.findViewById(R.id.separator_NegativeButton);
        separator_negative.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus returns to the email field, so leaving it again triggers a fresh check
                // while isEmailCheckOk is false.
                et_username.requestFocus();
                dialog.dismiss();
            }
        });
    }

    /**
     * Passes the email field's current text to LoginActivity under the "signUpEmail" extra, then
     * finishes this activity so Back does not return to the sign-up form.
     */
    private void StartLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("signUpEmail", et_username.getText().toString());
        startActivity(intent);

        finish();
    }
}
