/*
 * Builds the info rows once in onCreate, in this order: each firmware part version, the SKU when
 * Mercury has one, then the serial number from Mercury.getUuid(). The update panel shows only
 * while Mercury reports newer firmware and no update email has been sent yet. Pressing its button
 * sends the request for the logged-in account, records that it was sent and hides the panel, so it
 * stays hidden on later visits too.
 */
package com.quanotra.mih.Controllers.Others.AddNewDevice;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

/**
 * The band's information and firmware update screen, opened from the device settings and from a
 * tap on the update message: the part versions read from the band's device file, its SKU and
 * serial number and, while the server offers newer firmware, a button that has the update link
 * emailed to the user.
 */
public class DeviceInfoActivity extends AppCompatActivity {
    private static final String TAG = DeviceInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionbar.setTitle(R.string.OTHERS_DEVICE_INFO);
        }

        LinearLayout listLayout = (LinearLayout) findViewById(R.id.versionListLayout);
        for (DeviceInfoItem item : Mercury.getFirmwareVersions()) {
            addRow(listLayout, item.name, item.value);
        }
        if (Mercury.getSkuItem() != null) {
            // Without a SKU this row is left out, and the update request below sends an empty
            // string in its place.
            addRow(listLayout, Mercury.getSkuItem().name, Mercury.getSkuItem().value);
        }
        addRow(listLayout, getString(R.string.OTHERS_DEVICE_SERIAL_NUMBER), String.valueOf(Mercury.getUuid()));

        final View updateLayout = findViewById(R.id.updateLayout);
        // Read only at creation: a firmware check that finishes while the screen is open does not
        // bring the panel up.
        updateLayout.setVisibility(Mercury.hasNewFirmwareVersion() && !Mercury.hasSendUpdateEmail() ? View.VISIBLE : View.GONE);
        Button installButton = (Button) findViewById(R.id.installButton);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = MyParameters.getInstance().getLoginMgr().getExistLoginAccount();
                Log.i(TAG, "send firmware update link to " + email);
                DeviceInfoItem skuItem = Mercury.getSkuItem();
                // Goes to the address of the current login account, with the SKU (or "") and the
                // serial number as text.
                MyParameters.getInstance().getMiHServer().sendFirmwareUpdateEmail(email,
                        skuItem != null ? skuItem.value : "", String.valueOf(Mercury.getUuid()));
                // Set right after the call without looking at any result; this flag is what keeps
                // the panel hidden on later visits.
                Mercury.setSendUpdateEmail(true);
                updateLayout.setVisibility(View.GONE);
                CommonDefine.ShowAlertDialog(DeviceInfoActivity.this, "", getString(R.string.OTHERS_DEVICE_UPDATE_LINK_SENT), R.string.COMMON_OK);
            }
        });
    }

    private void addRow(LinearLayout listLayout, String name, String value) {
        // Inflating against the parent with attachToRoot false keeps the row's layout parameters
        // from item_device_info; addView then attaches it.
        View row = getLayoutInflater().inflate(R.layout.item_device_info, listLayout, false);
        ((TextView) row.findViewById(R.id.nameTextView)).setText(name);
        ((TextView) row.findViewById(R.id.valueTextView)).setText(value);
        listLayout.addView(row);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The up button slides the screen out to the right; other menu items return false
            // without going to super.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        return false;
    }
}
