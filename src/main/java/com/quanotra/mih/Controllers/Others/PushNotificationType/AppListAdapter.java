/*
 * Builds the rows of a push-notification settings list: a title, two system categories (SMS and
 * incoming call), a divider, then one row per third-party messaging app. LoadAppList first reads
 * the saved switch states from SharedPreferences into the settings map. It then builds the rows
 * from that map, marks an app row installed when any of its known package names is on the device,
 * and clears that mark again unless the notification listener service is enabled. getView inflates
 * one of three layouts by row type and binds the name and switch. Switch clicks go to the context,
 * which must implement View.OnClickListener, with the row position as the switch tag.
 */
package com.quanotra.mih.Controllers.Others.PushNotificationType;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.mih.Models.NotificationForwarderService;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListAdapter  extends BaseAdapter {

    /**
     * The values double as ListView view-type ids through getItemViewType. ITEM_MAX is never used
     * as a row; it only supplies the count of 4 for getViewTypeCount, so each real type (0 to 3)
     * stays below it as the list requires.
     */
    public enum ItemType {
        ITEM_TITLE(0),
        ITEM_DIVIDER(1),
        ITEM_CATEGORY(2),
        ITEM_APP(3),
        ITEM_MAX(4);

        private final int value;
        ItemType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /**
     * One list row. Title and divider rows set only the type. For app rows the package field holds
     * a string-array resource id read with getStringArray; for category rows it repeats the name
     * string id.
     */
    public class AppListItem {
        ItemType type;
        /**
         * These defaults apply to title and divider rows, which use the one-argument constructor.
         */
        boolean isInstalled = false;
        boolean isSwitchedOn = true;
        int AppSettingID;
        int AppNameStringID;
        int AppPackageNameStringID;

        public AppListItem(ItemType type) {
            this.type = type;
        }

        public AppListItem(ItemType type, int SettingID, int NameStringID, int PackageNameStringID, boolean isInstalled, boolean isSwitchedOn) {
            this.type = type;
            this.AppSettingID = SettingID;
            this.AppNameStringID = NameStringID;
            this.AppPackageNameStringID = PackageNameStringID;
            this.isInstalled = isInstalled;
            this.isSwitchedOn = isSwitchedOn;
        }

        public void setInstalled(boolean isInstalled) {
            this.isInstalled = isInstalled;
        }
        public boolean getInstalled() {
            return this.isInstalled;
        }
        public void setSwitchedOn(boolean isSwitchedOn) {
            this.isSwitchedOn = isSwitchedOn;
        }
        public boolean getSwitchedOn() {
            return this.isSwitchedOn;
        }

        public int getSettingID() {
            return AppSettingID;
        }
        public int getAppNameStringID() {
            return AppNameStringID;
        }
        public int getAppPackageNameStringID() {
            return AppPackageNameStringID;
        }

        /**
         * Resolves through the enclosing adapter's context, which is why this is an inner,
         * non-static class.
         */
        public String getPresentName() {
            return context.getString(AppNameStringID);
        }
        public String getPackageName() {
            return context.getString(AppPackageNameStringID);
        }

        public int getItemTypeValue() {
            return type.getValue();
        }
        public ItemType getItemType() {
            return type;
        }
    }

    /**
     * List order is display order, so an index here is the ListView position. The settings map is
     * keyed by resolved preference key strings, not resource ids.
     */
    ArrayList<AppListItem> appList = new ArrayList<>();
    Context context;
    Map<String, Boolean> settings = new HashMap<String, Boolean>();

    public AppListAdapter(Context context)
    {
        this.context = context;
        LoadAppList();
    }
    /**
     * Settings must load before initAppList, because initAppList unboxes settings.get(key) for
     * every row and a missing key would throw. Returns true if at least one saved toggle is on.
     */
    public boolean LoadAppList() {
        boolean isAnyItemOn = LoadSettings();
        initAppList();
        return isAnyItemOn;
    }
    private boolean LoadSettings() {

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_DB), 0);// MODE_PRIVATE

        boolean isAnyChecked = false;
        String settingKey;
        boolean isChecked;

        //System Notifications
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE);
        // A key never saved defaults to true, so on first run every category and app starts
        // switched on.
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        // Running OR over all seven keys: if only the last key read is true and the rest are
        // false, the result is still true.
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS);
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        //Third Party applications
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP);
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_FBMSGR);
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_TWITTER);
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_SKYPE);
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_LINE);
        isChecked = sharedPreferences.getBoolean(settingKey, true);
        settings.put(settingKey, isChecked);
        isAnyChecked = (isAnyChecked || isChecked) ? true : false;

        return isAnyChecked;
    }

    private void initAppList() {
        int SettingID;
        String SettingKey;
        boolean isSwitched;
        int AppNameStringID;
        int AppPackageNameStringID;

        AppListItem title = new AppListItem(ItemType.ITEM_TITLE);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS;
        SettingKey = context.getString(SettingID);
        // Each of these keys was put by LoadSettings, so the unboxing finds a value.
        isSwitched = settings.get(SettingKey);
        // On API 23 and later, the row shows on only when it is saved on and RECEIVE_SMS is
        // granted. For example, saved true with the permission denied gives false. The stored
        // preference itself is left unchanged.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isSwitched = (isSwitched && context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) ? true : false;
        }
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_SMS;
        AppPackageNameStringID = AppNameStringID;
        // Category rows pass isInstalled true. The later update passes only touch ITEM_APP rows,
        // so category switches stay enabled.
        AppListItem appSMS = new AppListItem( ItemType.ITEM_CATEGORY, SettingID, AppNameStringID, AppPackageNameStringID, true, isSwitched);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE;
        SettingKey = context.getString(SettingID);
        isSwitched = settings.get(SettingKey);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isSwitched = (isSwitched && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) ? true : false;
        }
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_CALL;
        AppPackageNameStringID = AppNameStringID;
        AppListItem appInComingCall = new AppListItem( ItemType.ITEM_CATEGORY, SettingID, AppNameStringID, AppPackageNameStringID, true, isSwitched);

        AppListItem divider = new AppListItem(ItemType.ITEM_DIVIDER);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP;
        SettingKey = context.getString(SettingID);
        isSwitched = settings.get(SettingKey);
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_WHATSAPP;
        // A string array of candidate package names, any one of which counts as the app being
        // installed.
        AppPackageNameStringID = R.array.ID_STRING_ARRAY_PACKAGENAME_WHATSAPP;
        // App rows start not installed; updateByInstalledApp is what can turn this on.
        AppListItem appWhatsApp = new AppListItem( ItemType.ITEM_APP, SettingID, AppNameStringID, AppPackageNameStringID, false, isSwitched);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_FBMSGR;
        SettingKey = context.getString(SettingID);
        isSwitched = settings.get(SettingKey);
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_FBMSGNR;
        AppPackageNameStringID = R.array.ID_STRING_ARRAY_PACKAGENAME_FBMSGR;
        AppListItem appFBMessenger = new AppListItem( ItemType.ITEM_APP, SettingID, AppNameStringID, AppPackageNameStringID, false, isSwitched);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_TWITTER;
        SettingKey = context.getString(SettingID);
        isSwitched = settings.get(SettingKey);
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_TWITTER;
        AppPackageNameStringID = R.array.ID_STRING_ARRAY_PACKAGENAME_TWITTER;
        AppListItem appTwitter = new AppListItem( ItemType.ITEM_APP, SettingID, AppNameStringID, AppPackageNameStringID, false, isSwitched);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_SKYPE;
        SettingKey = context.getString(SettingID);
        isSwitched = settings.get(SettingKey);
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_SKYPE;
        AppPackageNameStringID = R.array.ID_STRING_ARRAY_PACKAGENAME_SKYPE;
        AppListItem appSkype = new AppListItem( ItemType.ITEM_APP, SettingID, AppNameStringID, AppPackageNameStringID, false, isSwitched);

        SettingID = R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_LINE;
        SettingKey = context.getString(SettingID);
        isSwitched = settings.get(SettingKey);
        AppNameStringID = R.string.OTHERS_PUSH_NOTIFICATIONS_LINE;
        AppPackageNameStringID = R.array.ID_STRING_ARRAY_PACKAGENAME_LINE;
        AppListItem appLINE = new AppListItem( ItemType.ITEM_APP, SettingID, AppNameStringID, AppPackageNameStringID, false, isSwitched);

        // Clearing first makes a repeated LoadAppList rebuild the rows instead of appending a
        // second copy.
        appList.clear();

        appList.add(title);
        appList.add(appSMS);
        appList.add(appInComingCall);
        appList.add(divider);

        appList.add(appWhatsApp);
        appList.add(appFBMessenger);
        appList.add(appTwitter);
        appList.add(appSkype);
        appList.add(appLINE);

        // Order matters: the install scan can only set installed to true, and the permission pass
        // then ANDs it. Reversed, the install scan would re-enable rows the permission pass had
        // cleared.
        updateByInstalledApp();
        updateByNotificationPermission();
    }

    public void registerDataSetObserver(DataSetObserver observer) { }
    public void unregisterDataSetObserver(DataSetObserver observer) { }
    public int getCount() {
        return appList.size();
    }
    public Object getItem(int position) {
        return appList.get(position);
    }
    /**
     * The id is just the position, consistent with hasStableIds returning false.
     */
    public long getItemId(int position) {
        return position;
    }
    public boolean hasStableIds() {
        return false;
    }
    /**
     * A recycled convertView always comes from a row of the same view type, because
     * getItemViewType reports the type, so it already has the matching layout and only needs
     * binding.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        AppListItem appListItem = (AppListItem)getItem(position);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ItemType type = appListItem.getItemType();
        if (itemView == null)
        {
            if (type == ItemType.ITEM_TITLE) {
                itemView = layoutInflater.inflate(R.layout.listitem_push_notification_title, parent, false);
            } else if (type == ItemType.ITEM_DIVIDER) {
                itemView = layoutInflater.inflate(R.layout.listitem_push_notification_divider, parent, false);
            } else {
                itemView = layoutInflater.inflate(R.layout.listitem_push_notification_app_switch, parent, false);
            }
        }
        if(type == ItemType.ITEM_APP || type == ItemType.ITEM_CATEGORY ) {

            // The switch tag holds the position so the click handler can fetch the row through
            // getItem. The row view is tagged with the name string id.
            itemView.setTag(appListItem.AppNameStringID);
            TextView tvName = (TextView)itemView.findViewById(R.id.push_notification_app_name);
            tvName.setText(appListItem.getPresentName());

            SwitchCompat objswitch = (SwitchCompat)itemView.findViewById(R.id.push_notification_switch);
            // For app rows this reflects both "installed" and "listener enabled"; for category
            // rows it is always true.
            objswitch.setEnabled(appListItem.getInstalled());
            objswitch.setChecked(appListItem.getSwitchedOn());
            objswitch.setTag(position);
            // Throws ClassCastException if the context does not implement View.OnClickListener.
            objswitch.setOnClickListener((View.OnClickListener) context);
        }
        return itemView;
    }
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    @Override
    public boolean isEnabled(int position) {
        // Only app rows are selectable as rows; category rows still show a working switch, but the
        // row itself is not clickable.
        AppListItem item = (AppListItem) getItem(position);
        return (item.getItemType() == ItemType.ITEM_APP) ? true : false;
    }
    public int getItemViewType(int position) {
        AppListItem item = (AppListItem) getItem(position);
        return item.getItemTypeValue();
    }
    public int getViewTypeCount() {
        return ItemType.ITEM_MAX.getValue();
    }
    public boolean isEmpty() {
        return false;
    }

    /**
     * Collects every installed package name, then for each app row checks its candidate names in
     * order and stops at the first match. It only ever sets installed to true, so a row already
     * marked installed is never cleared here.
     */
    public void updateByInstalledApp() {

        PackageManager objPackageManager = context.getPackageManager();

        List<String> appNameList = new ArrayList<>();
        List<ApplicationInfo> appInfoList = objPackageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);

        for (ApplicationInfo app : appInfoList) {
            appNameList.add(app.packageName);
        }

        for (AppListItem item : appList) {
            if(item.getItemType() == ItemType.ITEM_APP) {
                // The package field is read as a string-array resource here, which is why only
                // ITEM_APP rows are checked.
                String[] knownPackageNames = context.getResources().getStringArray(item.getAppPackageNameStringID());
                for (String packageName : knownPackageNames) {
                    if (appNameList.contains(packageName)) {
                        item.setInstalled(true);
                        break;
                    }
                }
            }
        }
    }

    // Third-party items stay usable only while the notification listener service is enabled
    public void updateByNotificationPermission() {
        // The secure setting is a list of flattened component names of enabled listeners, matched
        // here by substring on this service's flattened name. A null value, meaning the setting is
        // absent, counts as not permitted.
        ComponentName cn = new ComponentName(context, NotificationForwarderService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean isPermitted = ((flat != null) && flat.contains(cn.flattenToString())) ? true : false;

        for (AppListItem item : appList) {
            if(item.getItemType() == ItemType.ITEM_APP) {
                // An app row stays enabled only when it is both installed and permitted: true AND
                // false gives false. Category rows are skipped.
                item.setInstalled(isPermitted && item.getInstalled());
            }
        }
    }
}
