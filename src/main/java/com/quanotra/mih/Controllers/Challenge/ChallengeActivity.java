/*
 * Shows the challenge screen inside the navigation drawer shell: it inflates its layout into the
 * shared content area, lists three leaderboard types, and opens LeaderboardActivity for a tapped
 * row. A publish switch mirrors the profile privacy setting. onResume loads the setting into
 * PublicOnBoard and oldSwitchCheckedState, clicks change only PublicOnBoard, and onPause or
 * opening the drawer writes it back through SettingManager when the two differ.
 */
package com.quanotra.mih.Controllers.Challenge;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotra.mih.Controllers.NavigationActivity;
import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.Bool;

public class ChallengeActivity extends NavigationActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    ListView lvTypeList;
    ChallengeTypeItemAdapter itemAdapter;
    SwitchCompat publishSwitcher;
    /**
     * PublicOnBoard is the switch's current value; oldSwitchCheckedState is the value last read
     * from or written to the settings, used to detect an unsaved toggle.
     */
    boolean PublicOnBoard,oldSwitchCheckedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFuncTitle(R.string.COMMON_CHALLENGE);

        // Must run first: the list and the switch are looked up by id, and those views exist only
        // once this layout has been added.
        loadContent();
        initChallengeItemList();
        initPublishSwitcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NavigationView) findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_challenge);
        refreshPublishSwitcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updatePrivacySetting();
    }

    private void initPublishSwitcher(){
        // Start value only; onResume runs after onCreate and replaces it with the stored setting.
        PublicOnBoard=true;
        publishSwitcher=(SwitchCompat)findViewById(R.id.challenge_publish_switcher);

        if (publishSwitcher!=null) {
            publishSwitcher.setChecked(PublicOnBoard);
            publishSwitcher.setOnClickListener(this);
        }
    }
    private void refreshPublishSwitcher(){
        SettingManager settingManager= MyParameters.getInstance().getProfileSettingMgr();
        // Switch on means public, so isPrivate TRUE gives false and FALSE gives true; any other
        // value is logged and treated as public.
        if (settingManager.getSettingData().isPrivate == Bool.TRUE)
        {
            PublicOnBoard =false;
        }
        else if (settingManager.getSettingData().isPrivate == Bool.FALSE)
        {
            PublicOnBoard =true;
        }
        else{
            Log.w("ChallengeActivity", "Got unexpected setting value.");
            PublicOnBoard =true;
        }

        if (publishSwitcher!=null)publishSwitcher.setChecked(PublicOnBoard);
        // Sets the baseline, so updatePrivacySetting writes nothing until the user actually
        // toggles.
        oldSwitchCheckedState =PublicOnBoard;
    }
    private void updatePrivacySetting(){
        // Example: the setting is private, so both fields are false; the user turns the switch on,
        // the next pause writes true and moves the baseline to true, and a later pause writes
        // nothing. With a null manager the baseline stays, so the next call tries again.
        if(PublicOnBoard != oldSwitchCheckedState){
            SettingManager settingManager= MyParameters.getInstance().getProfileSettingMgr();
            if (settingManager!=null)
            {
                if (PublicOnBoard){
                    settingManager.updatePublicDataInSetting(true);
                }else {
                    settingManager.updatePublicDataInSetting(false);
                }
                oldSwitchCheckedState =PublicOnBoard;
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, back goes to the dashboard screen instead of the default
            // back behaviour.
            super.startFunction(R.id.nav_dashboard);
        }
    }
    @Override
    public void onDrawerOpened(View drawerView){
        super.onDrawerOpened(drawerView);
        // Saves a pending toggle before the user can leave through a drawer entry.
        updatePrivacySetting();
    }
    private void initChallengeItemList(){
        lvTypeList=(ListView)findViewById(R.id.challenge_type_list);

        itemAdapter=new ChallengeTypeItemAdapter(this);

        // Rows are added as steps, calories, then running distance, which is the position order
        // onItemClick receives.
        ChallengeTypeListItem itemSteps= new ChallengeTypeListItem();
        itemSteps.typeId= LeaderboardType.STEPS;
        itemSteps.iconResId=R.drawable.ic_more_steps;
        itemSteps.NameStringId=R.string.COMMON_UNIT_STEPS;
        itemAdapter.addItem(itemSteps);

        ChallengeTypeListItem itemCal= new ChallengeTypeListItem();
        itemCal.typeId= LeaderboardType.CALORIES;
        itemCal.iconResId=R.drawable.ic_more_calories;
        itemCal.NameStringId=R.string.CHALLENGE_CALORIES;
        itemAdapter.addItem(itemCal);

        ChallengeTypeListItem itemRunDist= new ChallengeTypeListItem();
        itemRunDist.typeId= LeaderboardType.DISTANCE;
        itemRunDist.iconResId=R.drawable.ic_running_distance;
        itemRunDist.NameStringId=R.string.CHALLENGE_RUNNING_DISTANCE;
        itemAdapter.addItem(itemRunDist);

        lvTypeList.setAdapter(itemAdapter);
        lvTypeList.setOnItemClickListener(this);
    }

    protected void loadContent() {
        ViewGroup insertpoint = (ViewGroup) findViewById(R.id.layout_nav_contnet);
        // Inflating with no parent leaves the root without layout params, so addView supplies
        // MATCH_PARENT in both directions.
        View layout= getLayoutInflater().inflate(R.layout.activity_challenge, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        insertpoint.addView(layout, params);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        ChallengeTypeListItem typeItem= (ChallengeTypeListItem)itemAdapter.getItem(position);
        if (typeItem!=null)
        {
            Intent intent = new Intent();
            intent.setClass(this, LeaderboardActivity.class);
            // LeaderboardActivity receives the type as its string form under the "type" extra.
            intent.putExtra("type", typeItem.typeId.toString());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        }
    }
    @Override
    public void onClick(View view){
        //now the only one in this page is publish switcher.
        if (view.getId() == R.id.challenge_publish_switcher){
            SwitchCompat switcher=(SwitchCompat)view;
            // Only the field changes here; the setting is written later by updatePrivacySetting.
            PublicOnBoard= switcher.isChecked();
        }
    }
}
