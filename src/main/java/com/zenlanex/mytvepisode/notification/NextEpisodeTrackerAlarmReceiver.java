/*
 * Runs the next-episode tracker on a repeating schedule. setAlarm registers an inexact repeating
 * wake-up alarm aimed at this receiver, and each firing starts NextEpisodeTrackerIntentService.
 */
package com.zenlanex.mytvepisode.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlanex.mytvepisode.util.Constants;

import java.util.Calendar;

public class NextEpisodeTrackerAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = NextEpisodeTrackerAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent nextEpisodeTrackerIntent = new Intent(context, NextEpisodeTrackerIntentService.class);
        context.startService(nextEpisodeTrackerIntent);
    }

    public static void setAlarm(Context context) {
        Log.d(TAG, "SetAlarm");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NextEpisodeTrackerAlarmReceiver.class);
        // Request code 0 with an identical intent yields the same PendingIntent on every call, so
        // calling setAlarm again replaces the existing schedule instead of adding another one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 15);

        // The first run comes about 15 minutes from now, then every
        // NEXT_EPISODE_TRACKER_INTERVAL_DAY days. For example, a value of 3 gives 3 ×
        // INTERVAL_DAY, and the system may shift each run.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * Constants.NEXT_EPISODE_TRACKER_INTERVAL_DAY, alarmIntent);
    }
}
