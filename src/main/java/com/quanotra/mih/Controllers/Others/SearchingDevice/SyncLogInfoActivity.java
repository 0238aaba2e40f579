package com.quanotra.mih.Controllers.Others.SearchingDevice;

import android.support.v7.app.AppCompatActivity;

/**
 * The sync log screen, opened from the hidden row of the device settings. Only what its caller
 * uses so far: the class it starts.
 */
public class SyncLogInfoActivity extends AppCompatActivity {
    private static final String TAG = SyncLogInfoActivity.class.getSimpleName();
}
