/*
 * Runs the email/password login screen: it prefills the address, keeps the next button in step
 * with both fields and checks the input before calling the login manager. The login reply is a
 * string that picks a branch, either an error dialog, an account-activation prompt or a successful
 * login. A successful login either opens the dashboard at once or first runs a chained set of
 * server callbacks. That chain fetches user information, then the goals FIT file, then the weight
 * FIT file, and only then opens the dashboard. The wait overlay from CommonDefine.setUIToWait is
 * switched on before the login call and switched off in the branches that end the flow.
 */
package com.quanotra.mih.Controllers.Login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceCategoryActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceFlow;
import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.AutoResizeTextView;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.FileType;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult by StartResetPwdActivity; onActivityResult
     * compares against it to recognise the reset-password result.
     */
    public static final int resultNum = 0;
    private static final String TAG = LoginActivity.class.getSimpleName();
    SimpleTitleBar titleBar;
    EditText userNameEditText;
    EditText passwordEditText;
    AutoResizeTextView passwordHintTextView;

    Button nextButton;
    ImageView hiddenPasswordImageView;
    TextView fbLoginTextView;
    TextView forgetPasswordTextView;

    /**
     * Address handed over by the sign-up flow through the "signUpEmail" extra; empty means the
     * screen was opened some other way, and regButtonClicks then prefills the last stored account
     * instead.
     */
    private String mUserEmail = "";
    /**
     * True while the password field shows masked characters; the eye icon handler flips it and
     * switches the input type to match.
     */
    private boolean mIsPasswordMask = true;


    /**
     * The extras are read before regButtonClicks because its prefill step depends on mUserEmail.
     * regButtonClicks attaches the click listener to the FB and forgot-password views, and
     * initView afterwards only sets their underlined text and the title bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Login", "---onCreate");
        setContentView(R.layout.activity_login);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mUserEmail = bundle.getString("signUpEmail", "");
        }

        regButtonClicks();
        mIsPasswordMask = true;

        initView();

        // Delay show keyboard
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 1000 ms after creation; if the username was already prefilled, focus and
                // the soft keyboard go to the password field, otherwise to the username field.
                userNameEditText = (EditText)findViewById(R.id.editUsername);
                passwordEditText = (EditText)findViewById(R.id.editPassword);

                if (userNameEditText.getText().toString().length() > 0) {
                    passwordEditText.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                else {
                    userNameEditText.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(userNameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 1000);

        // Deletes every local database entry listed for the SETTINGS FIT file type; a null lookup
        // result is skipped.
        deleteOldSettingsFitFile();
    }

    /**
     * Sets the title, makes the back arrow finish the activity, and styles the FB and
     * forgot-password labels as links.
     */
    private void initView(){
        titleBar = (SimpleTitleBar)findViewById(R.id.login_titlebar);
        titleBar.setTitle(getResources().getString(R.string.LOGIN_TITLE_EMAIL));
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fbLoginTextView = (TextView)findViewById(R.id.btn_login_fb);
        // Html.fromHtml renders the label underlined and tinted so it reads as a link; the click
        // handler itself is attached in regButtonClicks.
        fbLoginTextView.setText(Html.fromHtml("<u><font size='18' color='#00CEFF'>" + getResources().getString(R.string.LOGIN_FB) + "</font></u>"));

        forgetPasswordTextView = (TextView)findViewById(R.id.textViewForget);
        forgetPasswordTextView.setText(Html.fromHtml("<u><font size='18' color='#00CEFF'>" +
                getResources().getString(R.string.LOGIN_FORGOT_PW_NOTICE) + "</font></u>"));
    }

    /**
     * Binds the form views and wires every listener, then prefills the username; the prefill runs
     * last so the text watchers registered above already react to it and can enable the next
     * button.
     */
    private void regButtonClicks() {
        userNameEditText = (EditText)findViewById(R.id.editUsername);
        passwordEditText = (EditText)findViewById(R.id.editPassword);
        passwordHintTextView = (AutoResizeTextView)findViewById(R.id.editPassword_hint);

        nextButton = (Button) findViewById(R.id.btn_next);
        // Starts disabled; the two text watchers below re-enable it only while both the username
        // and the password are non-empty.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button next clicked!");
                processLogin();
            }
        });

        hiddenPasswordImageView = (ImageView) findViewById(R.id.hidden_psw);
        hiddenPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches between a visible-password and a masked input type and swaps the eye
                // icon to match; the masked branch also sets the password transformation
                // explicitly.
                if (mIsPasswordMask) {

                    hiddenPasswordImageView.setBackgroundResource(R.drawable.ic_hidepassword);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIsPasswordMask = false;
                }
                else {
                    hiddenPasswordImageView.setBackgroundResource(R.drawable.ic_showpassword);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIsPasswordMask = true;
                }

                // Puts the cursor back at the end of the existing text after the input type has
                // been switched.
                int pos = passwordEditText.getText().length();
                passwordEditText.setSelection(pos);
            }
        });

        // Facebook
        fbLoginTextView = (TextView)findViewById(R.id.btn_login_fb);
        // Does not log in here; GotoLoginMainFBLoginActivity returns a result to the caller and
        // closes this screen.
        fbLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoLoginMainFBLoginActivity();
                Log.d(TAG, "Button Login by fb clicked!");
            }
        });

        // Forget Password
        forgetPasswordTextView = (TextView)findViewById(R.id.textViewForget);
        forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartResetPwdActivity();
                Log.d(TAG, "Button reset pwd clicked!");
            }
        });

        // The hint view lies over the empty password field, so a tap on it is forwarded as focus
        // plus keyboard for the field underneath.
        passwordHintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // On focus the keyboard opens and the cursor moves to the end of the text; on focus loss
        // the keyboard is hidden through the window token of the view losing focus.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEditText.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
                    int pos = passwordEditText.getText().length();
                    passwordEditText.setSelection(pos);
                }
                else {
                    hideKeyboard(v);
                }
            }
        });

        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userNameEditText.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(userNameEditText, InputMethodManager.SHOW_IMPLICIT);

                    int pos = userNameEditText.getText().length();
                    userNameEditText.setSelection(pos);
                }
                else {
                    hideKeyboard(v);
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit restores the normal yellow text colour, which undoes the red that
                // processLogin applies after a validation failure.
                passwordEditText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorMihYellow));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String userEmail = userNameEditText.getText().toString();
                if (!Objects.equals(s.toString(), "") && !userEmail.equals("")) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }

                String password = passwordEditText.getText().toString();
                // The hint stays visible only while the password is empty and hides as soon as one
                // character is typed.
                int visibility = !password.isEmpty() ? View.INVISIBLE : View.VISIBLE;
                passwordHintTextView.setVisibility(visibility);
            }
        });

        userNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                userNameEditText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorMihYellow));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = passwordEditText.getText().toString();
                if (!Objects.equals(s.toString(), "") && !psw.equals("")) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }
            }
        });

        // Without a sign-up address, the field is filled with the stored account email unless the
        // stored account type is FB; a missing account record gives an empty field. The cursor is
        // moved to the end in both branches.
        if(mUserEmail.isEmpty()) {  // not from sign up's SuccessReceiver activity
            // show last success login account
            if(MyParameters.getInstance().getLocalDbMgr().getAccountType() != AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK) {
                AccountInfo accountInfo = MyParameters.getInstance().getLocalDbMgr().getAccountInfo();
                String lastUserEmail = (accountInfo == null) ? "" : accountInfo.customEmail;
                userNameEditText.setText(lastUserEmail);
                userNameEditText.setSelection(userNameEditText.getText().length());
            }
        }
        else {  // from sign up's SuccessReceiver activity
            userNameEditText.setText(mUserEmail);
            userNameEditText.setSelection(userNameEditText.getText().length());
        }

    }

    /**
     * Hides the soft keyboard attached to the window of the given view; flag 0 requests no special
     * hide behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 開啟登入頁(FB)
     */
    private void GotoLoginMainFBLoginActivity(){
        // The "LoginFB" flag lets the receiving screen tell that the FB option was chosen.
        Intent LoginFBIntent = new Intent();
        Bundle bundle = new Bundle();
        //給FB登入按鈕判斷是誰按下的
        bundle.putBoolean("LoginFB",true);
        LoginFBIntent.putExtras(bundle);


        // Result code 2000 is returned to whichever activity started this one, and the screen
        // closes right away.
        setResult(2000, LoginFBIntent);
        finish();

    }

    /**
     * Passes the currently typed email to the reset screen and uses request code 0, which equals
     * resultNum.
     */
    public void StartResetPwdActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ResetPasswordActivity.class);
        intent.putExtra("email", userNameEditText.getText().toString());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty "email" extra replaces the username field; the cursor goes to its end
        // and the field takes focus.
        if(requestCode == resultNum){
            if(data != null){
                String email = data.getExtras().getString("email");
                if (!(email == null || email.equals(""))) {
                    userNameEditText.setText(email);
                    userNameEditText.setSelection(email.length());
                    userNameEditText.requestFocus();
                }
            }
        }
    }

    /**
     * Opens the dashboard and finishes this activity so back navigation does not return to the
     * login form.
     */
    public void StartDashBoardActivity(){
        Intent intent = new Intent();
        intent.setClass(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts device search in the SIGN_UP flow without finishing, so this screen stays on the back
     * stack.
     */
    public void StartSearchingDeviceCategoryActivity(){
        Intent DevSearchIntent = new Intent();
        DevSearchIntent.setClass(LoginActivity.this, SearchingDeviceCategoryActivity.class);
        DevSearchIntent.putExtra("FLOW", SearchingDeviceFlow.SIGN_UP.getValue());
        startActivity(DevSearchIntent);
    }

    /**
     * Shows the activation prompt that processLogin uses for an account that is not yet activated.
     * The positive button only closes it, while the negative button asks the server to resend the
     * activation mail to the typed address.
     */
    public void ShowVerifyEmailDialog(String title, String message, int resPositiveId, int resNegativeId){
        final AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
        // The dialog is shown first and its window content is then replaced with the custom
        // layout, so the views looked up below come from that layout.
        dialog.show();
        // Not cancelable, so only one of the two buttons can close it.
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_custom_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTextView = (TextView)window.findViewById(R.id.dialogTitle);
        TextView messageTextView = (TextView)window.findViewById(R.id.dialogMessage);
        Button positiveButton = (Button)window.findViewById(R.id.dialogPositiveButton);
        Button negativeButton = (Button)window.findViewById(R.id.dialogNegativeButton);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
        messageTextView.setText(message);

        positiveButton.setText(getResources().getString(resPositiveId));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        View separator_negative = window.findViewById(R.id.separator_NegativeButton);
        separator_negative.setVisibility(View.VISIBLE);
        negativeButton.setText(getResources().getString(resNegativeId));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait overlay covers the screen during the resend request; the dialog closes
                // only when the callback arrives, whatever its result.
                CommonDefine.setUIToWait(LoginActivity.this, true);
                MyParameters.getInstance().getMiHServer().reSendActivationMail(userNameEditText.getText().toString(), new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object results) {
                        CommonDefine.setUIToWait(LoginActivity.this, false);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Validates the typed credentials, then logs in through the login manager and dispatches on
     * the reply. Any invalid input only shows a dialog, and the red text colour is reset by the
     * text watchers on the next edit.
     */
    public void processLogin() {
        String userEmail = userNameEditText.getText().toString();
        String psw =  passwordEditText.getText().toString();

        if(userEmail.isEmpty()){
            CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
        }
        else{
            Integer index = userEmail.indexOf("@");
            if(index <= 0 || index == userEmail.length() - 1 || !CommonDefine.isValidEmail(userEmail))
            {
                userNameEditText.setTextColor(ContextCompat.getColor(this, R.color.colorMihRed));
                CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
            }
            else if(psw.length() < 6) {
                passwordEditText.setTextColor(ContextCompat.getColor(this, R.color.colorMihRed));
                CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
            }
            else if (!CommonDefine.isNetworkAvailable(this)) {
                CommonDefine.ShowAlertDialog(this, "", getResources().getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
            }
            else {
                // The account is built as the email/password type; the same object is later passed
                // to parseLoginInfo together with the reply.
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
                accountInfo.customEmail = userEmail;
                accountInfo.password = psw;

                // Switched on here and switched off by showLogFailDialog, the activation branch or
                // the dashboard branches.
                CommonDefine.setUIToWait(this, true);
                MyParameters.getInstance().getLoginMgr().login(accountInfo, new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object results) {
                        // A null result and a result that is not a String both end in the generic
                        // login-failed dialog.
                        if(results == null)
                        {
                            showLogFailDialog(LoginActivity.this);
                        }
                        else{
                            if(results instanceof String)
                            {
                                String responseStr = ((String)results);
                                // The reply is compared with the localized invalid-password text
                                // itself, and with the literal codes checked after it.
                                if(responseStr.equals(getResources().getString(R.string.DIALOG_INVALID_PW_MSG)))
                                    showLogFailDialog(LoginActivity.this, "", LoginActivity.this.getString(R.string.DIALOG_INVALID_PW_MSG), R.string.COMMON_OK);
                                else if(responseStr.equals("NO_INTERNET_CONNECT"))
                                    showLogFailDialog(LoginActivity.this, "", LoginActivity.this.getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
                                else if(responseStr.equals("Account is not activated")){ // not Activated
                                    // The title joins the verify-email heading and the typed
                                    // address on two lines, and the wait overlay is cleared
                                    // because no further request follows.
                                    String title = String.format(LoginActivity.this.getString(R.string.DIALOG_EMAIL_VERIFY_TLE) + "\n" + userNameEditText.getText().toString());
                                    String message = LoginActivity.this.getString(R.string.DIALOG_EMAIL_VERIFY_MSG);
                                    ShowVerifyEmailDialog(title, message,  R.string.COMMON_OK, R.string.OTHER_RESEND);
                                    CommonDefine.setUIToWait(LoginActivity.this, false);
                                }
                                else if(responseStr.length() == 6 && responseStr.indexOf("E") == 0){
                                    String title = getResources().getString(R.string.DIALOG_LOGIN_FAILED_MSG1);
                                    title += "(" + responseStr + ")";
                                    showLogFailDialog(LoginActivity.this,title, LoginActivity.this.getString(R.string.DIALOG_LOGIN_FAILED_MSG2), R.string.COMMON_OK);
                                }
                                else {
                                    Log.i("miH", "LoginActivity: 11111---" + (String)results);
                                    //parse login info
                                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                                    // Every other string is treated as the login payload and
                                    // parsed into local storage before the sign-up completion flag
                                    // is read.
                                    hjd.parseLoginInfo(LoginActivity.this, accountInfo, (String)results);
                                    // The completion flag is looked up for the typed email; a
                                    // completed account goes straight to the dashboard, otherwise
                                    // the settings download chain runs first.
                                    boolean isCompleted = MyParameters.getInstance().getLocalDbMgr().isAccountSignupCompleted(userNameEditText.getText().toString());
                                    if (!isCompleted) {
                                        downloadSettingFile();
                                    }
                                    else {
                                        CommonDefine.setUIToWait(LoginActivity.this, false);
                                        StartDashBoardActivity();
                                    }
                                }
                            }
                            else
                            {
                                showLogFailDialog(LoginActivity.this);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches user information and hands it to parseGetUserInformation together with a callback.
     * If a profile exists, that callback marks sign-up complete and continues to the goal
     * download. If no profile exists, sign-up is marked incomplete and device search opens
     * instead.
     */
    private void downloadSettingFile(){
        Log.i("miH", "downloadSettingFile");
        //get user info
        MyParameters.getInstance().getMiHServer().getUserInformation(new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                if(results == null)
                {
                    Log.i("miH", "downloadSettingFile---getUserInformation---null");
                    showLogFailDialog(LoginActivity.this);
                }
                else if(results instanceof String)
                {
                    QueryResultsCallback callback = new QueryResultsCallback() {
                        @Override
                        public void onCompleted(Object results) {
                            // profile stored: mark sign-up as completed and continue with the FIT files
                            boolean isSuccess = (boolean)results;
                            if(isSuccess){
                                MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(userNameEditText.getText().toString(), 1);

                                CommonDefine.setForceStopSyncServerServiceFlag(false);
                                Log.d("Login", "setForceStopSyncServerServiceFlag(false);~");

                                downloadGoalFile();
                            }
                            else {
                                CommonDefine.setUIToWait(LoginActivity.this, false);
                            }
                        }
                    };
                    HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                    // The boolean return only tells whether a profile is present; the callback
                    // result separately reports whether storing it succeeded.
                    boolean isProfileExist = hjd.parseGetUserInformation(getBaseContext(), (String)results, callback);
                    // Sign-up is stored as 0 here so that the next login again reports it as not
                    // completed.
                    if(!isProfileExist){
                        MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(userNameEditText.getText().toString(), 0);
                        StartSearchingDeviceCategoryActivity();
                    }
                }
            }
        });
    }

    /**
     * Second step of the chain: a null result means no goals FIT file was returned, so a first
     * goals file is generated locally. The weight step runs in both cases.
     */
    private void downloadGoalFile(){
        Log.i(TAG, "start download FIT file of goal ");
        MyParameters.getInstance().getDataCenter().getSingleFitFileData(FileType.GOALS, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                boolean isFileFound;
                if (results != null)
                    isFileFound = true;
                else
                    isFileFound = false;

                Log.i(TAG, "download goals.fit : " + isFileFound);

                if (!isFileFound)
                    CommonDefine.generateFirstGoalFit(getApplicationContext());
                downloadWeightFile();
            }
        });
    }

    /**
     * Last step of the chain: a missing weight FIT file is generated locally, and both branches
     * end on the dashboard.
     */
    private void downloadWeightFile() {
        Log.i(TAG, "start download FIT file of weight");
        MyParameters.getInstance().getDataCenter().getSingleFitFileData(FileType.WEIGHT, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                boolean isSuccess;
                if (results != null)
                    isSuccess = true;
                else
                    isSuccess = false;
                Log.i(TAG, "download weight.fit : " + isSuccess);
                if(isSuccess) {
                    CommonDefine.setUIToWait(LoginActivity.this, false);
                    StartDashBoardActivity();
                }
                else {
                    CommonDefine.generateFirstWeightFit(getApplicationContext());
                    StartDashBoardActivity();
                }
            }
        });
    }

    /**
     * Removes stale SETTINGS FIT file records by path, once per screen creation, before any login
     * starts.
     */
    private void deleteOldSettingsFitFile(){
        FitFileInfo[] tempInfo =  MyParameters.getInstance().getLocalDbMgr().getFitFileInfo(FileType.SETTINGS.getValue());
        if(tempInfo != null){
            for(FitFileInfo info2 : tempInfo){
                MyParameters.getInstance().getLocalDbMgr().deleteFitFileInfo(info2.path);
            }
        }
    }

    /**
     * show Login Fail Dialog
     */
    public static void showLogFailDialog(Context context, String title, String message, int resPositiveId){
        // Clears the wait overlay before the alert so the dialog is not left under a blocking
        // overlay.
        CommonDefine.setUIToWait(context, false);
        CommonDefine.ShowAlertDialog(context, title, message, resPositiveId);
    }

    /**
     * show Login Fail Dialog
     */
    public static void showLogFailDialog(Context context){
        // Default failure dialog that uses the generic failed-login title and message strings with
        // an OK button.
        String title = context.getString(R.string.DIALOG_LOGIN_FAILED_MSG1);
        String message = context.getString(R.string.DIALOG_LOGIN_FAILED_MSG2);
        showLogFailDialog(context, title, message, R.string.COMMON_OK);
    }
}
