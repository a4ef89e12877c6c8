/*
 * Schedules the repeating broadcast that starts SyncShowsIntentService, and handles it when it
 * fires. Both setAlarm overloads and cancelAlarm build the same PendingIntent (this receiver,
 * request code 0). A new schedule therefore replaces the previous one rather than adding a second
 * alarm, and cancel removes whichever is set. The overloads differ only in the first firing time;
 * both repeat inexactly every SYNC_SHOWS_INTERVAL_DAY days and wake the device.
 */
package com.zenlanex.mytvepisode.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlanex.mytvepisode.util.Constants;

import java.util.Calendar;

public class SyncShowsAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = SyncShowsAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sync work runs in the service rather than here, since onReceive must return quickly.
        context.startService(new Intent(context, SyncShowsIntentService.class));

    }

    public static void setAlarm(Context context) {
        Log.d(TAG, "SetAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, SyncShowsAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_UPDATE_CURRENT);

        // Default set alarm after 10 minute from now
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 10);
        long firstMillis = cal.getTimeInMillis(); // Alarm is set 10 minutes from now
        // With the three-day constant this is 3 × 86,400,000 = 259,200,000 ms.
        long interval = Constants.SYNC_SHOWS_INTERVAL_DAY * AlarmManager.INTERVAL_DAY;
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, interval, pi);
    }

    public static void setAlarm(Context context, long millisUntilNextSync) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, SyncShowsAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        // For example, 7,200,000 ms moves the first firing two hours from now.
        cal.add(Calendar.MILLISECOND, (int) millisUntilNextSync);
        long firstMillis = cal.getTimeInMillis();
        long interval = Constants.SYNC_SHOWS_INTERVAL_DAY * AlarmManager.INTERVAL_DAY;

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, interval, pi);
    }

    public static void cancelAlarm(Context context) {
        Log.d(TAG, "CancelAlarm");
        Intent i = new Intent(context, SyncShowsAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * Because the default schedule follows the cancel, the next sync comes ten minutes from now
     * whatever the previous due time was.
     */
    public static void updateAlarm(Context context) {
        Log.d(TAG, "UpdateAlarm");
        cancelAlarm(context);
        setAlarm(context);
    }
}
