/*
 * Lets a caller show toasts, close the hosting activity, and schedule or cancel alarms that later
 * fire TimeAlarm. Both scheduling methods pack a title, text and script into the extras of an
 * Intent for TimeAlarm, give it an action built from the caller's id, wrap it in a broadcast
 * PendingIntent and pass it to AlarmManager. cancelNotifications rebuilds the same action to
 * remove that alarm, so the id is the only key linking scheduling to cancelling, and reusing an id
 * replaces the earlier alarm.
 */
package oyw.hlc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class JavaScriptInterface {
    Context mContext;
    AlarmManager am;
    /** Instantiate the interface and set the context */
    JavaScriptInterface(Context c) {
        mContext = c;
    }

    /** Show a toast with the given text */
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }
    /**
     * Requires the context given to the constructor to be an Activity; otherwise the cast throws
     * ClassCastException.
     */
    public void JSExit() {
    	((Activity)mContext).finish();
    }
    public void setNotification(String title, String text, String jscode, int h, int m, int repeating, int id){
    	try {
        	am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);  	
        	Intent myIntent = new Intent(mContext, TimeAlarm.class);	
        	Bundle b = new Bundle();
        	
        	// The script is stored with a javascript: prefix so TimeAlarm can forward it as a
        	// ready URL string.
        	b.putString("oyw.hlc.load", "javascript:"+jscode);
        	b.putString("oyw.hlc.title", title);
        	b.putString("oyw.hlc.text", text);
        	b.putInt("oyw.hlc.repeating", repeating);
        	myIntent.putExtras(b);
        	
            // PendingIntents are matched on component and action, not extras, so this action keeps
            // alarms with different ids apart, and FLAG_UPDATE_CURRENT lets a repeated id
            // overwrite the stored extras.
            myIntent.setAction("oyw.hlc.id"+id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);   	
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            
        	calendar.set(Calendar.HOUR_OF_DAY,h);
        	calendar.set(Calendar.MINUTE,m);
        	calendar.set(Calendar.SECOND,0);
        	// Moves a time already past today to tomorrow: at 14:30, a request for 9:00 fires at
        	// 9:00 the next day.
        	if (calendar.getTimeInMillis() < System.currentTimeMillis()){
        		calendar.add(Calendar.DAY_OF_MONTH, 1);
        	}
            // Zero fires once; any other value repeats every 24 hours from the first trigger.
            if (repeating==0){  
                //Single-fire alarm
            	am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            else{ 	    
                //Repeating alarm set to 24h intervals
            	am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (Exception e) {
        	
        }
    }
    public void setOneNotification(String title, String text, String jscode, int y, int mo, int d, int h, int m, int id){
    	try {
        	am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);  	
        	Intent myIntent = new Intent(mContext, TimeAlarm.class);	
        	Bundle b = new Bundle();
        	b.putString("oyw.hlc.load", "javascript:"+jscode);
        	b.putString("oyw.hlc.title", title);
        	b.putString("oyw.hlc.text", text);
        	b.putInt("oyw.hlc.repeating", 0);
        	myIntent.putExtras(b);
        	
        	myIntent.setAction("oyw.hlc.id"+id);
        	       
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);   	
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            
        	calendar.set(Calendar.YEAR,y);
        	// Calendar months count from zero, so mo=3 (March) becomes 2.
        	calendar.set(Calendar.MONTH,mo-1);
        	calendar.set(Calendar.DAY_OF_MONTH, d);
        	calendar.set(Calendar.HOUR_OF_DAY,h);
        	calendar.set(Calendar.MINUTE,m);
        	calendar.set(Calendar.SECOND,0);
        	Toast.makeText(mContext, "Setting Alarm-> "+calendar.getTime().toLocaleString(), Toast.LENGTH_LONG).show();
        	am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() , pendingIntent);
        } catch (Exception e) {
        	
        }
    }
    /**
     * Uses the same component and action as the scheduling methods so the lookup finds their
     * PendingIntent; extras are left out because matching ignores them.
     */
    public void cancelNotifications(int id){
    	Intent intent = new Intent(mContext, TimeAlarm.class);
    	intent.setAction("oyw.hlc.id"+id);
    	PendingIntent myPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(myPendingIntent);
    }
}
