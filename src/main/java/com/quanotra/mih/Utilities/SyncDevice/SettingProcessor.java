/*
 * Pushes the profile settings file to the device as one step of the sync chain, relying on
 * PushProcessorBase for sequencing, retries and statistics.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.util.Log;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Type;
import com.quanotra.miofit.FileType;

import java.util.Date;
import java.util.Iterator;

class SettingProcessor extends PushProcessorBase {

    private static final String TAG = SettingProcessor.class.getSimpleName();

    SettingProcessor(SyncProcessorBase nextHandler, Context context, BleHelper bleHelper) {
        super(nextHandler, context, bleHelper, FileType.SETTINGS);
        // The only name in the set, so the push loop runs once.
        fileNameSet.add(MyParameters.getInstance().getProfileSettingMgr().getSettingFileName());
    }

    @Override
    public void pushFile (String fileName, PushedFileCallback pushedFileCallback) {
        startTime = new Date();
        boolean result = bleHelper.pushSettingFile(pushedFileCallback);
        if (!result) {
            pushedFileCallback.onPushedFile(COMMAND_FAIL, 0);
        }
    }

    @Override
    public void handle() {
        Log.i(TAG, "start SettingProcessor");
        previousProgress = 0;
        // With a single file, that file gets the whole task share; for example, a taskProgress of
        // 8 gives 0.08 per reported percent.
        oneFileProgress = taskProgress;
        onePercentProgress = oneFileProgress / 100.0F;
        setMessage(SyncMessage.PUSH_SETTING);
        statistic = new Statistic(Type.SETTING);
        syncRecord.addStatistic(statistic);
        Iterator<String> nameIterator = fileNameSet.iterator();
        pushFile(nameIterator);
    }
}
