/*
 * Turns an alarm broadcast into a status-bar notification whose title, text, info, id and
 * vibration come from the intent's extras, and whose tap brings the login activity to the front.
 * Boot-completed broadcasts are ignored. After posting, if the id matches the EPO notification id,
 * it also raises the EPO badge so other screens can show it.
 */
package com.quanotra.mih.Utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quanotra.mih.Controllers.Login.LoginMainActivity;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.SyncDevice.EpoProcessor;

public class AlarmReceiver extends BroadcastReceiver 
{
	private static int 	DEFAULTS 				= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
	/**
	 * Android reads this as alternating off/on milliseconds starting with a pause: 1000 off, 500
	 * on, 1000 off, 400 on, and so on, so each buzz is 100 ms shorter, down to 100 ms.
	 */
	private static long []	VIBRATE_EFFECT 	= new long []{1000,500,1000,400,1000,300,1000,200,1000,100} ; 			
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// compareToIgnoreCase returning 0 means the action equals the boot action ignoring case;
		// such a broadcast carries no notification extras, so nothing is posted.
		if (intent.getAction().compareToIgnoreCase(Intent.ACTION_BOOT_COMPLETED) == 0)
		{
			return;
		}
		
		
		Intent resultIntent = new Intent(context, LoginMainActivity.class);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every alarm share one PendingIntent; that
		// is fine here because the target intent carries no per-alarm extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A missing id falls back to 0.
		int 	nid 		= intent.getIntExtra("alarm_notification_id", 0 );
		String 	strTitle 	= intent.getStringExtra("alarm_notification_title" );
		String 	strText 	= intent.getStringExtra("alarm_notification_message" );
		String 	strInfo 	= intent.getStringExtra("alarm_notification_info" );
		
		// Vibration is on unless the sender explicitly passes false.
		boolean bVibrate = intent.getBooleanExtra("alarm_notification_vibrate", true);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		
    	// specified some properties for notification
		mBuilder.setSmallIcon(R.drawable.ic_mih_logo)
    		.setWhen(System.currentTimeMillis())
    		.setContentTitle(strTitle)
    		.setContentText(strText)
    		.setContentInfo(strInfo)
    		.setContentIntent(resultPendingIntent);
  
    
    	// When vibration is off, neither the pattern nor any defaults are set on the builder.
    	if (bVibrate)
    	{
    		mBuilder.setVibrate(VIBRATE_EFFECT).setDefaults(Notification.DEFAULT_VIBRATE); 
    	}
    	Notification n = mBuilder.build(); 
    	
    	// Automatically cancel the notification if it is selected
    	n.flags |= Notification.FLAG_AUTO_CANCEL;
    	// create the notification
    	NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Tag "MIH" plus nid identify the notification, so a later alarm with the same id replaces
    	// the earlier one.
    	notificationManager.notify("MIH", nid, n);
    	
    	if(nid == EpoProcessor.EPO_NOTIFICATION_ID) {
    			BadgeUtil.getInstance().setEpoBadge(true);
    	}
	}

}
