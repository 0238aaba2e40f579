/*
 * Lets the user pick a unit system from a two-row checklist and writes the choice into the shared
 * profile settings on the way back. onCreate seeds selectedIndex from the stored unitType. The
 * click listener and the adapter's getView both read selectedIndex, so visible rows and redrawn
 * rows agree. onBackPressed then calls saveSetting, which stores the row position, so its meaning
 * follows the order the two strings are added to list_unit.
 */
package com.quanotra.mih.Controllers.Others.Units;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.quanotra.mih.Controllers.Others.Profile.CheckListAdapter;
import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.util.ArrayList;
import java.util.List;

public class UnitsActivity extends Activity {
    ListView mListview;
    List<String> list_unit;
    MioProfileSettingData mProfile;
    /**
     * Row position of the current choice. It starts as the profile's unitType and is copied back
     * into it on exit.
     */
    int selectedIndex;

    SimpleTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_setting);

        mTitleBar = (SimpleTitleBar) findViewById(R.id.tb_unit_setting);
        mTitleBar.setTitle(getResources().getString(R.string.OTHERS_UNITS));
        mTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mProfile = MyParameters.getInstance().getProfileSettingMgr().getSettingData();
        selectedIndex = mProfile.unitType;

        mListview = (ListView) findViewById(R.id.lv_unit);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedIndex = position;
                // Walks the visible child views; a row off screen is set when it is drawn again.
                for (int i = 0; i < mListview.getChildCount(); i++) {
                    CheckedTextView chkItem = (CheckedTextView) mListview.getChildAt(i).findViewById(R.id.check_item);
                    // getChildAt(i) is the i-th visible row, so adding the first visible position
                    // turns it into an adapter position; with the list scrolled to 0, child 1 is
                    // position 1.
                    if(mListview.getFirstVisiblePosition() + i == position) chkItem.setChecked(true);
                    else chkItem.setChecked(false);
                }
            }
        });

        list_unit = new ArrayList<>();
        list_unit.add(getResources().getString(R.string.OTHERS_UNIT_METRIC));
        list_unit.add(getResources().getString(R.string.OTHERS_UNIT_IMPERIAL));

        CheckListAdapter adapterItem = new CheckListAdapter(this,list_unit,mProfile.unitType) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((CheckedTextView) view.findViewById(R.id.check_item)).setChecked(position == selectedIndex);
                ViewGroup.LayoutParams params=view.getLayoutParams();
                // getDimension returns pixels as a float; the cast truncates it to whole pixels.
                float height_dp = getResources().getDimension(R.dimen.activity_level_listview_item_height);
                params.height=(int)height_dp;
                view.setLayoutParams(params);
                return view;
            }
        };
        mListview.setAdapter(adapterItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saving happens here, so the title bar's back button, which calls this method, also
        // stores the choice.
        saveSetting();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void saveSetting() {
        mProfile.unitType = selectedIndex;
        MyParameters.getInstance().getProfileSettingMgr().saveSettingData(mProfile);
    }
}
