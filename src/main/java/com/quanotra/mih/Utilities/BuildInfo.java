/*
 * Static helpers that read build and locale facts from a Context: whether the app is debuggable,
 * its version name and code, and the UI language. Each returns a neutral value, false or an empty
 * string, when the context is null or the package lookup fails, so callers never get an exception
 * from these lookups.
 */
package com.quanotra.mih.Utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BuildInfo {
	public static boolean isDebugBuild(Context context) {
		if (context != null)
		{
		    // The bit is set when the installed package is marked debuggable, so a release build
		    // gives false.
		    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		return false;
	}
	
	public static String getVersionName(Context context) {
		String vName = "";
		
		if (context != null) {
			PackageManager pm = context.getPackageManager();
        	try {
				String packageName = context.getPackageName();
	            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
	            // A NullPointerException or a missing package leaves vName as "".
	            vName = pInfo.versionName;
	        }
	        catch (NullPointerException e) {
 			
	        }
			catch (PackageManager.NameNotFoundException e) {
	        }
		}
		
		return vName;
	}
	
	public static String getVersionCode(Context context) {
		String vCode = "";
		
		if (context != null) {
			PackageManager pm = context.getPackageManager();
        	try {
				String packageName = context.getPackageName();
	            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
	            
	            // The integer code becomes its decimal text, e.g. 12 becomes "12".
	            vCode = String.valueOf(pInfo.versionCode);
	        }
			catch (NullPointerException e) {
	 			
	        }
			catch (PackageManager.NameNotFoundException e) {
	        }
		}
		
		return vCode;		
	}
	
	public static String getCurrentLanguageCode(Context context) {
		String locale = "";
		
		if(context != null) {
			// Gives only the language part of the locale, e.g. "en", not the region.
			locale = context.getResources().getConfiguration().locale.getLanguage();
		}
		
		return locale;
	}

}
