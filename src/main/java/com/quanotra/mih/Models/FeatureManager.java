/*
 * Keeps the single shared store of menu entries and dashboard choices. The first
 * setApplicationContext call parses the feature list and flattens each top-level entry's visible
 * children into the menu list, with divider entries between groups. The same call fills the
 * dashboard lists and inserts the device entry when a device address is stored. Later add and
 * remove calls edit that menu list in place and push it to the registered adapter. The title, icon
 * and activity-name lookups map a class name to resources and need the context to be set first.
 */
package com.quanotra.mih.Models;

import android.content.Context;

import com.quanotra.mih.Controllers.Others.SearchingDevice.DeviceCategory;
import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.FeatureListXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FeatureManager {
    /**
     * Built eagerly when the class loads, so getInstance never returns null; the constructor only
     * prepares empty lists.
     */
    private static FeatureManager instance = new FeatureManager();

    public static FeatureManager getInstance() {
        return instance;
    }

    private FeatureManager() {
        init();
    }

    /**
     * featureList is not null here because field initialisers run before the constructor body.
     */
    private void init() {
        moreFeatureList = new ArrayList<Feature>();
        availableDashboardList = new ArrayList<DashboardType>();
        availableOrderedDashboardList = new ArrayList<DashboardType>();
        featureList.clear();
        moreFeatureList.clear();
        availableDashboardList.clear();
        availableOrderedDashboardList.clear();
    }

    /**
     * Stays null until the first setApplicationContext call; its null check also decides whether
     * setup still has to run.
     */
    private Context context;
    /**
     * Receives the menu list after each device entry change; it stays null until
     * setMoreMenuAdapter is called.
     */
    private FeatureAdapter moreMenuAdapter;
    /**
     * Top-level entries from the last successful parse; each parse replaces the whole list object.
     */
    private ArrayList<Feature> featureList = new ArrayList<Feature>();
    /**
     * Flattened menu rows including divider entries; this same object is returned by
     * getMoreFeatureList and handed to the adapter.
     */
    private ArrayList<Feature> moreFeatureList;
    private ArrayList<DashboardType> availableDashboardList;
    /**
     * The user's dashboard order; whenever it lacks any available type it is reset to the
     * available order.
     */
    private ArrayList<DashboardType> availableOrderedDashboardList;

    /**
     * Setup runs only on the first call, and ctx must not be null then. Later calls, even with
     * another context, change nothing.
     */
    public void setApplicationContext(Context ctx)
    {
        if (context == null) {
            context = ctx.getApplicationContext();
            // If parsing fails, the menu stays empty, but the dashboards and the device entry are
            // still handled.
            readSetting();

            // The four types are appended in this order and skipped when already present, so no
            // duplicates are added.
            if (!availableDashboardList.contains(DashboardType.DASHBOARD_FITNESS)) {
                availableDashboardList.add(DashboardType.DASHBOARD_FITNESS);
            }
            if (!availableDashboardList.contains(DashboardType.DASHBOARD_SLEEP)) {
                availableDashboardList.add(DashboardType.DASHBOARD_SLEEP);
            }
            if (!availableDashboardList.contains(DashboardType.DASHBOARD_WEIGHT)) {
                availableDashboardList.add(DashboardType.DASHBOARD_WEIGHT);
            }
            if (!availableDashboardList.contains(DashboardType.DASHBOARD_RUNNING)) {
                availableDashboardList.add(DashboardType.DASHBOARD_RUNNING);
            }
            // If any available type is missing, the stored order is replaced. For example, an
            // empty ordered list becomes fitness, sleep, weight, running.
            if (!availableOrderedDashboardList.containsAll(availableDashboardList)) {
                availableOrderedDashboardList.clear();
                availableOrderedDashboardList.addAll(availableDashboardList);
            }

            this.addDeviceFeature();
        }
    }

    public void setMoreMenuAdapter(FeatureAdapter adapter)
    {
        // A null adapter is ignored and any adapter already set is kept.
        if (adapter != null) {
            moreMenuAdapter = adapter;
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later edits and their own changes reach
     * the menu.
     */
    public ArrayList<Feature> getMoreFeatureList() {
        return moreFeatureList;
    }

    public void addDeviceFeature()
    {
        // Nothing changes unless a device address is stored.
        String address = BleHelper.getInstance().getLastMercuryAddress();
        if (address != null) {
            // Once the context is set, this nested call returns at once, as it does when reached
            // from setup.
            FeatureManager featureManager = FeatureManager.getInstance();
            featureManager.setApplicationContext(context);
            // Removing first means repeated calls still leave a single device entry.
            this.removeDeviceFeatureMercury();
            this.addDeviceFeatureMercury();
        }
    }

    /**
     * Categories other than the two handled are ignored.
     */
    public void removeDeviceFeature(DeviceCategory cate) {
        switch (cate) {
            case MERCURY:
                this.removeDeviceFeatureMercury();
                break;
            case TWINKLE:
                this.removeDeviceFeatureTwinkle();
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized like the other device add and remove methods, so their list edits do not
     * interleave. Only the first matching row is removed, and the loop stops right after it.
     */
    private synchronized void removeDeviceFeatureMercury()
    {
        for(int i =0; i< moreFeatureList.size();i++)
        {
            Feature item = moreFeatureList.get(i);
            if (item.classname.equals("Mercury")) {
                moreFeatureList.remove(i);
                if (moreMenuAdapter != null) {
                    moreMenuAdapter.setFeatureList(moreFeatureList);
                }
                break;
            }
        }
    }

    private synchronized void removeDeviceFeatureTwinkle()
    {
        for(int i =0; i< moreFeatureList.size();i++)
        {
            Feature item = moreFeatureList.get(i);
            if (item.classname.equals("DeviceSettingTwinkle")) {
                moreFeatureList.remove(i);
                if (moreMenuAdapter != null) {
                    moreMenuAdapter.setFeatureList(moreFeatureList);
                }
                break;
            }
        }
    }

    /**
     * The entry goes just before the first row whose group is 3. Divider rows keep group 0, so
     * they never match. For example, rows A(group 1), divider, B(group 3) become A, divider,
     * device, B. If no row has group 3, nothing is added and the adapter is not told.
     */
    private synchronized void addDeviceFeatureMercury()
    {
        Feature item = new Feature();
        item.classname = "Mercury";
        item.visual = true;
        item.groupId = 3;
        item.titleName = context.getString(R.string.COMMON_DEVICE_NAME_MIVIA_RUN);

        for(int i =0; i< moreFeatureList.size();i++)
        {
            Feature value = moreFeatureList.get(i);
            if (value.groupId == item.groupId) {
                moreFeatureList.add(i, item);
                if (moreMenuAdapter != null) {
                    moreMenuAdapter.setFeatureList(moreFeatureList);
                }
                break;
            }
        }
    }

    private boolean readSetting() {
        boolean isSuccess = false;
        // Both lists are cleared first, so a re-parse never mixes old and new rows.
        featureList.clear();
        moreFeatureList.clear();
        try {
            FeatureListXmlParser parser = new FeatureListXmlParser(context);
            // The parser's list replaces the field object itself. Parse errors are swallowed,
            // which leaves featureList empty and no menu rows built.
            featureList = parser.parse();
            isSuccess = true;
        } catch (IOException | XmlPullParserException e) {
        }
        if (isSuccess) {
            createMoreList();
        }
        return isSuccess;
    }

    /**
     * Maps a class name to a string resource and needs the context to be set. Unknown names give
     * an empty string. Mercury and DeviceSettingTwinkle use resources named differently from their
     * keys.
     */
    public String getActivityClassName(String featureName) {
        String ActivityName = "";
        switch (featureName) {
            case "Profile":
                ActivityName = context.getResources().getString(R.string.Profile);
                break;
            case "DailyGoal":
                ActivityName = context.getResources().getString(R.string.DailyGoal);
                break;
            case "Vo2Max":
                ActivityName = context.getResources().getString(R.string.Vo2Max);
                break;
            case "Interval":
                ActivityName = context.getResources().getString(R.string.Interval);
                break;
            case "Measure":
                ActivityName = context.getResources().getString(R.string.Measure);
                break;
            case "Training":
                ActivityName = context.getResources().getString(R.string.Training);
                break;
            case "AddNewDevice":
                ActivityName = context.getResources().getString(R.string.AddNewDevice);
                break;
            case "Mercury":
                ActivityName = context.getString(R.string.DeviceSettingMercury);
                break;
            case "DeviceSettingTwinkle":
                ActivityName = context.getString(R.string.DeviceSettingTwinkle);
                break;
            case "Alarms":
                ActivityName = context.getResources().getString(R.string.Alarms);
                break;
            case "Units":
                ActivityName = context.getResources().getString(R.string.Units);
                break;
            case "PushNotificationType":
                ActivityName = context.getResources().getString(R.string.PushNotificationType);
                break;
            case "TermsAndPolicy":
                ActivityName = context.getResources().getString(R.string.TermsAndPolicy);
                break;
            case "Logout":
                ActivityName = context.getResources().getString(R.string.Logout);
                break;
            case "PrivacySetting":
                ActivityName = context.getResources().getString(R.string.PrivacySetting);
                break;
            case "About":
                ActivityName = context.getResources().getString(R.string.About);
                break;
        }
        return ActivityName;
    }

    /**
     * Unknown names give 0. Several names share the default photo drawable.
     */
    int getFunctionIconResId(String featureName) {
        int ResId = 0;
        switch (featureName) {
            case "Profile":
                ResId = R.drawable.ic_item_default_photo;
                break;
            case "DailyGoal":
                ResId = R.drawable.ic_daily_goal;
                break;
            case "Vo2Max":
                ResId = R.drawable.ic_vo2max;
                break;
            case "Interval":
                ResId = R.drawable.ic_interval_training;
                break;
            case "Measure":
                ResId = R.drawable.ic_item_default_photo;
                break;
            case "Training":
                ResId = R.drawable.ic_item_default_photo;
                break;
            case "AddNewDevice":
                ResId = R.drawable.ic_add_set;
                break;
            case "Mercury":
                ResId = R.drawable.ic_more_mercury_runner_pro;
                break;
            case "DeviceSettingTwinkle":
                ResId = R.drawable.ic_twinkle;
                break;
            case "Alarms":
                ResId = R.drawable.ic_alarms;
                break;
            case "Units":
                ResId = R.drawable.ic_units;
                break;
            case "PushNotificationType":
                ResId = R.drawable.ic_push_notification_type;
                break;
            case "TermsAndPolicy":
                ResId = R.drawable.ic_item_default_photo;
                break;
            case "Logout":
                ResId = R.drawable.ic_item_default_photo;
                break;
            case "PrivacySetting":
                ResId = R.drawable.ic_push_notification_type;
                break;
            case "About":
                ResId = R.drawable.ic_item_default_photo;
                break;
        }
        return ResId;
    }

    /**
     * Unknown names give an empty string. For Mercury, a known product gives the device name, a
     * space and the product. Without one, the scanned name is used, refreshed first when empty.
     */
    public String getFeatureTitleText(String featureName) {
        String TitleText = "";
        switch (featureName) {
            case "Profile":
                TitleText = context.getResources().getString(R.string.OTHERS_PROFILE);
                break;
            case "DailyGoal":
                TitleText = context.getResources().getString(R.string.OTHERS_DAILYGOAL);
                break;
            case "Vo2Max":
                TitleText = context.getString(R.string.OTHERS_VO2MAX);
                break;
            case "Interval":
                TitleText = context.getResources().getString(R.string.OTHERS_INTERVAL_TRAINING);
                break;
            case "Measure":
                TitleText = context.getResources().getString(R.string.OTHERS_HEALTH_MEASURE);
                break;
            case "Training":
                TitleText = context.getResources().getString(R.string.OTHERS_BREATHE_TRAINING);
                break;
            case "AddNewDevice":
                TitleText = context.getResources().getString(R.string.OTHERS_ADD_DEVICE);
                break;
            case "Mercury":
                String name = context.getResources().getString(R.string.COMMON_DEVICE_NAME_MIVIA_RUN);
                String product = BleHelper.getInstance().getDeviceProduct(DeviceCategory.MERCURY);
                if (product != null && !product.isEmpty()) {
                    TitleText = name + " " + product;
                } else {
                    // The scanned name is refreshed only when it is empty, then read again.
                    if (BleHelper.getInstance().getScannedName(DeviceCategory.MERCURY).isEmpty()) {
                        BleHelper.getInstance().updateScannedName(DeviceCategory.MERCURY);
                    }
                    TitleText = BleHelper.getInstance().getScannedName(DeviceCategory.MERCURY);
                }
                break;
            case "DeviceSettingTwinkle":
            {
                String twinkle = context.getResources().getString(R.string.COMMON_DEVICE_NAME_MIVIA_ESSENTIAL);
                String twinkleProduct = BleHelper.getInstance().getDeviceProduct(DeviceCategory.TWINKLE);
                // The product is appended after a space without the empty check used in the
                // Mercury case.
                TitleText = twinkle + " " + twinkleProduct;
            }
                break;
            case "Alarms":
                TitleText = context.getResources().getString(R.string.OTHERS_ALARMS);
                break;
            case "Units":
                TitleText = context.getResources().getString(R.string.OTHERS_UNITS);
                break;
            case "PushNotificationType":
                TitleText = context.getResources().getString(R.string.OTHERS_PUSH_NOTIFICATIONS);
                break;
            case "TermsAndPolicy":
                TitleText = context.getResources().getString(R.string.OTHERS_TERMS_N_POLICY);
                break;
            case "Logout":
                TitleText = context.getResources().getString(R.string.OTHERS_LOGOUT);
                break;
            case "PrivacySetting":
                TitleText = context.getResources().getString(R.string.OTHERS_PRIVACY_SETTING);
                break;
            case "About":
                TitleText = context.getResources().getString(R.string.OTHERS_ABOUT);
                break;
        }
        return TitleText;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DashboardType> getAvailableDashboardList() {
        return availableDashboardList;
    }

    /**
     * Returns a fresh list, so callers can reorder it without touching the stored order until they
     * pass it back to the setter.
     */
    public ArrayList<DashboardType> getAvailableOrderedDashboardList() {
        ArrayList<DashboardType> list = new ArrayList<>(availableOrderedDashboardList.size());
        for (DashboardType item : availableOrderedDashboardList) {
            list.add(item);
        }
        return list;
    }

    /**
     * Null or empty input is ignored, so the stored order cannot be emptied this way.
     */
    public void setAvailableOrderedDashboardList(List<DashboardType> list) {
        if (list != null && !list.isEmpty()) {
            availableOrderedDashboardList.clear();
            availableOrderedDashboardList.addAll(list);
        }
    }

    /**
     * Walks each top-level entry's children in order and skips any whose visible text is exactly
     * false. A divider is added whenever a child's group exceeds the last group seen, and that
     * tracker restarts at 1 for each parent. For example, groups 1, 1, 2, 4 give c1, c2, divider,
     * c3, divider, c4. A group lower than the tracker adds no divider. AddNewDevice children are
     * retyped so the adapter uses the add-device layout.
     */
    private void createMoreList(){
        int BefGroup = 1;
        for(Feature item: featureList){
            if(!item.MoreFeatureList.isEmpty()){
                BefGroup = 1;
                for(Feature SubItem: item.MoreFeatureList){
                    if(!SubItem.visible.equals("false")) {
                        if(SubItem.groupId > BefGroup){
                            Feature DividerItem= new Feature();
                            DividerItem.itemType = MoreMenuItemType.ITEM_TYPE_DIVIDER;
                            moreFeatureList.add(DividerItem);
                            BefGroup = SubItem.groupId;
                        }
                        if (SubItem.classname.equals("AddNewDevice"))
                        {
                            SubItem.itemType = MoreMenuItemType.ITEM_TYPE_ADD_DEVICE;
                        }
                        moreFeatureList.add(SubItem);
                    }
                }
            }
        }
    }
}
