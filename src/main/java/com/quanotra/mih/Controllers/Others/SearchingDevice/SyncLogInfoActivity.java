/*
 * Shows CommonDefine.getSyncLogInfo() once, in a single text view, when the screen is created; a
 * sync that runs while the screen is open does not appear until the screen is opened again. The
 * action bar's up button is drawn as a left arrow and closes the screen with a slide to the right.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;

/**
 * The sync log screen, opened from the hidden row of the device settings: what the last device
 * and server sync did, step by step, as CommonDefine collected it.
 */
public class SyncLogInfoActivity extends AppCompatActivity {
    private static final String TAG = SyncLogInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_log_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionbar.setTitle(R.string.OTHERS_SYNC_LOG);
        }

        TextView logTextView = (TextView) findViewById(R.id.syncLogTextView);
        logTextView.setText(CommonDefine.getSyncLogInfo());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled; any other item returns false without reaching super, so
        // it is left unhandled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        return false;
    }
}
