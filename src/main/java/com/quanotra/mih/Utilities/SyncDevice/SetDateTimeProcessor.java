package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class SetDateTimeProcessor extends SyncProcessorBase {

    private static final String TAG = SetDateTimeProcessor.class.getSimpleName();
    private static final int MAX_WAIT_TIME_MS = 3000;
    Handler handler;

    public SetDateTimeProcessor(SyncProcessorBase nextHandler, Context context, BleHelper bleHelper) {
        super(nextHandler, context, bleHelper);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Set by whichever comes first, the device reply or the timeout, so the other one does not
     * advance the chain a second time.
     */
    private final AtomicBoolean isAdvanced = new AtomicBoolean(false);

    /**
     * Whichever comes first, the device reply or the three second timeout, calls doNext; the reply
     * clears the pending timeout, and a reply that comes after the timeout is ignored, so the chain
     * does not advance twice.
     */
    private void setDateTime() {
        QuanotraSetInfoCallback callback = new QuanotraSetInfoCallback() {
            @Override
            public void didReceiveSetInfoFeedback(Error error) {
                handler.removeCallbacksAndMessages(null);
                if (!isAdvanced.compareAndSet(false, true)) {
                    return;
                }
                if (error != null) {
                    Log.i(this.getClass().getSimpleName(), "set data time failed");
                }
                doNext();
            }
        };

        boolean result = bleHelper.setDateTime(new Date(), callback);
        if (result) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdvanced.compareAndSet(false, true)) {
                        return;
                    }
                    Log.i(TAG, "timeout of waiting response of set date time, do next task");
                    doNext();
                }
            }, MAX_WAIT_TIME_MS);
        } else {
            // A request that could not be started is reported through the same callback, so the
            // chain still moves on.
            callback.didReceiveSetInfoFeedback(COMMAND_FAIL);
        }
    }

    @Override
    protected void handle() {
        Log.i(TAG, "start SetDateTimeProcessor");
        setDateTime();
    }
}
