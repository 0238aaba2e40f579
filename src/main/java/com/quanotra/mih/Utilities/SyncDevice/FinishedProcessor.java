/*
 * Last step of the sync chain: it posts the collected sync log, completes the progress bar,
 * broadcasts that sync has finished and stops the service.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.util.Log;

import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.MyParameters;

class FinishedProcessor extends SyncProcessorBase
{
    private SyncDeviceService syncDeviceService;

    FinishedProcessor(Context context, BleHelper bleHelper_, SyncDeviceService service){
        // A null next processor makes this the end of the chain.
        super(null, context, bleHelper_);
        syncDeviceService = service;
    }

    private static final String TAG = FinishedProcessor.class.getSimpleName();
    @Override
    protected void handle() {
        Log.i(TAG, "start FinishedProcessor");
        // Empty statistics are removed before the record is serialized to JSON and posted; a null
        // record skips posting.
        if (syncRecord != null) {
            syncRecord.removeEmptyStatistic();
            MyParameters.getInstance().getDataCenter().postDeviceSyncLog(syncRecord.toJsonObject().toString(),
                new QueryResultsCallback() {
                    @Override
                    public void onCompleted(Object o) {
                        // result is not used
                    }
                }
            );
        }

        setProgress(maxProgress);
        broadcastFinishedSync();
        syncDeviceService.stopSelf();
        doNext();
    }
}
