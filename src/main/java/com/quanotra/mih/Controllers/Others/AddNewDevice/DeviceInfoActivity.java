package com.quanotra.mih.Controllers.Others.AddNewDevice;

import android.support.v7.app.AppCompatActivity;

/**
 * The band's information and firmware update screen, opened from the device settings and from a
 * tap on the update message. Only what its callers use so far: the class they start.
 */
public class DeviceInfoActivity extends AppCompatActivity {
    private static final String TAG = DeviceInfoActivity.class.getSimpleName();
}
