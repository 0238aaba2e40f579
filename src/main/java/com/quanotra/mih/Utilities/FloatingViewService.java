/*
 * Shows a full-width status bar overlay at the bottom of the screen, driven by start intents and
 * by broadcasts from inside the app. onCreate builds and attaches the overlay and registers the
 * receiver. onStartCommand and the receiver read extras into shared state: the kill-self, OTA,
 * query and sync-bar flags and the current message. A syncing message then goes to
 * setMessageBoxInfo, and any other message goes to showAutoCloseMessageBox, which colours the bar
 * and starts a five-second timer. When that timer ends it hides the bar, resets the modes or stops
 * the service, and taps on the overlay hide the bar, stop the service, or in OTA mode broadcast
 * FLOATING_VIEW_OTA_CLICK first.
 */
package com.quanotra.mih.Utilities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;

import java.util.Objects;

public class FloatingViewService extends Service {
    /**
     * Inflating with mLinear as the root returns that root, so this refers to mLinear itself. It
     * is the view added to and removed from the window manager.
     */
    private View mFloatingView;
    private WindowManager mWindowManager;
    /**
     * Set by onCreate after adding the overlay and cleared by removeView. onStartCommand adds the
     * view again only while this is false, and setMsgLayoutGone removes and re-adds the view
     * without touching it.
     */
    private boolean mIsFloatingViewAttached = false;
    /**
     * Whether the sync bar is wanted. It is set from start intents outside query and OTA modes and
     * from FLOATING_VIEW_PROGRESS_VISIBLE, and cleared when the auto-close timer finishes. It
     * decides whether updateProgressBar reveals the bar and whether plain messages stay on screen.
     */
    private boolean mIsSyncBarVisible = false;

    private ProgressBar mProgressBar = null;
    private TextView mTextView = null;
    private TextView mDescription = null;
    private RelativeLayout mMsgLayout = null;
    /**
     * The one auto-close timer. Each path cancels and nulls the previous one before replacing it,
     * and the timer's callbacks null it when they end it.
     */
    CountDownTimer countDownTimer = null;
    /**
     * When true, a tap on a non-sync message or the end of the auto-close timer stops the service.
     */
    private boolean mIsKillSelf = false;
    /**
     * OTA and query modes keep the message bar from being hidden by the mode checks and timer
     * ticks. OTA mode also turns a tap into a broadcast followed by a stop.
     */
    private boolean mIsOTAMode = false;
    private boolean mIsQueryMode = false;
    /**
     * The message last applied. The click handler compares it with the syncing strings to choose
     * between hiding the bar and stopping the service.
     */
    private String mCurrentMessage = "";
    private LinearLayout mLinear = null;

    /**
     * Binding is not supported; the service is driven only by start intents and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Flags the sync server service to stop and stops this service when the task is removed.
     * @param rootIntent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("syncData", "FloatingViewService-----------onTaskRemoved---"+ System.currentTimeMillis());
        // The shared flag makes a later onCreate ask to stop at once, and makes each
        // FLOATING_VIEW_PROGRESS broadcast stop the service instead of drawing progress.
        CommonDefine.setForceStopSyncServerServiceFlag(true);
        stopSelf();
    }

    public FloatingViewService(){ }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("syncData", "-----------onStartCommand---" + (intent == null ));
        // onCreate already attaches the view, so this matters only after removeView has detached
        // it. The view is re-added with the layout params it kept from its last addView.
        if (!mIsFloatingViewAttached) {
            mWindowManager.addView(mFloatingView, mFloatingView.getLayoutParams());
        }

        if(intent != null) {

            if(intent.getExtras() != null) {
                String message = intent.getExtras().getString("message", "");
                String description = intent.getExtras().getString("description", "");
                // Missing extras fall back to empty texts, progress -1 and false for each flag. A
                // start intent without isStopService therefore clears kill-self, and the -1 hides
                // the progress bar below.
                int initProgress = intent.getExtras().getInt("progress", -1);
                mIsKillSelf = intent.getExtras().getBoolean("isStopService", false);
                mIsOTAMode = intent.getExtras().getBoolean("isOTAMode", false);
                mIsQueryMode = intent.getExtras().getBoolean("isQueryMode", false);
                Boolean isVisible = intent.getExtras().getBoolean("isProgressVisible", false);
                Log.d("syncData", "-----------onStartCommand--visble, oTAMODE, QUERY, STOPSELF-"+isVisible + "--"+ mIsOTAMode + "--" +mIsQueryMode +"--"+mIsKillSelf);
                // Query and OTA starts leave the sync-bar flag as it was, so they do not change
                // whether later progress updates reveal the bar.
                if(!mIsQueryMode&&!mIsOTAMode)
                    mIsSyncBarVisible = isVisible;

                //init progressbar message
                mCurrentMessage = message;
                mMsgLayout = (RelativeLayout)mFloatingView.findViewById(R.id.layout_msg);
                if(mMsgLayout != null) {
                    mMsgLayout.setVisibility(View.VISIBLE);
                    // The no-internet dialog text gives red, the syncing or new-changes text gives
                    // blue, and anything else gives yellow. The message box call at the end of
                    // this block may set the colour again.
                    if(message != null && message.equals(getResources().getString(R.string.DIALOG_NOINTERNET_MSG)))
                        mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihRed));
                    else if(message != null && (message.equals(getResources().getString(R.string.STATUS_SYNCING)) ||
                                                message.equals(getResources().getString(R.string.STATUS_SYNC_NEW_CHANGES)))) {
                        mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihBlue));
                    }
                    else
                        mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihYellow));
                }
                mTextView = (TextView) mFloatingView.findViewById(R.id.pop_msg);
                // An empty message leaves the previous text in place rather than blanking it; the
                // description below follows the same rule.
                if(mTextView!= null && message != null && !message.equals("")) {
                    mTextView.setText(message);

                }

                //init progress
                mProgressBar = (ProgressBar) mFloatingView.findViewById(R.id.pop_progress);
                if(mProgressBar != null) {
                    // A progress value is applied only when visibility is also requested, and this
                    // does not make the bar visible by itself. Any other case hides the bar. For
                    // example, progress 40 with isProgressVisible false hides it.
                    if(initProgress >= 0 && isVisible) {
                        Log.i("syncData", "progress init---v, progress:"+initProgress);
                        mProgressBar.setProgress(initProgress);
                    }
                    else {
                        Log.i("syncData", "progress init---gone--querymode--p:"+mIsQueryMode+";"+initProgress);
                        mProgressBar.setVisibility(View.GONE);
                    }

                }

                //init message2
                mDescription = (TextView) mFloatingView.findViewById(R.id.pop_msg2);
                if(mDescription != null && description != null && !description.equals("")) {
                    mDescription.setText(description);
                }

                // if no messag to show, just set mMsgLayout invisible.
                if((description != null && description.equals("") && message != null && message.equals("")) ||
                    (!mIsSyncBarVisible && !mIsQueryMode)) {
                    mMsgLayout.setVisibility(View.GONE);
                }
                if(mIsQueryMode) {
                    Log.i("syncData", "Querymode， --" + message);
                }

                //start timer
                if(message!= null && message.equals(getResources().getString(R.string.STATUS_SYNCING))) {
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // The syncing bar shows only while the sync-bar flag is on; passing GONE makes
                    // setMessageBoxInfo hide it.
                    int visibility = mIsSyncBarVisible ? View.VISIBLE : View.GONE;
                    setMessageBoxInfo(visibility,
                                        getResources().getString(R.string.STATUS_SYNCING),
                                        getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE));
                }
                else {
                    Log.i("syncData", "how to do???????"+ message);
                    showAutoCloseMessageBox(message, description);
                }

            }
        }


        // Each start command sets a new listener, replacing the previous one. The listener reads
        // the fields at tap time, not the values from this intent.
        mFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("syncData", "-----------Click");
                if(mIsOTAMode != true) {
                    Log.d("syncData", "-----------Click-1");
                    // Taps do nothing while the message bar is hidden. A visible bar first loses
                    // its pending timer, so onFinish cannot act on it afterwards.
                    if ((mMsgLayout != null) && (mMsgLayout.getVisibility() == View.VISIBLE)) {
                        Log.d("syncData", "-----------Click-2---" + mCurrentMessage);
                        if (countDownTimer != null) {
                            Log.d("syncData", "-----------Click-2---cancel timer");
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // A tap on a sync or new-changes message only hides it. Any other
                        // non-empty message stops the service when kill-self is set and is hidden
                        // otherwise.
                        if ((mCurrentMessage != null) && (mCurrentMessage.equals(getResources().getString(R.string.STATUS_SYNCING))
                                || mCurrentMessage.equals(getResources().getString(R.string.STATUS_SYNC_NEW_CHANGES)))) {
                            Log.d("syncData", "-----------Click-3");
                            setMsgLayoutGone();
                        } else if ((mCurrentMessage != null) && !mCurrentMessage.equals("")) {
                            Log.d("syncData", "-----------Click-4");
                            if (mIsKillSelf) {
                                Log.d("syncData", "Click stopself");
                                stopSelf();
                            } else {
                                Log.d("syncData", "-----------Click-5");
                                setMsgLayoutGone();
                            }
                        }
                    }
                }else {
                    Log.d("syncData", "-----------Click-7");
                    Log.d("syncData", "OTA Click switch ui page and stopself");
                    // Clear OTA mode, broadcast FLOATING_VIEW_OTA_CLICK (an action this service's
                    // own filter does not include) and stop.
                    mIsOTAMode = false;
                    Intent OTAClickIntent = new Intent();
                    OTAClickIntent.setAction("FLOATING_VIEW_OTA_CLICK");
                    sendBroadcast(OTAClickIntent);
                    stopSelf();
                }
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    private final String logTag = "syncData";
    /**
     * creates the floating window at the bottom of the screen and registers the broadcast receiver
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "-----------onCreate----");
        // After a task removal the service asks to stop, but the setup below still runs. onDestroy
        // then has a view to remove and a receiver to unregister.
        if(CommonDefine.getForceStopSyncServerServiceFlag()) {
            Log.d(logTag, "-----------onCreate----force to stop");
            stopSelf();
        }

        // Root container for the inflated layout; the receiver toggles its visibility to show or
        // hide the whole overlay.
        mLinear = new LinearLayout(getApplicationContext());
        mLinear.setFocusable(true);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mFloatingView = layoutInflater.inflate(R.layout.popup_message_bar, mLinear);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Toast windows are refused from Android 7.1 to apps that target a later version, so the
        // overlay types that SYSTEM_ALERT_WINDOW allows are used there.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_PHONE
                            : WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        // Full width, content height and bottom gravity place the bar along the bottom edge.
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key events and touches outside the bar reach the
        // windows behind it.
        params.gravity = Gravity.BOTTOM ;


        // addView stores these params on the view, and onStartCommand and setMsgLayoutGone reuse
        // them when re-adding it.
        mWindowManager.addView(mFloatingView, params);
        mIsFloatingViewAttached = true;

        // Only these four actions reach mProgressReceiver; each is handled by its own check on the
        // action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FLOATING_VIEW_PROGRESS");
        intentFilter.addAction("FLOATING_VIEW_MESSAGE");
        intentFilter.addAction("FLOATING_VIEW_KILL_SELF");
        intentFilter.addAction("FLOATING_VIEW_PROGRESS_VISIBLE");

        // From Android 13 a runtime receiver must say whether it is exported. Not exported limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mProgressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mProgressReceiver, intentFilter);
        }
    }

    /**
     * Applies broadcasts from the sync code to the overlay; each branch reads its values from the
     * intent's extras bundle.
     */
    private BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = 0;
            String broadcastAction = intent.getAction();
            if (broadcastAction != null) {
                if ("FLOATING_VIEW_PROGRESS".equals(broadcastAction)) {
                    // Once the task has been removed, progress broadcasts stop the service instead
                    // of drawing.
                    if(CommonDefine.getForceStopSyncServerServiceFlag()) {
                        Log.d(logTag, "-----------b stop self---");
                        stopSelf();
                    } else {
                        // getInt without a default gives 0 for a missing extra, and
                        // updateProgressBar accepts 0 as a valid value.
                        progress = intent.getExtras().getInt("progress");
                        updateProgressBar(progress);
                    }

                }
                if ("FLOATING_VIEW_KILL_SELF".equals(broadcastAction)) {
                    // A missing extra reads as false, which clears kill-self.
                    mIsKillSelf = intent.getExtras().getBoolean("isStopService");
                    Log.d(logTag, "-----------broadcastAction----FLOATING_VIEW_KILL_SELF---" + mIsKillSelf);
                }
                if ("FLOATING_VIEW_MESSAGE".equals(broadcastAction)) {
                    String message = intent.getExtras().getString("message", "");
                    String description = intent.getExtras().getString("description");
                    boolean isStopService = intent.getExtras().getBoolean("isStopService");
                    boolean isQueryMode = intent.getExtras().getBoolean("isQueryMode", false);
                    boolean isProgressVisible = intent.getExtras().getBoolean("isProgressVisible", false);

                    // Kill-self sticks for non-sync messages. Once it is set, any message other
                    // than syncing or new-changes keeps it on, while those two take the
                    // broadcast's value. For example, with kill-self on, a no-internet message
                    // sent with isStopService false still leaves mIsKillSelf true.
                    if(mIsKillSelf) {
                        if( !(message.equals(getResources().getString(R.string.STATUS_SYNC_NEW_CHANGES)))
                            && !(message.equals(getResources().getString(R.string.STATUS_SYNCING))) ) {
                            isStopService = true;
                        }
                    }
                    mIsKillSelf = isStopService;
                    mCurrentMessage = message;
                    mIsQueryMode = isQueryMode;

                    // Unlike onStartCommand, this path does not update mIsSyncBarVisible.
                    // isProgressVisible only chooses the visibility passed to setMessageBoxInfo
                    // for a syncing message.
                    int visibility = isProgressVisible ? View.VISIBLE : View.GONE;

                    // A syncing message cancels any auto-close timer, so an earlier countdown
                    // cannot hide it or stop the service.
                    if(message.equals(getResources().getString(R.string.STATUS_SYNCING))) {
                        if(countDownTimer != null){
                            countDownTimer.cancel();
                            countDownTimer = null;
                            Log.d(logTag,"555555555555555555----kill counter timer");
                        }
                        setMessageBoxInfo(visibility,
                                getResources().getString(R.string.STATUS_SYNCING),
                                getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE));

                    } else {
                        showAutoCloseMessageBox(message, description);
                    }
                    Log.d(logTag, "-----------broadcastAction----message, syncvisible, querymode---"+message+"--"+mIsSyncBarVisible+"--"+isQueryMode);
                }
                if("FLOATING_VIEW_PROGRESS_VISIBLE".equals(broadcastAction)) {
                    boolean isVisible = intent.getExtras().getBoolean("isVisible");
                    // Nothing changes until mProgressBar exists, which happens only after a start
                    // intent with extras has run. That same path assigns the mMsgLayout used here.
                    if(mCurrentMessage == null)
                        mCurrentMessage = "";
                    Log.i("syncData","FLOATING_VIEW_PROGRESS_VISIBLE--mIsKillSelf:"+mIsKillSelf+"--------isVisible--"+isVisible);
                    if(mProgressBar != null) {
                        if(isVisible) {
                            Log.d(logTag, "-----set progress bar visible");

                            if(mTextView != null) {
                                String ttt = mTextView.getText().toString();
                                Log.d(logTag, "777777--------it's not safe: textview, currentmessage---"+ ttt + ", "+ mCurrentMessage);
                            }

                            // The message layout, the bar and the root container are switched
                            // together, so a root hidden earlier is shown again here.
                            mMsgLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            mLinear.setVisibility(View.VISIBLE);
                        }
                        else {
                            Log.d(logTag, "-----set progress bar invisible");
                            mProgressBar.setVisibility(View.GONE);
                            mMsgLayout.setVisibility(View.GONE);
                            mLinear.setVisibility(View.GONE);
                        }
                        // Stored only when the bar exists, so later progress updates and the timer
                        // see the same state as the screen.
                        mIsSyncBarVisible = isVisible;
                    }
                }
            }
        }
    };


    /**
     * public function to remove the mFloatingView
     */
    public void removeView() {
        // Detaches the overlay and clears the attached flag, so the next start command adds it
        // again.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            mIsFloatingViewAttached = false;
        }
    }


    /**
     * hides the message layout and re-attaches the floating view
     */
    public void setMsgLayoutGone() {
        Log.i(logTag, "setMsgLayoutGone");
        if (mWindowManager != null) {
            // The view is taken off the window manager and then added back with the params it
            // kept, after the message layout is hidden. The window is therefore attached anew
            // around the reduced content.
            mWindowManager.removeView(mFloatingView);
        }
        if (mMsgLayout != null) {
            mMsgLayout.setVisibility(View.GONE);
        }
        if(mWindowManager != null && mFloatingView != null) {
            mWindowManager.addView(mFloatingView, mFloatingView.getLayoutParams());
        }
    }
    /**
     * Views are looked up on first use and cached in the fields. An empty message or description
     * leaves the old text in place.
     */
    private void setMessageBoxInfo(int visible, String message, String description) {
        Log.i(logTag, "setMessageBoxInfo: "+visible+":"+message+":"+description);

        if(mMsgLayout == null)
            mMsgLayout = (RelativeLayout)mFloatingView.findViewById(R.id.layout_msg);

        if(mTextView == null)
            mTextView = (TextView) mFloatingView.findViewById(R.id.pop_msg);

        if(message != null && !message.equals(""))
            mTextView.setText(message);

        // The four error statuses give red, or light orange when the description says internet is
        // required to update. Not-latest-data gives light orange, syncing or new changes give
        // blue, and anything else gives yellow. For example, something-went-wrong with any other
        // description gives red.
        if( (mMsgLayout != null) && (message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_NO_INTERNET_CONNECTION))
            || message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_NO_DEVICE_CONNECTION))
            || message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_SOMETHING_WENT_WRONG))
            || message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_DEVICE_SYNC_ERROR)))) {
            if(description.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_REQUIRE_INTERNET_TO_UPDATE)))
                mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihLightOrange));
            else
                mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihRed));
        }
        else if((mMsgLayout != null) && ((message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_NOT_GET_LATEST_DATA))))) {
            mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihLightOrange));
        }
        else if((mMsgLayout != null) && (message.equals(getResources().getString(R.string.STATUS_SYNCING)) ||
                                         message.equals(getResources().getString(R.string.STATUS_SYNC_NEW_CHANGES))))
            mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihBlue));
        else
            mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihYellow));

        if(mDescription == null)
            mDescription = (TextView) mFloatingView.findViewById(R.id.pop_msg2);

        if(description != null && !description.equals(""))
            mDescription.setText(description);

        // GONE and INVISIBLE both go through setMsgLayoutGone, which also re-adds the window; any
        // other value shows the layout.
        if(visible == View.GONE || visible == View.INVISIBLE)
            setMsgLayoutGone();
        else
            mMsgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * public function to update progress bar
     */
    public void updateProgressBar(int progress) {
        // Values from 0 to 100 set the bar and reveal it only while the sync bar is wanted. Values
        // outside that range, such as -1 or 101, hide it. Nothing happens before onStartCommand
        // has looked the bar up.
        if(mProgressBar != null) {
            if( progress >= 0 && progress <= 100 ) {
                if(mIsSyncBarVisible && (mProgressBar.getVisibility() == View.GONE || mProgressBar.getVisibility() == View.INVISIBLE)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if(mProgressBar == null) //for paranoia
                    mProgressBar = (ProgressBar) mFloatingView.findViewById(R.id.pop_progress);
                mProgressBar.setProgress(progress);
            }
            else
                mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets text and colour through setMessageBoxInfo, decides the layout's visibility from the
     * mode flags, then restarts the five-second timer.
     */
    public void showAutoCloseMessageBox(String message, String description) {
        Log.d(logTag, "aaaa---showAutoCloseMessageBox---isQuery, isSyncVisible---"+mIsQueryMode+", "+mIsSyncBarVisible+"---"+message+"--isnull?"+(countDownTimer == null));
        if(!message.equals(mCurrentMessage)) {
            Log.i(logTag, "aaaa--------------44444444444444444444------------------------------");
        }

        // An empty message is hidden through setMessageBoxInfo with GONE. The checks below still
        // decide the final visibility and show the layout again while sync, query or OTA mode is
        // on.
        if(Objects.equals(message, "")) {
            setMessageBoxInfo(View.GONE, "", "");
        }
        else {
            setMessageBoxInfo(View.VISIBLE, message, description);
        }
        if(mMsgLayout == null) //for paranoia
            mMsgLayout = (RelativeLayout)mFloatingView.findViewById(R.id.layout_msg);

        //for removing two lines
        if( (mTextView.getVisibility() == View.GONE) && (mDescription.getVisibility() == View.GONE)) {
            Log.d(logTag, "aaaa--1-setmMsgLayout gone--v, q--");
            mMsgLayout.setVisibility(View.GONE);
        }
        else if( (!mIsSyncBarVisible && !mIsQueryMode) && (!mIsOTAMode)) {
            Log.d(logTag, "aaaa--1-setmMsgLayout gone--v, q--");
            mMsgLayout.setVisibility(View.GONE);
        }
        else {
            Log.d(logTag, "aaaa--1-setmMsgLayout VISIBLE");
            mMsgLayout.setVisibility(View.VISIBLE);
        }

        // The colour rules of setMessageBoxInfo are applied again, this time guarding against a
        // null message.
        if( (mMsgLayout != null) && (message != null) && (message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_NO_INTERNET_CONNECTION))
                || message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_NO_DEVICE_CONNECTION))
                || message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_SOMETHING_WENT_WRONG))
                || message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_DEVICE_SYNC_ERROR)))) {
            if(description.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_REQUIRE_INTERNET_TO_UPDATE)))
                mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihLightOrange));
            else
                mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihRed));
        }
        else if((mMsgLayout != null) && (message != null) && (message.equals(getResources().getString(R.string.OTHERS_SYNC_STATUS_NOT_GET_LATEST_DATA)))) {
            mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihLightOrange));
        }
        else if((mMsgLayout != null) && (message != null) && (message.equals(getResources().getString(R.string.STATUS_SYNCING)) ||
                                         message.equals(getResources().getString(R.string.STATUS_SYNC_NEW_CHANGES)))) {
            mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihBlue));
        }
        else
            mMsgLayout.setBackgroundColor(getResources().getColor(R.color.colorMihYellow));


        // release the previous timer before starting a new one
        if(countDownTimer != null) {
            Log.d(logTag, "aaaa--countDownTimer cancel~"+message);
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Runs for five seconds in one-second ticks. Started at time 0, ticks arrive about once a
        // second and onFinish runs near 5000 ms, unless a tick, a tap, a new message or onDestroy
        // cancels it first.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(logTag, "aaaa-onTick--syncvisible, querymode---"+mIsSyncBarVisible+"--"+mIsQueryMode+ "--seconds remaining: " + millisUntilFinished / 1000);
                // A tick that finds sync, query and OTA modes all off hides the layout and cancels
                // the timer, so onFinish is skipped for this message.
                if(!mIsSyncBarVisible && !mIsQueryMode && !mIsOTAMode) {
                    mMsgLayout.setVisibility(View.GONE);
                    cancel();
                    countDownTimer = null;
                    Log.d(logTag, "aaaa-onTick cancel~"+ mTextView.getText().toString()+";"+ mCurrentMessage);
                }
            }
            @Override
            public void onFinish() {
                Log.i(logTag, "aaaa-CountDownTimer   onFinish 1---"+mIsQueryMode+","+mIsKillSelf);
                // At the end, kill-self stops the service. Otherwise a still-visible bar is
                // hidden, and a progress bar at 100 or more is hidden with it.
                if(mIsKillSelf) {
                    Log.d(logTag, "aaaa-1-stopself");
                    stopSelf();
                }
                else if((mMsgLayout != null) && (mMsgLayout.getVisibility() == View.VISIBLE)) {
                    Log.i(logTag, "aaaa-CountDownTimer   onFinish 2---");
                    if(mProgressBar != null && (mProgressBar.getProgress() >= 100)) {
                        Log.i(logTag, "aaaa-CountDownTimer   onFinish 2---"+mProgressBar.getVisibility()+"---"+mProgressBar.getProgress());
                        mProgressBar.setVisibility(View.GONE);
                    }
                    setMsgLayoutGone();
                }
                // Whichever branch ran, the modes and the current message reset, so the next
                // message starts in plain mode unless its intent sets them again.
                mIsSyncBarVisible = false;
                mIsQueryMode = false;
                mIsOTAMode = false;
                Log.i(logTag, "aaaa---onFinish---set syncvisble query OTA to false ");
                mCurrentMessage = "";
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * destroy mFloatingView
     */
    @Override
    public void onDestroy() {
        Log.d(logTag, "-----------onDestroy---"+ System.currentTimeMillis());
        super.onDestroy();
        // The timer is cancelled before the view is removed, so no callback runs against the
        // removed overlay.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        removeView();
        unregisterReceiver(mProgressReceiver);
    }
}
