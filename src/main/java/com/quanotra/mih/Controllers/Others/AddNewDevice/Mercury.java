/*
 * Runs the settings screen for a connected device. The screen holds a toggle saved to shared
 * preferences, a sync-now button, a forget-device dialog, and hidden tool fields that write tuning
 * values into static fields of com.quanotra.ble.mercury.Mercury. It also has a log-info row that
 * is revealed by the host name or by ten quick taps on the device icon. Static state shared with
 * other screens holds the firmware list, the SKU item and the serial number, filled by
 * generateFirmwareList. checkNewVersion(Context) then queries the data center with that state and
 * broadcasts FLOATING_VIEW_OTA, which the receiver registered in onResume handles by refreshing
 * the "new" label.
 */
package com.quanotra.mih.Controllers.Others.AddNewDevice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.SearchingDevice.DeviceCategory;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SyncLogInfoActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.FeatureManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BadgeUtil;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.SyncMessage;
import com.quanotra.miofit.device.Device;
import com.quanotra.miofit.messagecommon.FileIdData;
import com.quanotra.miofit.messagecommon.Software;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Mercury extends AppCompatActivity {

    private static final String TAG = Mercury.class.getSimpleName();
    /**
     * Static fields outlive any one activity instance; they are filled by generateFirmwareList and
     * read by the static getters and sendRequest.
     */
    private static long uuid;
    private static DeviceInfoItem skuItem;
    private static final int THRESHOLD = 3000;//set threshold to 3 seconds
    /**
     * Entries sit at the index given by SoftwareType: MCU 0, GPS 1, OHR 2, BLE 3. The SKU entry is
     * kept apart in skuItem.
     */
    private static List<DeviceInfoItem> firmwareVersions = new ArrayList<>();
    private static boolean hasNewFirmwareVersion = false;
    /**
     * Set through setSendUpdateEmail. While true it hides the "new" label even when a newer
     * firmware exists.
     */
    private static boolean hasClickInstallButton = false;
    /**
     * Matched with contains, so any configured host name that includes this text shows the
     * log-info row.
     */
    private static final String PROVIDE_SYNC_DETAIL_HOST_SERVER = "api.test.example";


    RelativeLayout deviceInfoLayout;

    /**
     * Deletes the remove-history key, so a later read in onCreate falls back to its default of
     * false and the switch starts unchecked.
     */
    public static void removeSharePreference(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(context.getString(R.string.ID_STRING_DEVICE_SETTING_REMOVE_HISTORY_AFTER_SYNC));
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_mercury);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(R.string.COMMON_DEVICE_NAME_MIVIA_RUN);
        }

        setupForgetDeviceLayout();

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.ID_STRING_BLEHELPER_SETTING_DB),Context.MODE_PRIVATE);
        // One editor is captured and reused by every toggle of the switch. Each apply writes the
        // single boolean asynchronously.
        final SharedPreferences.Editor preferenceEditor = sharedPref.edit();

        deviceInfoLayout = (RelativeLayout) findViewById(R.id.deviceInfoLayout);
        deviceInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Mercury.this, DeviceInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        final String key = getResources().getString(R.string.ID_STRING_DEVICE_SETTING_REMOVE_HISTORY_AFTER_SYNC);
        // Defaults to false when the key has never been written or was removed by
        // removeSharePreference.
        boolean status = sharedPref.getBoolean(key,false);

        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
        switchCompat.setChecked(status);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceEditor.putBoolean(key,isChecked);
                preferenceEditor.apply();
            }
        });

        Button button = (Button) findViewById(R.id.syncNowButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the button does nothing unless a device is connected. If a sync is
                // already running in one of the three listed states, the floating syncing message
                // and progress are shown before the sync service is started again.
                SyncProcessStatus status = CommonDefine.getSyncProcessStatus();
                BleHelper bleHelper = BleHelper.getInstance();

                if(bleHelper.isDeviceConnected()){

                    if (status == SyncProcessStatus.PROCESS_SYNC_DEVICE || status == SyncProcessStatus.PROCESS_SYNC_SERVER || status == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY) {
                        CommonDefine.isProgressVisible = true;
                        CommonDefine.sendFloatingViewMessageBroadcast(Mercury.this, getResources().getString(R.string.STATUS_SYNCING), getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE), false, CommonDefine.isProgressVisible);
                        CommonDefine.sendFloatingViewProgressVisibleBroadcast(Mercury.this, true);
                    }

                    // start to sync the Mercury from BLE
                    CommonDefine.startSyncServiceVisible(Mercury.this);
                }
            }
        });

        final RelativeLayout SyncLogInfoLayout = (RelativeLayout) findViewById(R.id.syncLogInfoLayout);
        String hostName = getString(R.string.Hostname);
        // Initial visibility from the host name.
        SyncLogInfoLayout.setVisibility(hostName.contains(PROVIDE_SYNC_DETAIL_HOST_SERVER) ? View.VISIBLE : View.GONE);
        SyncLogInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Mercury.this, SyncLogInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        checkNewVersion();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.toolsLayout);

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                view.setVisibility(View.VISIBLE);
                return true;
            }
        });

        EditText editText = (EditText)findViewById(R.id.intervalEditText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is skipped, and so is non-digit text or a value beyond the int
                // range, which Integer.valueOf rejects with NumberFormatException.
                if(editable != null){
                    if(editable.toString().length() > 0) {
                        com.quanotra.ble.mercury.Mercury.intervalTime = parseValue(editable.toString(), com.quanotra.ble.mercury.Mercury.intervalTime);
                    }
                }
            }
        });

        // Same rules as the interval field: empty text is ignored and unparsable text keeps the
        // current package count.
        EditText editText2 = (EditText)findViewById(R.id.packageEditText);
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null){
                    if(editable.toString().length() > 0) {
                        com.quanotra.ble.mercury.Mercury.packageCount = parseValue(editable.toString(), com.quanotra.ble.mercury.Mercury.packageCount);
                    }
                }
            }
        });

        // Same rules again, applied to the delay time.
        EditText editText3 = (EditText)findViewById(R.id.delayEditText);
        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null){
                    if(editable.toString().length() > 0) {
                        com.quanotra.ble.mercury.Mercury.delayTime = parseValue(editable.toString(), com.quanotra.ble.mercury.Mercury.delayTime);
                    }
                }
            }
        });

        ImageView deviceIcon = (ImageView)this.findViewById(R.id.deviceIcon);
        deviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Milliseconds since the epoch, compared against the timestamp kept in
                // CommonDefine.
                long thisClick = new Date().getTime();

                // The window is measured from the first tap of a run, not the previous tap, so ten
                // taps must land within 3000 ms of that first one. For example, with the run
                // starting at t=0, a tap at 2900 counts as the next tap, but a tap at 3100 resets
                // the count to 1 and starts a new run. Math.abs also covers a clock that moves
                // backwards.
                if (Math.abs(thisClick - CommonDefine.LAST_CLICK_TIMESTAMP) < THRESHOLD) {
                    CommonDefine.CLICK_COUNT++;
                }else{
                    CommonDefine.CLICK_COUNT = 1;
                    CommonDefine.LAST_CLICK_TIMESTAMP = thisClick;
                }
                Log.d(TAG, "deviceIcon click: " + CommonDefine.CLICK_COUNT);

                // Once the count reaches ten, the timestamp moves to this tap, so further taps
                // within three seconds keep counting instead of resetting.
                if(CommonDefine.CLICK_COUNT >= 10){
                    RelativeLayout SyncLogInfoLayout = (RelativeLayout) findViewById(R.id.syncLogInfoLayout);
                    SyncLogInfoLayout.setVisibility(View.VISIBLE);
                    CommonDefine.LAST_CLICK_TIMESTAMP = thisClick;
                }
            }
        });

        // CLICK_COUNT lives in CommonDefine, so a count of ten or more reached earlier keeps the
        // row visible when this screen is created again. This check decides the row's starting
        // visibility.
        if (CommonDefine.CLICK_COUNT >= 10) {
            SyncLogInfoLayout.setVisibility(View.VISIBLE);
        } else {
            SyncLogInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the forget-device row to the confirmation dialog. Nothing is removed until the
     * dialog's OK button is pressed.
     */
    private void setupForgetDeviceLayout() {
        RelativeLayout forgetDeviceLayout = (RelativeLayout) findViewById(R.id.forgetDeviceLayout);
        forgetDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.DIALOG_DEVICE_FORGET_DEVICE_MSG);
                String message = getString(R.string.DIALOG_DEVICE_DROP_MSG);
                Log.i(TAG, "click on " + title);
                showCustomDialog(title, message);
            }
        });
    }

    private void showCustomDialog(String title, String message) {
        // show() comes before setContentView because an AlertDialog builds its own content when
        // first shown. Replacing the window content afterwards keeps the custom layout in place.
        final AlertDialog dialog = new AlertDialog.Builder(Mercury.this).create();
        dialog.show();
        // Back presses and outside taps do not close the dialog; only its two buttons do.
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();

        if (null == window) {
            // Without a window, the dialog stays shown with its default empty content and no
            // custom buttons.
            return;
        }
        window.setContentView(R.layout.dialog_custom_layout);
        // A transparent window background lets the custom layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTextView = (TextView) window.findViewById(R.id.dialogTitle);
        TextView messageTextView = (TextView) window.findViewById(R.id.dialogMessage);
        Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
        Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);

        titleTextView.setText(title);
        messageTextView.setText(message);
        positiveButton.setText(R.string.COMMON_OK);
        negativeButton.setText(R.string.COMMON_CANCEL);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the button's resource id as a number, not its text.
                Log.i(TAG, "click on " + R.id.dialogPositiveButton);

                BleHelper bleHelper = BleHelper.getInstance();
                // The steps run in order: forget the saved device, remove the bond, disconnect,
                // then drop the device's feature. The dialog is dismissed before the activity
                // finishes.
                bleHelper.forgetLastConnectedDevice(getApplicationContext());
                bleHelper.removeBond();
                bleHelper.disconnectDevice();
                FeatureManager.getInstance().removeDeviceFeature(DeviceCategory.MERCURY);
                dialog.dismiss();

                onBackPressed();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * screen is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.mio.mih.BleHelper.MESSAGE": {
                    // A missing extra also reads as -1, so a BLE message without it sends the user
                    // back as well.
                    int isConnected = intent.getIntExtra("isConnected", -1);

                    // If BLE connected aborted, we return to device setting page.
                    if (isConnected == -1) {
                        onBackPressed();
                    }
                    break;
                }
                case "com.mio.mih.SyncDevice.MESSAGE": {
                    SyncMessage title = (SyncMessage) intent.getExtras().get("title");
                    // Both a successful sync and a failed one re-check whether device data exists,
                    // since either can change what is available.
                    if (title != null && (title == SyncMessage.SYNC_SUCCESS || title == SyncMessage.SOMETHING_WENT_WORN)) {
                        checkDeviceInfo();
                    }
                    break;
                }
                // Sent by the static checkNewVersion callback after a newer firmware is found;
                // refreshes the "new" label.
                case "FLOATING_VIEW_OTA": {
                    Mercury.this.checkNewVersion();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Labels are refreshed from the static flags on every return to the screen, before the
        // receiver is registered.
        checkNewVersion();
        checkDeviceInfo();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mio.mih.SyncDevice.MESSAGE");
        intentFilter.addAction("com.mio.mih.BleHelper.MESSAGE");
        intentFilter.addAction("FLOATING_VIEW_OTA");
        registerReceiver(broadcastReceiver, intentFilter);

        // Since the Mercury must have one connected device,
        // if not, return to previous activity
        BleHelper bleHelper = BleHelper.getInstance();
        if (!bleHelper.isDeviceConnected()) {
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the registerReceiver in onResume.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Reverse slide animation, matching the forward transitions used when opening sub-screens.
        // Every exit path here (home, dialog, receiver, lost connection) goes through this method.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();

                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The device-info row stays in the layout as INVISIBLE, not GONE, until the device's data has
     * been downloaded.
     */
    private void checkDeviceInfo() {
        BleHelper bleHelper = BleHelper.getInstance();

        if (!bleHelper.hasDownloadMercuryDeviceFit()) {
            deviceInfoLayout.setVisibility(View.INVISIBLE);
        } else {
            deviceInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////////////////////////////////////////

    public static void generateFirmwareList(Device device) {
        // A non-empty list is cleared in place, so a list handed out earlier by
        // getFirmwareVersions sees the new entries. An empty list is replaced by a fresh one.
        if (firmwareVersions.size() > 0) {
            firmwareVersions.clear();
        } else {
            firmwareVersions = new ArrayList<>();
        }

        // skuItem is replaced only when an SKU entry arrives. uuid is set to the serial number
        // after all entries are added.
        FileIdData fileIdData = device.getFileIdData();
        // add MCU, GPS, OHR, BLE and then SKU
        for (Software software : fileIdData.softwareList) {
            DeviceInfoItem item = getDeviceInfoItem(software);
            addToList(item);
        }
        uuid = fileIdData.serialNumber;
    }

    private static DeviceInfoItem getDeviceInfoItem(Software software) {
        DeviceInfoItem result;
        String name = software.partNumber;
        // The version is scaled by 100 and rounded to an int before being split into digit groups.
        int version = Math.round(software.version * 100);

        if (name.equals("SKU")) {
            // The SKU is shown as the plain scaled number. For example, a version of 5.0 gives 500
            // and the text "500".
            String value = String.format(Locale.US, "%d", version);
            result = new DeviceInfoItem(name, value);
        } else {
            int hw = version / 100000;
            int mem = (version % 100000) / 10000;
            int sw = (version % 10000) / 100;
            int debug = version % 100;
            String value = String.format(Locale.US, "%d.%d.%02d.%02d", hw, mem, sw, debug);

            result = new DeviceInfoItem(name, value);
        }

        return result;
    }

    private static void addToList(DeviceInfoItem item) {
        // Names are matched against the enum constant names, and any unmatched name is ignored.
        // add(index, item) needs the index to be no larger than the current size, which holds when
        // entries arrive in the order MCU, GPS, OHR, BLE.
        if (item.name.equals(SoftwareType.MCU.toString())) {
            firmwareVersions.add(SoftwareType.MCU.getValue(), item);
        } else if (item.name.equals(SoftwareType.GPS.toString())) {
            firmwareVersions.add(SoftwareType.GPS.getValue(), item);
        } else if (item.name.equals(SoftwareType.OHR.toString())) {
            firmwareVersions.add(SoftwareType.OHR.getValue(), item);
        } else if (item.name.equals(SoftwareType.BLE.toString())) {
            firmwareVersions.add(SoftwareType.BLE.getValue(), item);
        } else if (item.name.equals(SoftwareType.SKU.toString())) {
            skuItem = item;
        }
    }

    /**
     * The label is shown only while a newer firmware is known and the install action has not been
     * taken.
     */
    private void checkNewVersion() {
        TextView textView = (TextView) findViewById(R.id.newTextView);
        if (hasNewFirmwareVersion && !hasClickInstallButton) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void checkNewVersion(final Context context) {
        Log.i(TAG, "check firmware version");

        QueryResultsCallback callback = new QueryResultsCallback() {
            @Override
            public void onCompleted(Object result) {
                // The broadcast is sent only while a device is connected. A non-null result marks
                // an update as available either way.
                if ((null != result && BleHelper.getInstance().isDeviceConnected())) {
                    hasNewFirmwareVersion = true;

                    Intent intent = new Intent();
                    intent.setAction("FLOATING_VIEW_OTA");
                    context.sendBroadcast(intent);
                }

                // A null result clears the flag, so a later check that finds nothing hides the
                // label and the badge.
                hasNewFirmwareVersion = (null != result);

                BadgeUtil.getInstance().setFirmwareUpdate(hasNewFirmwareVersion);
            }
        };
        sendRequest(context, callback);
    }

    private static void sendRequest(Context context, QueryResultsCallback callback) {
        // The query runs only once at least four entries exist, meaning indexes 0 to 3 (MCU to
        // BLE) can be read. Without an SKU entry the SKU is sent empty. With fewer entries
        // nothing is sent, and the callback never fires.
        if (firmwareVersions != null && firmwareVersions.size() >= 4) {
            // Arguments go in order SKU, MCU, GPS, BLE, OHR, then the serial number as decimal
            // text. BLE comes before OHR here, unlike the list's index order.
            MyParameters.getInstance().getDataCenter().getFirmwareUpdateData(
                    skuItem != null ? skuItem.value : "",
                    firmwareVersions.get(SoftwareType.MCU.getValue()).value,
                    firmwareVersions.get(SoftwareType.GPS.getValue()).value,
                    firmwareVersions.get(SoftwareType.BLE.getValue()).value,
                    firmwareVersions.get(SoftwareType.OHR.getValue()).value,
                    String.valueOf(uuid),
                    callback);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // GETTER, SETTER
    ///////////////////////////////////////////////////////////////////

    public static List<DeviceInfoItem> getFirmwareVersions() {
        return firmwareVersions;
    }

    public static DeviceInfoItem getSkuItem() {
        return skuItem;
    }

    public static long getUuid() {
        return uuid;
    }

    public static boolean hasNewFirmwareVersion() {
        return hasNewFirmwareVersion;
    }

    /**
     * Returns the same flag that hides the "new" label in checkNewVersion.
     */
    public static boolean hasSendUpdateEmail() {
        return hasClickInstallButton;
    }

    public static void setSendUpdateEmail(boolean hasSend) {
        hasClickInstallButton = hasSend;
    }

    ///////////////////////////////////////////////////////////////////
    // ENUM DEFINE
    ///////////////////////////////////////////////////////////////////

    private enum SoftwareType {
        /**
         * The values are the indexes used in firmwareVersions. SKU(4) is never used as an index
         * because its item goes to skuItem.
         */
        MCU(0), GPS(1), OHR(2), BLE(3), SKU(4);

        private int value;

        SoftwareType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Non-digit text, or a value beyond the int range, leaves the setting at its current value. */
    private int parseValue(String text, int current) {
        // Integer.valueOf accepts an optional leading sign, so "250" gives 250 and "-5" gives -5,
        // while "2x" returns current.
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid value: " + text);
            return current;
        }
    }
}
