/*
 * Keeps two pending-work flags in one process-wide instance and turns them into a launcher badge
 * count. Each setter stores its flag and at once recomputes and broadcasts the count, so every
 * change carries the state of both flags. Nothing is sent until setApplicationContext has supplied
 * a context.
 */
package com.quanotra.mih.Utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The count on the app's launcher icon: 1 while EPO data waits to be pushed to the band or a firmware
 * update waits. The more menu raises the EPO flag for a firmware update not yet mailed, the firmware
 * check the other flag for the same update, so the two flags make one. Launchers that show badges
 * take it from the BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeUtil {
    private static final String TAG = BadgeUtil.class.getSimpleName();
    /**
     * Created lazily under the class lock in getInstance; the setters themselves are not
     * synchronized.
     */
    private static BadgeUtil instance;

    private Context mContext = null;
    private boolean mEpoBadge = false;
    private boolean mFirmwareUpdate = false;

    public static synchronized BadgeUtil getInstance() {
        if (instance == null) {
            instance = new BadgeUtil();
        }
        return instance;
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    public void setEpoBadge(boolean isShow) {
        mEpoBadge = isShow;
        updateBadge();
    }

    public void setFirmwareUpdate(boolean hasUpdate) {
        mFirmwareUpdate = hasUpdate;
        updateBadge();
    }

    private void updateBadge() {
        // Either flag alone, or both together, gives 1 and never 2, so the badge only signals that
        // something waits.
        int count = (mEpoBadge || mFirmwareUpdate) ? 1 : 0;
        Log.d(TAG, "badge count: " + count);
        // Until an activity has resumed there is no context, and the count is sent with the next change.
        if (mContext == null) {
            return;
        }
        // The launcher activity's class goes into the broadcast so the launcher can match its
        // icon; a package without a launch intent sends nothing.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        ComponentName launcher = (launchIntent == null) ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", mContext.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        mContext.sendBroadcast(intent);
    }
}
