/*
 * Checks whether the Play Store app, matched by its package name, is among the packages the
 * activity's application can list.
 */
package com.quanotra.mih.Utilities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class GooglePlayUtil {
    public static String GooglePlayStoreAppPackageName = "com.android.vending";
    public static boolean GooglePlayStoreAppInstalled(Activity activity)
    {
        PackageManager pm = activity.getApplication().getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists removed packages whose data was kept. The loop stops
        // at the first match, and false means none matched.
        List<PackageInfo> applist = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean install = false;
        for(PackageInfo pi : applist) {
            if( pi.packageName.equals(GooglePlayStoreAppPackageName) )
            {
                install = true;
                break;
            }
        }

        return install;
    }
}
