/*
 * Guides the user through finding, confirming and connecting a Bluetooth LE device, then copies
 * its files into local storage before returning a result to the caller. On the instruction page,
 * the next button checks Bluetooth, location permission and location services, then scans under a
 * 30 second timer. A scan hit either connects straight away to the previously used device or shows
 * a four digit code for the user to confirm. After a connection the sign-up flow fetches a
 * settings file and then a device file, while the normal flow first sends the current date and
 * then fetches the device file. The current page is kept only as the title text, and the
 * asynchronous callbacks check isFirstPage so that results arriving after a reset to the
 * instructions are dropped.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraError;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.ConnectedCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.ScannedCallback;
import com.quanotra.mih.Utilities.BleHelper.Helper.ConnectDeviceHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.DisconnectDeviceHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.Helper;
import com.quanotra.mih.Utilities.BleHelper.Helper.ScanHelper;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.SyncDeviceService;
import com.quanotra.miofit.FileType;

import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Launched with int extras under FLOW and "Category", which choose the flow and the device icon;
 * on leaving, it returns RESULT_OK with the category or RESULT_CANCELED.
 */
public class SearchingDeviceActivity extends AppCompatActivity {

    /**
     * Static, so shared by every instance; true between onResume and onPause, and used by the
     * failure handlers to show an alert only while this screen is visible.
     */
    public static boolean isForeground = false;

    /**
     * Used by reConnectWithCount: failures one to three each start a retry, raising retryCount to
     * 1, 2 and 3, and the fourth counted failure ends in onConnectedFail.
     */
    static final int MAX_RETRY_COUNT = 3;               // 重連最大次數
    private static final String TAG = "SearchingDeviceActivity";
    /**
     * Used for the location permission request and the location settings screen; requestBleTurnOn
     * passes a local code of the same value, so onActivityResult handles the Bluetooth and
     * settings results alike.
     */
    private static final int REQUEST_CODE = 1;
    private BleHelper bleHelper;
    private Button nextButton;
    private TextView simpleTextView;
    private DeviceCategory category;
    private SearchingDeviceFlow flow;
    private Button yesButton;
    private TextView detailTextView;
    /**
     * Sent by broadcastConnectionResult with an int extra named "isConnected".
     */
    public static final String BROADCAST_ACTION = "com.mio.mih.SearchingDeviceActivity.MESSAGE"; // 廣播頻道常數
    /**
     * Extra key for the flow value, read as an int in onCreate.
     */
    public static final String FLOW = "FLOW";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Guards registration so the receiver is registered at most once and only unregistered while
     * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isRegisterBroadcastReceiver = false;
    private static final int MAX_SEARCHING_TIME = 30 * 1000;            // 最長搜尋 (毫秒) 一般掃描時間
    private static final int MAX_CONNECTION_TIME = 120 * 1000;          // 最長嘗試連接時間
    /**
     * Covers the device file transfer started by startFetchDeviceFile, in both flows.
     */
    private static final int MAX_FETCH_FILE_TIME = 95000;               // 最長傳 fit 時間

    /**
     * How long normalConnectedFlow waits for the set-date feedback before fetching the device file
     * anyway.
     */
    private static final int MAX_SET_DATE_TIME = 3000;

    Handler connectHandler = new Handler(Looper.getMainLooper());        // 偵測超過 120 秒未連接後，回復成第一階段
    Handler searchingHandler = new Handler(Looper.getMainLooper());        // 偵測超過 30 秒未掃到裝置後，回復成第一階段

    /**
     * Counted retries for the current code prompt; setConnectionPrompt resets it to 0.
     */
    int retryCount = 0;
    /**
     * True once the bond-removal reconnect has been tried for the current prompt, so error 22
     * triggers it at most once and later errors go through the counted retries.
     */
    boolean hasReconnect = false;

    /**
     * Each handler holds only its own timeout, so clearing all of one handler's messages cancels
     * that timer and leaves the others running.
     */
    Handler fetchHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while a scan started by startScanDevice may be running; cancelScanDevice stops it
     * and clears the field.
     */
    ScanHelper scanHelper;

    public SearchingDeviceActivity() {
        // Created once in the constructor so the same instance is registered in startScanDevice
        // and unregistered in removeReceiver.
        broadcastReceiver = new BroadcastReceiver() {    // 配對藍芽後觸發改變訊息標題
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("Pairing")) {
                    // Switches the title only while the searching page is still shown, so a late
                    // "Pairing" broadcast cannot overwrite the code prompt or a later page.
                    if (simpleTextView.getText().equals(getString(R.string.OTHERS_SEARCHING_DEVICE_MSG)))
                        setMessageTitleText(R.string.OTHERS_PAIRING_MSG);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * initial activity layout
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_device);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        // The flow decides the up indicator, the steps after connecting, and whether back is
        // honoured at all.
        flow = SearchingDeviceFlow.getFlow(bundle.getInt(FLOW));
        category = DeviceCategory.getCategory(bundle.getInt("Category"));


        // With NONE the layout's default icon stays.
        if (category != DeviceCategory.NONE) {
            ImageView imageView = (ImageView) findViewById(R.id.image_view_icon);
            imageView.setImageResource(category.getLargeResourceId());
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (flow == SearchingDeviceFlow.NORMAL) {
                actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            } else {
                // In the sign-up flow the up indicator is a transparent color, so no arrow shows;
                // onBackPressed also ignores back in that flow.
                actionBar.setHomeAsUpIndicator(R.color.caldroid_transparent);
            }

            actionBar.setDisplayShowTitleEnabled(true);

            // The toolbar title is emptied; the page title lives in simpleTextView instead.
            actionBar.setTitle("");
        }

        // Shared BLE helper; every scan, connect, fetch and disconnect below goes through it.
        bleHelper = BleHelper.getInstance();

        simpleTextView = (TextView) findViewById(R.id.text_view_description);
        // Sets the first-page title that isFirstPage and the next button depend on, so it must run
        // before any click can arrive.
        setInstruction();
        setNextButtonBehavior();

        // setInstruction has already run by now; on the main thread runOnUiThread runs its body at
        // once, which is why that body checks yesButton and nextButton for null.
        yesButton = (Button) findViewById(R.id.button_yes);
    }

    /**
     * Counterpart of startScanDevice: stops any running scan and lets SyncDeviceService work
     * again, since starting the scan marked it unavailable.
     */
    private void cancelScanDevice() {
        if (scanHelper != null) {
            scanHelper.stopScan();
        }
        scanHelper = null;
        SyncDeviceService.setAvailable(true);
    }

    /**
     * Check if Ble adapter is enable
     */

    private boolean isBleAdapterEnable() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Check if location access is allow
     */
    private boolean hasLocationPermission() {
        // Runtime permission checks apply from Android M on; earlier versions grant declared
        // permissions at install, so the default true stands.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }
        return permission;
    }

    /**
     * Check if location service is enable
     */
    private boolean isEnableLocation() {
        boolean isEnableLocation = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            boolean networkEnabled = false;

            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage());
            }

            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage());
            }

            // Either the GPS or the network provider must be on; a provider that throws is treated
            // as off. Below Android M the check always passes.
            isEnableLocation = gpsEnabled || networkEnabled;
        }
        return isEnableLocation;
    }

    /**
     * check if now on paired page.
     */

    private boolean isPairedPage() {
        // Pages are told apart only by the title text; a missing view counts as not being on the
        // page.
        if (simpleTextView == null) return false;
        CharSequence title = simpleTextView.getText();
        return title.equals(getString(R.string.OTHERS_PAIRED_MSG));
    }

    /**
     * The first page is the one titled DIALOG_BLE_TURN_ON by setInstruction; callbacks use this
     * test to drop results that arrive after the screen was reset.
     */
    private boolean isFirstPage() {
        if (simpleTextView == null)
            return false;
        CharSequence title = simpleTextView.getText();
        return title.equals(getString(R.string.DIALOG_BLE_TURN_ON));
    }

    /**
     * complete device setting flow
     */
    private void setupAfterConnected() {
        // onConnectedSuccess posts the progress bar and the setting message, then the file work
        // for the flow starts; any other flow value does nothing more.
        onConnectedSuccess();
        switch (flow) {
            case SIGN_UP:
                signUpFlow();
                break;
            case NORMAL:
                normalConnectedFlow();
                break;
        }
    }

    private void startConnectionTimer() {
        // Switches from the search timeout to a 120 second connection timeout; on expiry it aborts
        // the pending connection, resets to the instructions with an alert, and stops any scan.
        cancelSearchingTimer();
        connectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "connection time up, back to first");
                bleHelper.abortConnecting(true);
                onConnectedFail();
                cancelScanDevice();

            }
        }, MAX_CONNECTION_TIME);
    }

    private void cancelConnectionTimer() {
        connectHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the identity code of the nearby device picked by the scan; a code of zero or less
     * counts as no usable device and is reported as a failed scan.
     */
    private void connectDeviceByScanResult() {

        long identifyCode = bleHelper.getNearbyDeviceIdentify();
        if (identifyCode > 0) {
            setConnectionPrompt(identifyCode);
        } else {
            Log.i(TAG, "no available identify code, cannot connect to the device from scan results");
            onScanFail();
        }
    }

    /**
     * Restarts the 30 second search timeout; if no scan result arrives in time, the scan is
     * stopped and the page returns to the instructions.
     */
    private void startSearchingTimer() {
        cancelSearchingTimer();
        searchingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "scan time up, back to first");
                cancelScanDevice();
                onScanFail();
            }
        }, MAX_SEARCHING_TIME);
    }

    private void cancelSearchingTimer() {
        searchingHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers the "Pairing" receiver once, marks SyncDeviceService unavailable for the scan,
     * then passes the new ScanHelper to DisconnectDeviceHelper and calls handle; results come back
     * through scannedCallback.
     */
    private void startScanDevice() {

        ScannedCallback scannedCallback = new ScannedCallback() {
            @Override
            public void onScannedDevice(Error error, Map<BluetoothDevice, Integer> map) {
                // Re-enables SyncDeviceService for every scan result, including results that are
                // ignored below.
                SyncDeviceService.setAvailable(true);
                // A result after the page was reset, for example by the search timeout, is
                // ignored.
                if (!isFirstPage()) {
                    cancelSearchingTimer();
                    if (error != null) {
                        onScanFail();
                    } else {
                        connectDeviceByScanResult();
                    }
                }
            }
        };

        if (!isRegisterBroadcastReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Pairing");
            registerReceiver(broadcastReceiver, filter);
            isRegisterBroadcastReceiver = true;
        }

        SyncDeviceService.setAvailable(false);

        scanHelper = new ScanHelper(null, bleHelper, scannedCallback, category);   // scan

        DisconnectDeviceHelper disconnectDeviceHelper = new DisconnectDeviceHelper(scanHelper, this, bleHelper);
        disconnectDeviceHelper.handle();
    }

    /**
     * The next button starts scanning on the first page, finishes the activity on the paired page, and otherwise searches
     * again.
     */

    private void setNextButtonBehavior() {
        nextButton = (Button) findViewById(R.id.button_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The action depends on the title shown at the moment of the press.
                    Log.i(TAG, "click on " + nextButton.getText());
                    if (isFirstPage()) { // TO SCAN BLE
                        clickToScan();
                    } else {
                        if (isPairedPage()) {
                            // Pauses 500 ms on the UI thread before saving the device as the last
                            // connected one.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            bleHelper.writeLastConnectedDevice();
                            // If the link is still up, its state is broadcast; otherwise the
                            // helper reconnects to the latest saved device.
                            if (bleHelper.isDeviceConnected()) {
                                bleHelper.broadcastConnection();
                            } else {
                                bleHelper.connectLatest();
                            }

                            // The caller gets RESULT_OK with the category under the same
                            // "Category" key it passed in.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("Category", category));
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        } else {
                            // Reached from the code prompt, where this button reads
                            // OTHER_NO_SEARCH_AGAIN: hides the prompt and scans again under a
                            // fresh search timer.
                            setMessageTitleText(R.string.OTHERS_SEARCHING_DEVICE_MSG);
                            detailTextView.setVisibility(View.GONE);
                            nextButton.setVisibility(View.GONE);
                            yesButton.setVisibility(View.GONE);
                            startSearchingTimer();
                            startScanDevice();
                        }
                    }
                }
            });
        }
    }

    /**
     * Triggered by next button on the first page.
     */

    private void clickToScan() {
        // The checks stop at the first unmet requirement, so the user may need several presses;
        // only when all three pass does the search start.
        if (!isBleAdapterEnable()) {                       // if no Ble adapter
            requestBleTurnOn();
        } else if (!hasLocationPermission()) {  // if no location permission
            requestLocationPermission();
        } else if (!isEnableLocation()) {       // if no location service permission
            requestEnableLocation();
        } else {
            setMessageTitleText(R.string.OTHERS_SEARCHING_DEVICE_MSG);
            // Clears the steps text for the search; setInstruction restores it if the scan fails.
            detailTextView.setText("");
            nextButton.setVisibility(View.GONE);
            startSearchingTimer();
            startScanDevice();
        }
    }

    /**
     * Resets the screen to the first page: the title, the three numbered steps, the next button
     * label, and a hidden yes button.
     */
    private void setInstruction() {

        String separator = System.getProperty("line.separator");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMessageTitleText(R.string.DIALOG_BLE_TURN_ON);

                // Each step is a heading line, then its content at 0.8 of the text size, then a
                // blank line.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.OTHERS_PAIRING_DEVICE_STEP1));
                spannableStringBuilder.append(separator);

                // The span covers exactly the content appended next: if the builder holds 12
                // characters and the content has 20, the span runs from 12 to 32.
                int start = spannableStringBuilder.length();
                int end = start + getResources().getString(R.string.OTHERS_PAIRING_DEVICE_STEP1_CONTENT).length();
                spannableStringBuilder.append(getString(R.string.OTHERS_PAIRING_DEVICE_STEP1_CONTENT));
                spannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
                spannableStringBuilder.append(separator);

                spannableStringBuilder.append(separator);
                spannableStringBuilder.append(getString(R.string.OTHERS_PAIRING_DEVICE_STEP2));
                spannableStringBuilder.append(separator);

                start = spannableStringBuilder.length();
                end = start + getResources().getString(R.string.OTHERS_PAIRING_DEVICE_STEP2_CONTENT).length();
                spannableStringBuilder.append(getString(R.string.OTHERS_PAIRING_DEVICE_STEP2_CONTENT));
                spannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
                spannableStringBuilder.append(separator);
                spannableStringBuilder.append(separator);

                spannableStringBuilder.append(getString(R.string.OTHERS_PAIRING_DEVICE_STEP3));
                spannableStringBuilder.append(separator);

                start = spannableStringBuilder.length();
                end = start + getResources().getString(R.string.OTHERS_PAIRING_DEVICE_STEP3_CONTENT).length();
                spannableStringBuilder.append(getString(R.string.OTHERS_PAIRING_DEVICE_STEP3_CONTENT));
                spannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
                spannableStringBuilder.append(separator);
                spannableStringBuilder.append(separator);

                // detailTextView is first assigned here, so any code that uses it must run after
                // setInstruction.
                detailTextView = (TextView) findViewById(R.id.text_view_steps);
                detailTextView.setTextSize(15);
                detailTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                detailTextView.setText(spannableStringBuilder);
                detailTextView.setVisibility(View.VISIBLE);

                // The null checks are needed because onCreate calls this before the buttons are
                // looked up.
                if (nextButton != null)
                    nextButton.setText(R.string.LOGIN_NEXT);

                if (yesButton != null) yesButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True only when both the nearby address and the last saved address exist and match exactly.
     */
    private boolean isPreviousDevice() {

        String currentAddress = bleHelper.getNearbyDeviceAddress();
        String previousAddress = bleHelper.getLastMercuryAddress();

        return currentAddress != null && previousAddress != null && currentAddress.equals(previousAddress);
    }

    /**
     * @param string : String
     * @return If string cant parse to int, return -1.
     */
    private int getIntValue(String string) {
        // "22" gives 22, and text that is not an int gives -1; Integer.parseInt also throws
        // NumberFormatException on null, so a null message gives -1 as well.
        int value = -1;
        try {
            value = Integer.parseInt(string);
        } catch (NumberFormatException e) {/* do nothing */}
        return value;
    }

    /**
     * Drops the link and reconnects only the first time; hasReconnect is set either way, so later
     * calls do nothing. If the helper does not start the connection, the timer is cancelled and a
     * scan failure is shown.
     */
    private void reConnectWithRemoveBond(ConnectedCallback connectedCallback) {
        Log.i(TAG, "reconnect with remove bound");
        if (!hasReconnect) {
            bleHelper.disconnectDevice();
            if (!bleHelper.connectNearbyDevice(connectedCallback)) {
                cancelConnectionTimer();
                onScanFail();
            }
        }
        hasReconnect = true;
    }

    /**
     * Sleeps 5 seconds on the calling thread between disconnecting and reconnecting, and counts
     * the attempt before making it.
     */
    private void reConnectWithCount(ConnectedCallback connectedCallback) {
        Log.i(TAG, "reconnect with count = " + retryCount);
        if (retryCount < MAX_RETRY_COUNT) {
            bleHelper.disconnectDevice();
            retryCount++;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!bleHelper.connectNearbyDevice(connectedCallback)) {
                cancelConnectionTimer();
                onScanFail();
            }
        } else {
            // With the retries used up, the link is dropped and the page resets with a
            // connection-failed alert.
            bleHelper.disconnectDevice();
            cancelConnectionTimer();
            onConnectedFail();
        }
    }


    /**
     * If the nearby device is the previously connected one, connect to it directly. Otherwise show its identity code and a
     * yes button that starts the connection.
     */

    private void setConnectionPrompt(long identifyCode) {

        // Logs the code before deciding between the direct connection and the confirmation prompt.
        Log.i(TAG, "Set identity code prompt : " + identifyCode);

        // Captured once for the callback; the UI runnable below checks again when it runs.
        boolean isPreviousOne = isPreviousDevice();
        // Each new prompt starts with a fresh bond-removal chance and a retry count of zero.
        hasReconnect = false;
        retryCount = 0;

        ConnectedCallback connectedCallback = new ConnectedCallback() {
            @Override
            public void onConnectedDevice(Error error, QuanotraBleDevice quanotraBleDevice) {
                if (!isFirstPage()) { // 程式未回復最初的畫面
                    // Every callback stops the connection timeout, whether it reports success or
                    // failure.
                    cancelConnectionTimer();
                    if (error != null) {
                        String errorString = error.getMessage();
                        // Error text "22" starts one reconnect after removing the device bond;
                        // once that has been tried, further errors go to the PIN check or the
                        // counted retries.
                        if ((getIntValue(errorString) == 22) && !hasReconnect) {
                            if (!hasReconnect) {
                                bleHelper.removeBond(ConnectDeviceHelper.getDeviceAddress());
                                reConnectWithRemoveBond(this);
                            } else {
                                reConnectWithCount(this);
                            }
                        } else if (errorString.equals(QuanotraError.ERROR_PIN_CODE_FAILED.toString())) {
                            onPinCodeFail();
                        } else {
                            reConnectWithCount(this);
                        }
                    } else {
                        // For the previous device, the connected result is broadcast at once and
                        // the progress bar reset before the file steps begin.
                        if (isPreviousOne) {
                            broadcastConnectionResult(1);
                            setProgressVisibility(View.INVISIBLE);
                        }
                        setupAfterConnected();
                    }
                }
            }
        };

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the known device, the code prompt is skipped and the connection starts at
                // once.
                if (isPreviousDevice()) { // 是同一顆藍芽
                    setMessageTitleText(R.string.OTHERS_PAIRING_MSG);
                    detailTextView.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    yesButton.setVisibility(View.GONE);
                    if (!bleHelper.connectNearbyDevice(connectedCallback)) {
                        cancelConnectionTimer();
                        onScanFail();
                    }
                } else { // 不是同一顆藍芽
                    setMessageTitleText(R.string.OTHER_PLEASE_CHECK);
                    detailTextView.setTextSize(36);
                    detailTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    // Pads to at least four digits: 42 shows as 0042, while 12345 stays 12345.
                    String format = "%04d";
                    String string = String.format(Locale.US, format, identifyCode);
                    detailTextView.setText(String.valueOf(string)); // 設置識別碼
                    detailTextView.setVisibility(View.VISIBLE);
                    yesButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.OTHER_NO_SEARCH_AGAIN);
                    nextButton.setVisibility(View.VISIBLE);

                    // Yes starts the 120 second connection timer, hides the prompt and asks the
                    // helper to connect; a false return from connectNearbyDevice means no attempt
                    // started.
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startConnectionTimer();
                            setMessageTitleText(R.string.OTHERS_PAIRING_MSG);
                            detailTextView.setVisibility(View.GONE);
                            nextButton.setVisibility(View.GONE);
                            yesButton.setVisibility(View.GONE);
                            if (!bleHelper.connectNearbyDevice(connectedCallback)) {
                                cancelConnectionTimer();
                                onScanFail();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Request location permission
     */

    private void requestLocationPermission() {
        // Explains the need before the system permission dialog; the dialog ignores back and
        // outside taps, so only its single OK button closes it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_custom_layout);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView title = (TextView) window.findViewById(R.id.dialogTitle);
            TextView message = (TextView) window.findViewById(R.id.dialogMessage);
            Button yesButton = (Button) window.findViewById(R.id.dialogPositiveButton);
            Button noButton = (Button) window.findViewById(R.id.dialogNegativeButton);
            title.setVisibility(View.GONE);
            message.setText(R.string.DIALOG_LOCATION_ACCESS_MSG);
            yesButton.setText(R.string.COMMON_OK);
            noButton.setVisibility(View.GONE);
            View verticalSeparatePositive = window.findViewById(R.id.separator_NegativeButton);
            verticalSeparatePositive.setVisibility(View.GONE);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outcome of this request goes to onRequestPermissionsResult, not
                    // onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Request location service
     */
    private void requestEnableLocation() {
        // Uses the same custom dialog and message as requestLocationPermission; OK opens the
        // system location settings for a result.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_custom_layout);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView title = (TextView) window.findViewById(R.id.dialogTitle);
            TextView message = (TextView) window.findViewById(R.id.dialogMessage);
            Button yesButton = (Button) window.findViewById(R.id.dialogPositiveButton);
            Button noButton = (Button) window.findViewById(R.id.dialogNegativeButton);
            title.setVisibility(View.GONE);
            message.setText(R.string.DIALOG_LOCATION_ACCESS_MSG);
            yesButton.setText(R.string.COMMON_OK);
            noButton.setVisibility(View.GONE);
            View verticalSeparatePositive = window.findViewById(R.id.separator_NegativeButton);
            verticalSeparatePositive.setVisibility(View.GONE);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, REQUEST_CODE);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Request Ble adapter to turn on
     */

    private void requestBleTurnOn() {
        // Asks the system to enable Bluetooth; an OK result returns to onActivityResult with
        // request code 1, which presses next again.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            int REQUEST_ENABLE_BT = 1;
            startActivityForResult(intentBtEnabled, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Called from the connect callback, so the UI work is posted; the pairing receiver is
     * unregistered because pairing is done.
     */
    private void onConnectedSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressBar).setVisibility(ProgressBar.VISIBLE);
                ((TextView) findViewById(R.id.text_view_description)).setText(R.string.OTHERS_SETTING_MSG);
                removeReceiver();
            }
        });
    }

    /**
     * Acts only when the shared parameters report this activity as current; the alert also needs
     * the screen in the foreground, but the reset to the instructions happens either way.
     */
    private void onScanFail() {
        if (MyParameters.getInstance().getCurrentActivity() == this) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isForeground && !isFinishing()) {
                        CommonDefine.ShowAlertDialog(SearchingDeviceActivity.this, "", getResources().getString(R.string.DIALOG_PAIRING_DEVICE_NOT_FOUND), R.string.COMMON_OK);
                    }
                    setInstruction();
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Same reset as onScanFail but without the current-activity check, and it also unregisters the
     * pairing receiver.
     */
    private void onConnectedFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isForeground && !isFinishing()) {
                    CommonDefine.ShowAlertDialog(SearchingDeviceActivity.this, "", getResources().getString(R.string.DIALOG_PAIRING_CONNECTION_FAILED), R.string.COMMON_OK);
                }
                setInstruction();
                nextButton.setVisibility(View.VISIBLE);
                removeReceiver();
            }
        });
    }

    /**
     * Same reset for a PIN failure, with its own message; the receiver stays registered.
     */
    private void onPinCodeFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isForeground && !isFinishing()) {
                    CommonDefine.ShowAlertDialog(SearchingDeviceActivity.this, "", getResources().getString(R.string.OTHERS_NOT_PAIRING_MSG), R.string.COMMON_OK);
                }
                setInstruction();
                nextButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Update progress bar
     */
    private void updateProgress(final int progress) {

        // The view is looked up on the calling thread; only setProgress is posted to the UI
        // thread.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    private void setProgressVisibility(final int visibility) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Hiding also zeroes the progress; both posts run in order on the UI thread, so the reset
        // comes before the hide.
        if (visibility == View.INVISIBLE) {
            updateProgress(0);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(visibility);

            }
        });
    }

    private void setNextButtonVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the NEXT label, which the code prompt replaced with
                // OTHER_NO_SEARCH_AGAIN.
                nextButton.setText(R.string.LOGIN_NEXT);
                nextButton.setVisibility(visibility);
            }
        });
    }


    private void setMessageTitleText(final int stringResourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                simpleTextView.setText(stringResourceId);
                // The up button is shown only on the first page, so it is hidden while searching,
                // pairing or copying files; the hardware back key still reaches onBackPressed.
                boolean isHomeButtonEnabled = stringResourceId == R.string.DIALOG_BLE_TURN_ON;
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setHomeButtonEnabled(isHomeButtonEnabled);
                    actionBar.setDisplayHomeAsUpEnabled(isHomeButtonEnabled);
                    actionBar.setDisplayShowHomeEnabled(isHomeButtonEnabled);
                }
            }
        });
    }

    /**
     * Sign-up first copies the settings file into the first half of the bar (60% shows as 30),
     * then calls startFetchDeviceFile for the second half.
     */
    private void signUpFlow() {
        FetchFileCallback fetchFileCallback = new FetchFileCallback() {
            @Override
            public void onGotFile(Error error, int percentage, InputStream inputStream, long crc) {
                if (error != null) {
                    Log.i(TAG, error.toString());
                    // On error the page resets, the next button and progress bar are restored, and
                    // the device is disconnected.
                    onConnectedFail();
                    setNextButtonVisibility(View.VISIBLE);
                    setProgressVisibility(View.INVISIBLE);
                    bleHelper.disconnectDevice();
                } else {
                    updateProgress(percentage / 2);
                    // The stream is saved only when the reported percentage reaches 100; earlier
                    // calls just move the bar.
                    if (percentage >= 100) {
                        String filePath = CommonDefine.getDataFileRootPath() + "settings.fit";
                        Helper.saveFile(inputStream, filePath);
                        Helper.updateDataBase(FileType.SETTINGS, "settings.fit", crc, MyParameters.getInstance().getDataCenter());
                        startFetchDeviceFile();
                    }
                }
            }
        };
        bleHelper.fetchSettingFile(fetchFileCallback);
    }

    /**
     * Whichever comes first, the set-date feedback or the 3 second fallback, starts the device
     * file fetch; compareAndSet lets only one of them through.
     */
    private void normalConnectedFlow() {
        final Handler setTimeHandler = new Handler(Looper.getMainLooper());
        final AtomicBoolean fetchStarted = new AtomicBoolean(false);
        setTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fetchStarted.compareAndSet(false, true)) {
                    startFetchDeviceFile();
                }
            }
        }, MAX_SET_DATE_TIME);

        QuanotraSetInfoCallback callback = new QuanotraSetInfoCallback() {
            @Override
            public void didReceiveSetInfoFeedback(Error error) {
                // Cancels the fallback; a failed date set is only logged, and the fetch still goes
                // ahead.
                setTimeHandler.removeCallbacksAndMessages(null);
                if (error != null) {
                    Log.i(getClass().getSimpleName(), "set data time failed");
                }
                if (fetchStarted.compareAndSet(false, true)) {
                    startFetchDeviceFile();
                }
            }
        };
        bleHelper.setDateTime(new Date(), callback);
    }

    /**
     * If the device file has not finished within 95 seconds and the page has not been reset, it is
     * handled like a fetch error.
     */
    private void startFetchTimer() {
        cancelFetchTimer();
        fetchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFirstPage()) {
                    Log.i(TAG, "fetch file time up");
                    onFetchDeviceFitFail();
                }
            }
        }, MAX_FETCH_FILE_TIME);
    }

    private void cancelFetchTimer() {
        fetchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the timeout now and requests the file 500 ms later on a separate handler, so
     * cancelFetchTimer does not cancel that pending request.
     */
    private void startFetchDeviceFile() {
        startFetchTimer();
        final FetchFileCallback fetchFileCallback = new FetchFileCallback() {
            @Override
            public void onGotFile(Error error, int percentage, InputStream inputStream, long crc) {
                if (!isFirstPage()) {
                    if (error != null) {
                        Log.i(TAG, error.getMessage());
                        cancelFetchTimer();
                        onFetchDeviceFitFail();
                    } else {
                        int actualPercentage = percentage;
                        // In sign-up the device file fills the second half: 0 shows as 50, 60 as
                        // 80, and 100 as 100.
                        if (flow == SearchingDeviceFlow.SIGN_UP) {
                            actualPercentage = percentage / 2 + 50;
                        }
                        updateProgress(actualPercentage);
                        if (actualPercentage >= 100) {
                            cancelFetchTimer();
                            String filePath = CommonDefine.getDataFileRootPath() + "device.fit";
                            // Saved through the temp-file helpers, unlike the settings file, and
                            // the database entry is updated from that temp file with the given
                            // CRC.
                            Helper.saveAsTemp(inputStream, filePath);
                            Helper.updateDataBaseWithTempFile(FileType.DEVICE, "device.fit",
                                    crc, MyParameters.getInstance().getDataCenter());
                            // After saving, the device info is refreshed, a connected result is
                            // broadcast, and the paired page with its next button is shown.
                            bleHelper.updateDeviceInfo();
                            broadcastConnectionResult(1);
                            setMessageTitleText(R.string.OTHERS_PAIRED_MSG);
                            setProgressVisibility(View.INVISIBLE);
                            setNextButtonVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        Handler fetchTimer = new Handler(Looper.getMainLooper());
        fetchTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleHelper.fetchDeviceFile(fetchFileCallback);
            }
        }, 500);
    }

    /**
     * A failed or timed-out fetch still ends on the paired page with a connected broadcast, but
     * the stored device info is cleared first.
     */
    private void onFetchDeviceFitFail() {
        setProgressVisibility(View.INVISIBLE);
        setMessageTitleText(R.string.OTHERS_PAIRED_MSG);
        setNextButtonVisibility(View.VISIBLE);
        bleHelper.clearMercuryDeviceInfo();
        broadcastConnectionResult(1);
    }

    /**
     * Every caller here passes 1.
     */
    private void broadcastConnectionResult(int result) {
        Intent localIntent = new Intent(BROADCAST_ACTION);
        localIntent.putExtra("isConnected", result);
        sendBroadcast(localIntent);
    }

    /**
     * A second call after unregistering does nothing, because the flag is cleared.
     */
    private void removeReceiver() {
        if (isRegisterBroadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
            isRegisterBroadcastReceiver = false;
        }
    }

    /**
     * When Up Button is pressed, interrupt searching or connecting process, and resume the connected/disconnected state of previous
     * connected Mercury device, and finally, connect the latest.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back key; other items are not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in the sign-up flow; on the paired page it only removes the receiver and
        // stops scanning, so the next button is the way out there.
        if (flow != SearchingDeviceFlow.SIGN_UP) {
            CharSequence title = simpleTextView.getText().toString();
            Log.i(TAG, "onBackPressed, current title string = " + title);

            removeReceiver();
            bleHelper.stopScan();

            if (!title.equals(getString(R.string.OTHERS_PAIRED_MSG))) {
                // A connected link is dropped unless the user is still on the first page.
                if (bleHelper.isDeviceConnected()) {
                    if (!title.equals(getString(R.string.DIALOG_BLE_TURN_ON))) {
                        bleHelper.disconnectDevice();
                    }
                } else {
                    // While searching, the search timer and the scan are stopped as well.
                    if (title.equals(getString(R.string.OTHERS_SEARCHING_DEVICE_MSG))) {
                        cancelSearchingTimer();
                        cancelScanDevice();
                        bleHelper.stopScan();
                    }
                    // Without a link, any pending connection is aborted and the helper's state is
                    // reset.
                    bleHelper.abortConnecting(false);
                    bleHelper.resetState();
                }
                // Then the helper reconnects to the latest saved device, and the screen closes
                // with RESULT_CANCELED.
                bleHelper.connectLatest();
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    /**
     * Trigger next button again when the requested Bluetooth or location setting returns OK
     *
     * @param requestCode :
     * @param resultCode  :
     * @param data        :
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results with code 1 press next again, which reruns the checks on the first page.
        if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            nextButton.callOnClick();
        }
    }
}
