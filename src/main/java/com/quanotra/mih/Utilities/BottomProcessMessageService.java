/*
 * Bound service that lets clients drive a progress bar and a fading bottom message on views they
 * hand to it. Clients bind, get the instance through ServiceBinder, then must call setProgressBar
 * and setTextView before setProgress or showBottomMessage do anything. The service holds only
 * references to the caller's views.
 */
package com.quanotra.mih.Utilities;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BottomProcessMessageService extends Service {
	/**
	 * Length in milliseconds of each fade phase, both the fade-in and the fade-out.
	 */
	private static long ALPAH_DURATION = 1000;
	private final IBinder binder = new ServiceBinder();
	private ProgressBar progressBar = null;
	private TextView textView = null;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}
	
	public class ServiceBinder extends Binder 
	{
		public BottomProcessMessageService getService(){
			return BottomProcessMessageService.this;
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Keeps the default start behaviour.
		return super.onStartCommand(intent, flags, startId);
	}

	public void setProgress(final int progress)
	{	
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}
	
	/**
	 * With delay 3000, the text fades in over 0-1000 ms and fades out over 3000-4000 ms. A delay
	 * under 1000 makes the two fades overlap.
	 */
	public void showBottomMessage(final String str, final long delay)
	{
		if (textView == null) return;
		
		// A null or empty message leaves the view's text and visibility unchanged.
		if (str != null && str.length() > 0)
		{
			textView.setText(str);
			
			textView.setVisibility(View.VISIBLE);
			
			// fade in, then fade out after the given delay
			AnimationSet as = new AnimationSet(false);
			
	        Animation in = new AlphaAnimation(0, 1);
	        in.setDuration(ALPAH_DURATION);
	        in.setRepeatCount(0);
	        as.addAnimation(in);
	         
	        Animation out = new AlphaAnimation(1, 0);
			out.setDuration(ALPAH_DURATION);
			out.setRepeatCount(0);
			out.setStartOffset(delay);
			as.addAnimation(out);
			// Keeps the final alpha of 0 after the set ends, so the text stays hidden even though
			// its visibility is VISIBLE.
			as.setFillAfter(true);
			textView.setAnimation(as);
			as.startNow();
		}
	}
	
	public void setProgressBar(ProgressBar obj)
	{
		progressBar = obj;
	}

	public void setTextView(TextView obj)
	{
		textView = obj;
	}

	
}
