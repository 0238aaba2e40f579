/*
 * Shows the weekly leaderboard for one challenge type, chosen by the launching intent's "type"
 * extra, with a percentage banner and a list of up to ten ranked members. Each resume registers a
 * broadcast receiver and starts a background query by page that only learns the user's rank. That
 * query then fires the range switch's click, which starts a second query centred on that rank.
 * Each query callback fills the shared fields UserRank, UserPercentage and leaderboardRankList,
 * then sends an ActionDataReady broadcast whose two boolean extras tell DataReadyReceiver to show
 * the list, a no-ranking message or a no-data message. After that the switch toggles between the
 * top-ten page and the user-centred window, and because the receiver is unregistered in onPause,
 * results that arrive while paused are not shown.
 */
package com.quanotra.mih.Controllers.Challenge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.LeaderboardData;
import com.quanotra.mih.Models.Data.LeaderboardItem;
import com.quanotra.mih.Models.Data.LeaderboardType;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.util.ArrayList;
import java.util.Date;

public class LeaderboardActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Caches the activity's widgets once in onCreate so later updates reuse them instead of
     * looking them up again.
     */
    class ViewHolder
    {
        ImageView ivBadge;
        TextView tvChallengeDesc;
        ViewGroup vgMessageBar;
        TextView tvRanking;
        ImageView ivRankRangeSwitch;
        ListView lvRankList;
        TextView tvListAreaText;
    }

    /**
     * QueryDate is reset to the current time on every resume; nothing in this class assigns
     * QueryYear or QueryWeek, so every query passes 0 for both.
     */
    Date QueryDate = null;
    int QueryYear = 0;
    int QueryWeek = 0;

    DataCenter dataCenter;
    int unitType;
    ViewHolder viewholder;
    ActionBar actionBar;

    LeaderboardType boardtype;
    LeaderboardRankList leaderboardRankList;
    LeaderboardRankItemAdapter adapter;

    /**
     * True while the list shows the top-ten page; onClick flips it, and onResume resets it to true
     * so the forced query's click moves to the user-centred window.
     */
    boolean isShowingTopTenList;
    float UserPercentage;
    /**
     * UserRank is overwritten by each non-null query result and read by QueryRankList to place the
     * user-centred window; StartRank holds the first rank of that window.
     */
    int UserRank;
    int StartRank;

    /**
     * Keys shared by the query callbacks that broadcast and DataReadyReceiver that reads them:
     * both extras false means the query returned null, and QueryResult true with RankList false
     * means a result without rows.
     */
    String ActionDataReady = "com.quanotra.mih.Leaderboard.RANK_DATA_READY";
    String ExtraQueryResult = "hasQueryResult";
    String ExtraRankList = "hasRankList";
    DataReadyReceiver dataReadyReceiver;
    IntentFilter dataReadyFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (null != actionBar){
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //init UI widget
        viewholder = new ViewHolder();
        viewholder.ivBadge = (ImageView) findViewById(R.id.leaderboard_badge);
        viewholder.tvChallengeDesc = (TextView) findViewById(R.id.leaderboard_challenge_desc);
        viewholder.vgMessageBar = (ViewGroup) findViewById(R.id.leaderboard_ranking);
        viewholder.tvRanking = (TextView) findViewById(R.id.leaderboard_ranking_percentage);
        viewholder.ivRankRangeSwitch = (ImageView) findViewById(R.id.leaderboard_rank_range_switch);
        viewholder.lvRankList = (ListView) findViewById(R.id.leaderboard_ranklist);
        viewholder.tvListAreaText = (TextView) findViewById(R.id.leaderboard_listarea_text);


        // Matches the "type" extra against each constant's toString; a value that matches none
        // leaves boardtype null, so no type-specific title, badge or unit label is set.
        Intent launchIntent = getIntent();
        String _type =  launchIntent.getStringExtra("type");
        if (_type.equals(LeaderboardType.STEPS.toString())){
            boardtype = LeaderboardType.STEPS;
        }
        else if (_type.equals(LeaderboardType.CALORIES.toString())){
            boardtype = LeaderboardType.CALORIES;
        }
        else if (_type.equals(LeaderboardType.DISTANCE.toString())){
            boardtype = LeaderboardType.DISTANCE;
        }

        // Created once and reused: query callbacks clear and refill its list rather than replacing
        // the object.
        leaderboardRankList = new LeaderboardRankList();
        leaderboardRankList.list = new ArrayList<>();

        isShowingTopTenList = true;
        UserRank = 0;
        UserPercentage = 0.0f;

        // Starts the banner at percentage 0, which shows "<1" and hides the range switch until a
        // real percentage arrives.
        initLeaderBoardView(this.boardtype);

        // unitType is still its default 0 here because getUnitSetting runs only in onResume, which
        // pushes the stored setting into the adapter before any rows can arrive.
        adapter = new LeaderboardRankItemAdapter(LeaderboardActivity.this, boardtype, unitType);
        viewholder.lvRankList.setAdapter(adapter);

        viewholder.ivRankRangeSwitch.setOnClickListener(this);
    }

    /**
     * Reads the unit preference from the shared profile setting manager; the adapter labels 0 as
     * kilometres and any other value as miles.
     */
    private void getUnitSetting(){
        SettingManager settingManager = MyParameters.getInstance().getProfileSettingMgr();
        MioProfileSettingData settingData = settingManager.getSettingData();
        unitType = settingData.unitType;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume so a changed unit preference takes effect whenever the screen
        // comes back to the foreground.
        dataCenter = MyParameters.getInstance().getDataCenter();
        getUnitSetting();
        adapter.setUnitType(unitType);

        // The receiver and filter are built on the first resume only but registered on every
        // resume, pairing with the unregister in onPause.
        if (null == dataReadyReceiver) {
            dataReadyReceiver = new DataReadyReceiver();
            dataReadyFilter = new IntentFilter();
            dataReadyFilter.addAction(ActionDataReady);
        }
        this.registerReceiver(this.dataReadyReceiver, dataReadyFilter);

        // Resetting to the top-ten state before the forced query is what makes that query's click
        // switch to the user-centred window.
        QueryDate = new Date();
        isShowingTopTenList = true;
        forceQueryUserRankList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // force wait UI cancel
        CommonDefine.setUIToWait(this, false);
        Log.i("LeaderboardActivity", "force WaitUI canceled in onPause().");

        // Once unregistered, a broadcast from a query still running is not received, so the wait
        // UI has to be cancelled here instead of by the receiver.
        unregisterReceiver(dataReadyReceiver);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes with a slide animation; the toolbar's home arrow routes here too.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean rt = false;

        switch (id){
            case android.R.id.home:
                onBackPressed();
                rt = true;
                break;
        }

        // Returns false for any item other than home, leaving it to the default menu handling.
        return rt;
    }

    @Override
    public void onClick(View v)
    {
        // Only the range switch uses this listener; besides real taps, ForceQueryUserRankList
        // triggers it through callOnClick.
        if (v.getId() == R.id.leaderboard_rank_range_switch){
            if (isShowingTopTenList){
                // switch to UserRankingList
                isShowingTopTenList = false;
                viewholder.ivRankRangeSwitch.setImageResource(R.drawable.btn_up_arrow);
                queryUserRankList();
            }
            else{
                // switch to TopTenList
                isShowingTopTenList = true;
                viewholder.ivRankRangeSwitch.setImageResource(R.drawable.btn_down_arrow);
                queryTopTenList();
            }
        }
    }

    /**
     * Sets the title, badge and challenge text for the board type; a null type leaves the layout's
     * defaults in place.
     */
    private void initLeaderBoardView(LeaderboardType type)
    {
        if (type == LeaderboardType.STEPS){
            actionBar.setTitle(R.string.COMMON_UNIT_STEPS);
            viewholder.ivBadge.setImageResource(R.drawable.ic_steps);
            viewholder.tvChallengeDesc.setText(R.string.CHALLENGE_WALK_AS_MUCH_YOU_CAN_THIS_WEEK);
            setRankingPercentage(0.0f);
        }
        else if (type == LeaderboardType.CALORIES){
            actionBar.setTitle(R.string.CHALLENGE_CALORIES);
            viewholder.ivBadge.setImageResource(R.drawable.ic_calories);
            viewholder.tvChallengeDesc.setText(R.string.CHALLENGE_Move_AS_MUCH_YOU_CAN_THIS_WEEK);
            setRankingPercentage(0.0f);
        }
        else if (type == LeaderboardType.DISTANCE){
            actionBar.setTitle(R.string.CHALLENGE_RUNNING_DISTANCE);
            viewholder.ivBadge.setImageResource(R.drawable.ic_distance);
            viewholder.tvChallengeDesc.setText(R.string.CHALLENGE_RUN_AS_MUCH_YOU_CAN_THIS_WEEK);
            setRankingPercentage(0.0f);
        }
    }

    /**
     * Formats the banner: below 1 shows "<1", exactly 100 shows "100", above 99 shows ">99", and
     * anything else is truncated, so 42.7 becomes "42". The 100 test must stay before the >99
     * test, or an exact 100 would show ">99". The switch is shown only for a percentage above 0.
     */
    private void setRankingPercentage(float percentage){
        Log.i("LeaderboardActivity", String.format("percentage: %.2f", percentage));
        String percentString;
        if (percentage < 1.0f){
            percentString = "<1";
        }
        else if (percentage == 100.0f){
            percentString = "100";
        }
        else if (percentage > 99.0f){
            percentString = ">99";
        }
        else{
            percentString = String.format("%d", (int)percentage);
        }

        String sentence = String.format(getString(R.string.CHALLENGE_YOU_AHEAD_MEMBERS), percentString);
        viewholder.vgMessageBar.setVisibility(View.VISIBLE);
        viewholder.tvRanking.setText(sentence);

        if (percentage > 0.0f) {
            viewholder.ivRankRangeSwitch.setVisibility(View.VISIBLE);
        }
        else{
            viewholder.ivRankRangeSwitch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The adapter copies the rows into its own list, so later clears of leaderboardRankList.list
     * do not change what is shown until the next call.
     */
    private void setRankList(LeaderboardRankList ranklist){
        viewholder.lvRankList.setVisibility(View.VISIBLE);
        viewholder.tvListAreaText.setVisibility(View.GONE);
        adapter.setRankList(ranklist.list, ranklist.isUserRankList, ranklist.UserRank);

        // Rebinds the visible rows, then hands the ListView to the dashboard helper after its rows
        // change.
        viewholder.lvRankList.invalidateViews();
        DashboardActivity.setListViewHeightBasedOnChildren(viewholder.lvRankList);
    }

    /**
     * Used when a query returned a result without rows: hides the banner and list and shows the
     * no-data text.
     */
    private void setNoRankingListMessage(){
        viewholder.vgMessageBar.setVisibility(View.GONE);
        viewholder.lvRankList.setVisibility(View.GONE);
        viewholder.tvListAreaText.setVisibility(View.VISIBLE);
        viewholder.tvListAreaText.setText(getString(R.string.DIALOG_NODATA_MSG));
    }

    /**
     * Used when a query result was null: same layout as the no-ranking case, but with the
     * connection message.
     */
    private void setNoDataMessage(){
        viewholder.vgMessageBar.setVisibility(View.GONE);
        viewholder.lvRankList.setVisibility(View.GONE);
        viewholder.tvListAreaText.setVisibility(View.VISIBLE);
        viewholder.tvListAreaText.setText(getString(R.string.OTHERS_SYNC_STATUS_NO_INTERNET_CONNECTION));
    }

    /**
     * Each list query shows the wait UI first; only DataReadyReceiver or onPause cancels it. The
     * boolean passed to execute picks the first page (false) or the user-centred window (true).
     */
    private void queryTopTenList(){
        // set wait UI
        CommonDefine.setUIToWait(this, true);
        Log.i("LeaderboardActivity", "WaitUI started");

        QueryRankList qr = new QueryRankList();
        qr.execute(false);
    }

    private void queryUserRankList(){
        // set wait UI
        CommonDefine.setUIToWait(this, true);
        Log.i("LeaderboardActivity", "WaitUI started");

        QueryRankList qr = new QueryRankList();
        qr.execute(true);
    }

    /**
     * Runs on each resume; it only learns UserRank and then chains into queryUserRankList through
     * the switch's click.
     */
    private void forceQueryUserRankList(){
        // set wait UI
        CommonDefine.setUIToWait(this, true);
        Log.i("LeaderboardActivity", "WaitUI started");

        ForceQueryUserRankList qr = new ForceQueryUserRankList();
        qr.execute();
    }

    /**
     * Fetches page 0 only to learn the user's rank. isUserRank stays false in this class, so any
     * non-null result takes the rank path, while a null result broadcasts the no-data state and
     * ends the chain.
     */
    class ForceQueryUserRankList extends AsyncTask<Void, Void, Object> implements QueryResultsCallback
    {
        boolean isUserRank = false;

        @Override
        protected Object doInBackground(Void ... params)
        {
            // The result arrives through this object's onCompleted, not as the task's return
            // value.
            dataCenter.getLeaderboardInfoByPage(boardtype, 0, QueryDate, QueryYear, QueryWeek, this);

            return null;
        }

        @Override
        public void onCompleted(Object results)
        {
            if (results == null){
                Intent intent = new Intent();
                intent.setAction(ActionDataReady);
                intent.putExtra(ExtraQueryResult, false);
                intent.putExtra(ExtraRankList, false);
                sendBroadcast(intent);
            }
            else{
                if (isUserRank == false) {   // not for user list
                    LeaderboardData data = (LeaderboardData) results;
                    UserRank = data.rank;
                    // Fires the switch's click; since onResume set isShowingTopTenList to true,
                    // this starts queryUserRankList. No broadcast is sent on this path, so the
                    // wait UI stays up until the chained query's broadcast cancels it.
                    viewholder.ivRankRangeSwitch.callOnClick();
                }
            }
        }
    }

    /**
     * Runs one rank-list query, then its callback copies up to ten rows into leaderboardRankList,
     * converts distance values, and broadcasts one of three states.
     */
    class QueryRankList extends AsyncTask implements QueryResultsCallback
    {
        boolean isUserRank;

        @Override
        protected Object doInBackground(Object... params)
        {
            isUserRank = (boolean) params[0];

            // Centres the window on the user's rank from the previous result: with UserRank 12,
            // StartRank is 8, so the user sits fifth among ranks 8 to 17 if ten rows return. Ranks
            // 1 to 4, and 0 when no rank is known, start at 1.
            if (isUserRank){
                StartRank = 0;
                if (UserRank >= 5){
                    StartRank = UserRank - 4;
                }
                else if (UserRank > 0 && UserRank < 5){
                    StartRank = 1;
                }
                else{
                    StartRank = 1;
                }

                dataCenter.getLeaderboardInfoByRank(boardtype, StartRank, QueryDate, QueryYear, QueryWeek, this);
            }
            else{
                dataCenter.getLeaderboardInfoByPage(boardtype, 0, QueryDate, QueryYear, QueryWeek, this);
            }

            return null;
        }

        @Override
        public void onCompleted(Object results)
        {
            // UserPercentage and UserRank update on any non-null result, even one without rows,
            // but the banner is redrawn only when rows exist.
            if (results != null) {
                LeaderboardData data = (LeaderboardData) results;
                UserPercentage = (float) data.percentage;
                UserRank = data.rank;
                if (data.dataList != null && data.dataList.size() > 0){
                    leaderboardRankList.list.clear();
                    leaderboardRankList.isUserRankList = isUserRank;
                    leaderboardRankList.UserRank = UserRank;
                    // Caps the list at ten rows even if more are returned.
                    for (int index=0; index< data.dataList.size() && index < 10; index++){
                        LeaderboardItem item = data.dataList.get(index);
                        LeaderboardRankListItem listitem = new LeaderboardRankListItem();

                        listitem.customerId = item.customersId;
                        listitem.rank = item.rank;
                        // Joins first and last name with one space; String.format writes a null
                        // part as the text "null".
                        listitem.userName = String.format("%s %s", item.firstName, item.lastName);
                        listitem.value = item.value.doubleValue();
                        listitem.downloadPhotoUrl = item.downloadPhotoUrl;
                        // Distance is converted once, here, into the unit the adapter labels: for
                        // example 5230 becomes 5.23 km, and then miles when unitType is 1.
                        if (boardtype == LeaderboardType.DISTANCE) {
                            listitem.value = listitem.value / 1000.0;        //convert to km
                            if (unitType == 1) {
                                listitem.value = (UnitFormatConverter.getMileFromKilometer(listitem.value));   //convert to mile
                            }
                        }

                        leaderboardRankList.list.add(listitem);
                    }

                    // update UI
                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra(ExtraQueryResult, true);
                    intent.putExtra(ExtraRankList, true);
                    sendBroadcast(intent);
                }
                else{
                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra(ExtraQueryResult, true);
                    intent.putExtra(ExtraRankList, false);
                    sendBroadcast(intent);
                }
            }
            else {
                Intent intent = new Intent();
                intent.setAction(ActionDataReady);
                intent.putExtra(ExtraQueryResult, false);
                intent.putExtra(ExtraRankList, false);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Runs for each ActionDataReady broadcast and is the only place that turns the shared query
     * fields into UI, after cancelling the wait UI.
     */
    class DataReadyReceiver extends BroadcastReceiver
    {
        public DataReadyReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // cancel wait UI
            CommonDefine.setUIToWait(context, false);
            Log.i("LeaderboardActivity", "WaitUI canceled.");

            // Missing extras read as false, which leads to the no-data branch.
            boolean hasQueryResult = intent.getBooleanExtra(ExtraQueryResult, false);
            boolean hasRankList = intent.getBooleanExtra(ExtraRankList, false);

            if (hasQueryResult) {
                if (hasRankList){
                    setRankingPercentage(UserPercentage);

                    setRankList(leaderboardRankList);
                }
                else{
                    // no rank data
                    setNoRankingListMessage();
                }
            } else {
                setNoDataMessage();
            }
        }
    }
}
