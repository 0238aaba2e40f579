/*
 * Shows a list of notification sources with on/off switches and passes each switch change to the
 * notification forwarding service. Each toggle updates the list item, saves the state in shared
 * preferences under the setting's string key, and sends a broadcast limited to this package. SMS
 * and phone switches ask for runtime permissions and are switched back off if the user denies
 * them. Other items need the notification listener access that checkPermission reads from secure
 * settings. A receiver registered between onResume and onPause appends debug broadcasts to a
 * console that is visible only in debuggable builds.
 */
package com.quanotra.mih.Controllers.Others.PushNotificationType;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Models.NotificationForwarderService;
import com.quanotra.mih.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @class:              PushNotificationTypeActivity
 * @description:        Show apps can push notifications
 */
public class PushNotificationTypeActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Secure settings key whose value lists the flattened component names of the enabled
     * notification listeners, separated by colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    ListView lvAppList;
    ListAdapter listAdapter;

    /**
     * Created in onResume and cleared in onPause, so it is non-null only while the activity is
     * resumed.
     */
    DebugOutputReceiver debugoutputReceiver;

    TextView tvDebugConsole;

    /**
     * Item and switch behind the last SMS or phone permission request. onRequestPermissionsResult
     * reverts them on denial, so onClick sets them before the request is made.
     */
    private AppListAdapter.AppListItem smsItem, phoneItem;
    private SwitchCompat smsSwitch, phoneSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_type);

        /* Initialize the toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();

        if( actionbar != null )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.OTHERS_PUSH_NOTIFICATIONS);
        }

        initAppList();

        tvDebugConsole = (TextView)findViewById(R.id.push_notification_output_console);
        tvDebugConsole.setMovementMethod(new ScrollingMovementMethod());

        // The console becomes visible only in a debuggable build; INVISIBLE still keeps its space
        // in the layout.
        if( ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ) {
            tvDebugConsole.setVisibility(View.VISIBLE);
        }
        else {
            tvDebugConsole.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppListAdapter appAdapter = (AppListAdapter)lvAppList.getAdapter();

        // LoadAppList refreshes the adapter's items and returns whether any switch is on; that
        // flag decides below whether notification access is asked for.
        boolean isAnyItemOn = appAdapter.LoadAppList();
        appAdapter.notifyDataSetChanged();
        lvAppList.invalidateViews();

        debugoutputReceiver = new DebugOutputReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quanotra.mih.PUSH_NOTIFICATION_DEBUG_OUTPUT");
        // Registered here and unregistered in onPause; the two calls must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(debugoutputReceiver, filter);

        // Prompts for notification access only when at least one item is on; with every switch
        // off, missing access is not reported.
        if( isAnyItemOn && !checkPermission()) {
            DialogFragment newFragment = new PushNotificationTypeActivity.OpenNotiAccessSettingDialogFragment();
            newFragment.show(getSupportFragmentManager(), "notificationaccess");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(debugoutputReceiver);
        debugoutputReceiver = null;
    }

    private void initAppList() {
        lvAppList = (ListView) findViewById(R.id.push_notification_app_listview);

        listAdapter = new AppListAdapter(PushNotificationTypeActivity.this);
        lvAppList.setAdapter(listAdapter);

        lvAppList.invalidate();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    public void onClick(View view) {

        // The switch's tag must hold its list position as an Integer, which is unboxed to look up
        // the matching item in the adapter.
        int pos = (int)view.getTag();
        AppListAdapter.AppListItem appItem = (AppListAdapter.AppListItem)listAdapter.getItem(pos);

        SwitchCompat SwitchObj = (SwitchCompat)view;
        boolean isChecked = SwitchObj.isChecked();

        // Turning a switch on checks what it needs: SMS and phone items request runtime
        // permissions, and every other item needs notification listener access. Turning a switch
        // off needs no check.
        if( isChecked ) {
            if( appItem.getSettingID() == R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS )
            {
                // Check SMS permission
                smsItem = appItem;
                smsSwitch = SwitchObj;
                checkGrantedSmsPermission();
            }
            else if( appItem.getSettingID() == R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE )
            {
                // Check Phone State permission
                phoneItem = appItem;
                phoneSwitch = SwitchObj;
                checkGrantedPhonePermission();
            }
            else{
                if( !checkPermission()) {
                    DialogFragment newFragment = new PushNotificationTypeActivity.OpenNotiAccessSettingDialogFragment();
                    newFragment.show(getSupportFragmentManager(), "notificationaccess");
                }
            }
        }

        // The on state is stored right away, even while a permission request is pending;
        // onRequestPermissionsResult writes it back to off if the user denies.
        appItem.setSwitchedOn(isChecked);

        // Save switch state of each app to local database
        SaveSettings(appItem.getSettingID(), isChecked);

        // App items also send their package-name string resource ID; other items send only the
        // setting ID and state.
        if( appItem.getItemType() == AppListAdapter.ItemType.ITEM_APP)
            NotifyListenerService(appItem.getSettingID(), isChecked, appItem.getAppPackageNameStringID());
        else
            NotifyListenerService(appItem.getSettingID(), isChecked);

        // Appends a line of timestamp, " -- ", item name and On or Off to the console, which
        // receives text even when it is hidden.
        String output = appItem.getPresentName() + ": " + (isChecked ? "On" : "Off");
        Calendar cal = Calendar.getInstance();
        Date currentTime = cal.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String timeString = df.format(currentTime);
        timeString += (" -- " + output + "\n");
        tvDebugConsole.append(timeString);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int i = 0;

        // Both permission requests use request code 3 and ask for a single permission, so the only
        // result sits at index 0 of grantResults.
        if( requestCode == 3 ) {
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    // A denial undoes what onClick already set to on: the switch, its item, the
                    // stored preference and the service are all set back to off.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        phoneSwitch.setChecked(false);
                        phoneItem.setSwitchedOn(false);

                        SaveSettings(phoneItem.getSettingID(), false);
                        NotifyListenerService(phoneItem.getSettingID(), false);
                    }
                }

                if (permission.equals(Manifest.permission.RECEIVE_SMS)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        smsSwitch.setChecked(false);
                        smsItem.setSwitchedOn(false);

                        SaveSettings(smsItem.getSettingID(), false);
                        NotifyListenerService(smsItem.getSettingID(), false);
                    }
                }
            }
        }
    }

    private void checkGrantedPhonePermission() {
        // Runtime permission requests exist only from Android M; on older versions nothing is
        // asked and the switch stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 3);
            }
        }
    }

    private void checkGrantedSmsPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if (this.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 3);
            }
        }
    }

    /**
     * Called by the access dialog's Cancel button to reload the adapter's items. Unlike onResume,
     * it does not call invalidateViews.
     */
    public void updateList()
    {
        AppListAdapter appAdapter = (AppListAdapter)lvAppList.getAdapter();

        appAdapter.LoadAppList();
        appAdapter.notifyDataSetChanged();
    }

    /* Notify the listener service of the setting that was changed */
    private void NotifyListenerService(int SettingID, boolean isForwarded, int... packageNameStringID) {

        Intent intent = new Intent();
        intent.setAction("com.quanotra.mih.PUSH_NOTIFICATION_SETTING");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("SettingID", SettingID);
        intent.putExtra("isForwarded", isForwarded);
        // Only the first varargs value is used; when none is passed, the PackageNameStringID extra
        // is left out.
        if( packageNameStringID.length > 0 )
            intent.putExtra("PackageNameStringID", packageNameStringID[0]);
        sendBroadcast(intent);
    }

    /* Save settings... */
    private void SaveSettings(int AppSettingID, boolean isSwitchedOn){
        SharedPreferences SettingDB = getSharedPreferences(getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_DB), MODE_PRIVATE);
        SharedPreferences.Editor editor = SettingDB.edit();

        // The key is the text of the setting's string resource, not its generated integer ID.
        // apply writes asynchronously.
        editor.putBoolean(getString(AppSettingID), isSwitchedOn);
        editor.apply();
    }

    public boolean checkPermission() {
        ComponentName cn = new ComponentName(PushNotificationTypeActivity.this, NotificationForwarderService.class);
        String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        // Access counts as granted when the setting contains the flattened name of
        // NotificationForwarderService; a null setting means no access.
        return flat != null && flat.contains(cn.flattenToString());
    }

    // Dialog offering to open the notification access settings
    public static class OpenNotiAccessSettingDialogFragment extends DialogFragment {

        /**
         * Builds the prompt from a custom layout with the title hidden. Cancel dismisses it and
         * reloads the host's list. Settings opens the system notification access screen, and the
         * access check runs again in onResume when the user comes back.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  // set custom dialog
            View dialogLayout = inflater.inflate(R.layout.dialog_custom_layout, null);

            // set the title string
            TextView dialogTitle = (TextView)dialogLayout.findViewById(R.id.dialogTitle);
            dialogTitle.setVisibility(View.GONE);

            // set the text string
            TextView dialogMessage = (TextView)dialogLayout.findViewById(R.id.dialogMessage);
            dialogMessage.setText(R.string.DIALOG_NOTIFICATION_NOT_ENABLE);

            // set the cancel button
            Button btnCancel = (Button)dialogLayout.findViewById(R.id.dialogNegativeButton);
            btnCancel.setText(R.string.COMMON_CANCEL);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The fragment must be shown by a PushNotificationTypeActivity, or this cast
                    // fails.
                    PushNotificationTypeActivity callerActivity = (PushNotificationTypeActivity)getActivity();
                    callerActivity.updateList();
                }
            });

            // set the settings button
            Button btnSetting = (Button)dialogLayout.findViewById(R.id.dialogPositiveButton);
            btnSetting.setText(R.string.DIALOG_SETTINGS);
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigate to Notification access page in setting
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogLayout);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Appends the debugOutput extra of each debug broadcast to the console; as an inner class it
     * writes to this activity's TextView.
     */
    class DebugOutputReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String debugOutput = intent.getStringExtra("debugOutput");

            tvDebugConsole.append(debugOutput);
        }
    }
}
