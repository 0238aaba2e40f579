/*
 * Lets the user edit a first and last name, each through a pair of fields: a shown field, and an
 * editor that takes its place on focus and hands its text back when focus leaves. The names come
 * from the profile held by the shared SettingManager, which is reloaded from settings.fit when the
 * intent carries FromLogin set to true. Text watchers on the editors copy each edit into the shown
 * fields and enable Next only while both names are non-empty. Next sends the shown names and the
 * login flag on to ProfileDetailActivity. onCreate must find btn_next before any editor text
 * changes after the watchers are added, which is why the reloaded names are set only after that.
 */
package com.quanotra.mih.Controllers.Others.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.login.widget.ProfilePictureView;
import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.util.Objects;

//*********************************************************************
// miH profile setting
//*********************************************************************
public class ProfileActivity extends AppCompatActivity {

    // UI variable
    SimpleTitleBar mTitleBar;

    /**
     * The shown fields, which are read for the button state and for the extras sent on by Next.
     */
    EditText mET_Firstname;
    EditText mET_Lastname;
    /**
     * Editors that stand in for the shown fields while focused; the watchers and focus listeners
     * keep the text of each pair equal.
     */
    EditText mET_FN;
    EditText mET_LN;
    Button   btn_next;

    SettingManager mSettingMgr;
    /**
     * May be null, in which case the fields start empty unless the reload after login supplies a
     * profile.
     */
    MioProfileSettingData mProfile;
    /**
     * Read from the "FromLogin" extra and passed on unchanged to the detail screen.
     */
    boolean bFromLogin=false;

    ProfileActivity mpa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mpa = this;

        mTitleBar = (SimpleTitleBar)findViewById(R.id.tb_profile_name);
        mTitleBar.setTitle(getResources().getString(R.string.OTHERS_TITLE_PROFILESETTING));
        mTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mET_Firstname = (EditText)findViewById(R.id.et_firstname);
        mET_FN = (EditText)findViewById(R.id.et_fn);

        mET_Lastname = (EditText)findViewById(R.id.et_lastname);
        mET_LN = (EditText)findViewById(R.id.et_ln);

        mSettingMgr = MyParameters.getInstance().getProfileSettingMgr();
        mProfile = mSettingMgr.getSettingData();
        // The fields are filled only when a profile is loaded; a null name still throws here.
        if( mProfile != null )
            Log.d("miH", "ProfileActivity ---" + mProfile.firstname + "--" + mProfile.firstname );
        else
            Log.d("miH", "ProfileActivity ---get profile is null" );
        // Both fields of a pair get the same text, so swapping between them shows no change.
        if( mProfile != null ) {
            mET_Firstname.setText(mProfile.firstname);
            mET_FN.setText(mProfile.firstname);
            // put cursor to the end
            mET_Firstname.setSelection(mProfile.firstname.length());

            mET_Lastname.setText(mProfile.lastname);
            mET_LN.setText(mProfile.lastname);
            mET_Lastname.setSelection(mProfile.lastname.length());
        }

        mET_Firstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The swap runs only from the resting state, with the shown field visible and the
                // editor hidden, so focus reaching the shown field while the editor is already up
                // does nothing.
                if(hasFocus && mET_Firstname.getVisibility()==View.VISIBLE && mET_FN.getVisibility()==View.INVISIBLE) {
                    mET_Firstname.setVisibility(View.INVISIBLE);
                    mET_FN.setVisibility(View.VISIBLE);
                    // Moving focus to the editor takes it off the shown field, whose listener then
                    // does nothing because the state check above no longer holds.
                    mET_FN.requestFocus();
                    // show keyboard
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(mET_FN, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        mET_FN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard and swaps back, copying the editor text into the
                // shown field so both agree.
                if(!hasFocus){
                    // hide keyboard
                    hideKeyboard(v);

                    if(mET_Firstname.getVisibility()==View.INVISIBLE && mET_FN.getVisibility()==View.VISIBLE) {
                        mET_Firstname.setVisibility(View.VISIBLE);
                        mET_Firstname.setText(mET_FN.getText().toString());
                        mET_FN.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    // put cursor to the end
                    int pos = mET_FN.getText().length();
                    mET_FN.setSelection(pos);
                }
            }
        });

        mET_FN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Copying on every edit keeps the shown field current even while the editor covers
                // it, because the button check and the extras for Next read the shown fields.
                mET_Firstname.setText(mET_FN.getText().toString());

                    // disable the Next button while either name is empty
                    String lastname = mET_Lastname.getText().toString();
                    // Only an exactly empty name disables the button, so a name of only spaces
                    // counts as filled; for example, typing "A" while the last name is "B" enables
                    // Next, and deleting the "A" disables it again.
                    if ((Objects.equals(editable.toString(), "")) || (lastname.equals(""))) {
                        // btn_next is assigned only later in onCreate, so this watcher must not
                        // fire before then.
                        btn_next.setEnabled(false);
                    } else {
                        btn_next.setEnabled(true);
                    }
            }
        });

        mET_LN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the last-name editor into its shown field, in the same way as the
                // first-name watcher.
                mET_Lastname.setText(mET_LN.getText().toString());

                    // disable the Next button while either name is empty
                    String firstname = mET_Firstname.getText().toString();
                    if ((Objects.equals(editable.toString(), "")) || (firstname.equals(""))) {
                        btn_next.setEnabled(false);
                    } else {
                        btn_next.setEnabled(true);
                    }
            }
        });

        mET_Lastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The same swap as for the first name, applied to the last-name pair.
                if(hasFocus && mET_Lastname.getVisibility()==View.VISIBLE && mET_LN.getVisibility()==View.INVISIBLE) {
                    mET_Lastname.setVisibility(View.INVISIBLE);
                    mET_LN.setVisibility(View.VISIBLE);
                    mET_LN.requestFocus();
                    // show keyboard
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(mET_LN, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        mET_LN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // hide keyboard
                    hideKeyboard(v);

                    // Swaps back only when the editor is the visible one, copying its text into
                    // the shown field.
                    if(mET_Lastname.getVisibility()==View.INVISIBLE && mET_LN.getVisibility()==View.VISIBLE) {
                        mET_Lastname.setVisibility(View.VISIBLE);
                        mET_Lastname.setText(mET_LN.getText().toString());
                        mET_LN.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    // put cursor to the end
                    int pos = mET_LN.getText().length();
                    mET_LN.setSelection(pos);
                }
            }
        });

        // With no extras, or with no "FromLogin" key, the flag is false, because Bundle.getBoolean
        // returns false for a missing key.
        Bundle bd = getIntent().getExtras();
        if( bd != null )
            bFromLogin = bd.getBoolean("FromLogin");
        else
            bFromLogin = false;

        if( bFromLogin == true )
        {
            boolean bCheck = mSettingMgr.updateSettingData( "settings.fit" ); // reload the profile from settings.fit
            // If the reload fails, the profile loaded earlier stays in use, and the fields keep
            // the names already set from it.
            if( bCheck == true )
                mProfile = mSettingMgr.getSettingData();
        }

        // setup profile picture
        ProfilePictureView profilePictureView = (ProfilePictureView)findViewById(R.id.fb_photo);
        ImageView iv_photo = (ImageView)findViewById(R.id.iv_photo);
        // Facebook accounts show the profile picture for the stored social network id, and every
        // other account type shows the plain image view.
        AccountInfo.ACCOUNT_TYPE type = MyParameters.getInstance().getLoginMgr().getAccountType();
        if( type == AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK ){
            iv_photo.setVisibility(View.GONE);
            AccountInfo ai = MyParameters.getInstance().getLocalDbMgr().getAccountInfo();
            profilePictureView.setVisibility(View.VISIBLE);
            profilePictureView.setProfileId(ai.socialNetworkID);
        }
        else {
            iv_photo.setVisibility(View.VISIBLE);
            profilePictureView.setVisibility(View.GONE);
        }

        // Until this assignment btn_next is null, so no editor text may change between the watcher
        // setup above and here.
        btn_next = (Button)findViewById(R.id.btn_next);
        // Show the reloaded names now that the watchers can update the button.
        if( bFromLogin && mProfile != null ) {
            mET_FN.setText(mProfile.firstname);
            mET_LN.setText(mProfile.lastname);
        }
        // Sets the starting state from the loaded names, because the first setText above ran
        // before the watchers existed and so did not update the button.
        String firstname = mET_Firstname.getText().toString();
        String lastname = mET_Lastname.getText().toString();
        if( (firstname.equals("")) || (lastname.equals(""))){
            btn_next.setEnabled(false);
        }
        else
            btn_next.setEnabled(true);

        // Next saves nothing itself; it only hands the current names on to the detail screen.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("miH", "Button next clicked!");

                StartPorfileDetailActivity();

            }
        });

        // The Handler is made on the UI thread during onCreate, so the task runs once on that
        // thread about 1000 ms later and leaves the first-name editor focused with its cursor at
        // the end.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                public void run() {
                                    // put cursor to the end and show keyboard
                                    mET_FN.requestFocus();
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.showSoftInput(mET_FN, InputMethodManager.SHOW_IMPLICIT);
                                    int pos = mET_FN.getText().length();
                                    mET_FN.setSelection(pos);
                                }
                            }, 1000);
    }

    // hide keyboard
    public void hideKeyboard(View view) {
        // Uses the window token of the given view, here the editor that just lost focus, and
        // passes no flags.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //*********************************************************************
    // miH update Profile setting with the given names
    // parameter:   firstname, lastname
    // return:      none
    //*********************************************************************
    private void updateProfileSetting( String firstname, String lastname )
    {
        // Nothing is saved when the manager or the profile is missing, or when both names equal
        // the stored ones; for example, saving "Ann" and "Lee" over a stored "Ann" and "Lee"
        // writes nothing.
        if( mSettingMgr != null && mProfile != null )
        {
            if( !mProfile.firstname.equals(firstname) || !mProfile.lastname.equals(lastname) )
            {
                mProfile.firstname = firstname;
                mProfile.lastname = lastname;
                mSettingMgr.saveSettingData( mProfile );
            }
        }
    }

    /**
     * Sends the shown-field text, which the watchers keep equal to the editors, under the keys
     * "FirstName" and "LastName", together with the login flag.
     */
    private void StartPorfileDetailActivity() {
        Intent intent=new Intent();
        intent.setClass(this,ProfileDetailActivity.class);
        intent.putExtra("FromLogin",bFromLogin);
        intent.putExtra("FirstName",mET_Firstname.getText().toString());
        intent.putExtra("LastName",mET_Lastname.getText().toString());

        startActivity(intent);
    }
}
