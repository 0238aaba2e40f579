/*
 * Writes the phone's current date and time to the device. It then calls doNext() when the device
 * replies or when 6 seconds pass, whichever comes first. If the shared static Helper.result
 * reports a failed connection, the write is skipped and doNext() runs at once. The reply callback
 * and a java.util.Timer task race each other, and stepDone lets only the first of them advance.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.util.Log;

import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SetDateTimeHelper extends Helper {

    BleHelper bleHelper;
    Timer timer;
    /**
     * Whichever of reply or timeout wins the compareAndSet sets this to true, so doNext() runs
     * once per request.
     */
    private final AtomicBoolean stepDone = new AtomicBoolean(false);


    public SetDateTimeHelper(Helper nextHelper, BleHelper bleHelper) {
        super(nextHelper);
        this.bleHelper = bleHelper;
    }

    private static final int MAX_WAIT_TIME = 6  * 1000;

    /**
     * Does nothing when no timer exists. Otherwise it stops the timer thread and drops the
     * reference, so startTimer() always builds a new Timer.
     */
    private void cancelTimer(){
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startTimer(){
        cancelTimer();

        timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.i(getClass().getSimpleName(), "time up, do next task");
                if (stepDone.compareAndSet(false, true))
                    doNext();
            }
        };

        timer.schedule(task, MAX_WAIT_TIME);
    }

    private void setDateTime(){
        QuanotraSetInfoCallback setInfoCallback = new QuanotraSetInfoCallback() {
            @Override
            public void didReceiveSetInfoFeedback(Error error) {
                // Stops the pending timeout; a failed write is only logged and still moves on.
                cancelTimer();
                if(error != null)
                    Log.i(getClass().getSimpleName(), error.getMessage());

                if (stepDone.compareAndSet(false, true))
                    doNext();
            }
        };

        // Reset before each request so the same helper can run this step again.
        stepDone.set(false);
        bleHelper.setDateTime(new Date(), setInfoCallback);
        // The timer starts after the request is sent, so a reply that arrives before this line is
        // not matched by a cancel; stepDone then keeps the timeout from calling doNext() again.
        startTimer();
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "set data time to device");
        // Helper.result is static, so an earlier step's outcome decides whether any write is
        // attempted.
        if (Helper.result == HandleResult.CONNECT_DEVICE_FAIL)
            doNext();
        else setDateTime();
    }
}
