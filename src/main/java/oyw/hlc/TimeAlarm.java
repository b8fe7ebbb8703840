/*
 * Turns a fired alarm into a status-bar notification. The title and text start as built-in
 * defaults and are replaced by the title and text extras when present. Those extras, plus the
 * script extra, are copied into an Intent for OYWHalachActivity, which the notification opens when
 * tapped.
 */
package oyw.hlc;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TimeAlarm extends BroadcastReceiver {
	NotificationManager mNotificationManager;
	AlarmManager am;
	@Override
	public void onReceive(Context context, Intent intent) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;        
		long when = System.currentTimeMillis();  
		CharSequence contentTitle = "\u00e5\u00e1\u00ec\u00eb\u00fa\u00ea \u00e1\u00e3\u00f8\u00ea";
		CharSequence contentText = "\u00fa\u00e9\u00e6\u00eb\u00e5\u00f8\u00fa \u00ec\u00e9\u00ee\u00e5\u00e3";      
		CharSequence tickerText = "\u00e5\u00e1\u00ec\u00eb\u00fa\u00ea \u00e1\u00e3\u00f8\u00ea";
		
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, OYWHalachActivity.class);
		// Each extra is checked separately, so an alarm missing any of them still posts a
		// notification that falls back to the defaults.
		if (intent!=null){
			Bundle b = intent.getExtras();
			if (b!=null){
				String tmp = b.getString("oyw.hlc.load");
				if (tmp!=null)
					notificationIntent.putExtra("oyw.hlc.load",tmp);
				tmp = b.getString("oyw.hlc.title");
				if (tmp!=null){
					contentTitle = tmp;
					notificationIntent.putExtra("oyw.hlc.title",tmp);
				}
				tmp = b.getString("oyw.hlc.text");
				if (tmp!=null){
					tickerText = tmp;
					contentText = tmp;
					notificationIntent.putExtra("oyw.hlc.text",tmp);
				}
			}
		}
		
		
		// The content intent has no action and always uses request code 0, so every notification
		// shares one PendingIntent whose extras FLAG_UPDATE_CURRENT replaces with the latest
		// alarm's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mNotification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
    	mNotification.flags=Notification.FLAG_HIGH_PRIORITY|Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1 makes each new notification replace the one already shown instead of
		// stacking.
		mNotificationManager.notify(1, mNotification);
	}
}
