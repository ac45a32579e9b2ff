/*
 * Starts BackgroundDataService on every broadcast it receives. After a device boot, when the
 * stored push-notification status is 1, it first schedules a repeating wake-up alarm. That alarm's
 * PendingIntent targets this same receiver, so each firing comes back through onReceive and starts
 * the service again.
 */
package com.cysavio.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class BackgroundDataServiceReceiver extends BroadcastReceiver {
	SharedPreferences sharedPreferences;

    @Override
    /*Upon receiving a broadcast, the receiver starts the @BackgroundDataService.
    * On boot, with push notifications enabled, it also sets up the recurring alarm.
    */
    public void onReceive(Context context, Intent intent) {
    	//Get the status of push notifications:
    	sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
		// A missing preference defaults to 1, so push notifications count as enabled until
		// something stores another value.
		int status_of_pushnotifications = sharedPreferences.getInt("statusPushNotifications", 1);

        //Starts the @BackgroundDataService in either case; the alarm is only set after boot.
    	 if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && status_of_pushnotifications == 1) {   		
            /* Setting the alarm here */ 
            setRecurringAlarm(context);
            Intent dailyUpdater = new Intent(context, BackgroundDataService.class);
            context.startService(dailyUpdater);
        } else {
            Intent dailyUpdater = new Intent(context, BackgroundDataService.class);
            context.startService(dailyUpdater);
        }
    }
 



    /**
     * This method sets up a repeating alarm that broadcasts to the @BackgroundDataServiceReceiver class every
     * 1800seconds (30minutes), waking the device if needed.
     * @param context
     */
    static void setRecurringAlarm(Context context) {

        //Setting up the alarm service.
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //The intent is the self-class (that runs the @BackgroundDataService class as well).
        Intent i = new Intent(context, BackgroundDataServiceReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before making this one,
        // so repeated calls replace the alarm's intent rather than adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Example: a boot at 10:00 gives a first broadcast near 10:30, then one roughly every half
        // hour; inexact repeating lets the system shift these times to batch wake-ups.
        Calendar cal = Calendar.getInstance();

        //The alarm is set to be on in 1800 seconds/30 minutes.
        cal.add(Calendar.SECOND, 1800);

        //Set up inexact repeating.
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pending);
    }
}
