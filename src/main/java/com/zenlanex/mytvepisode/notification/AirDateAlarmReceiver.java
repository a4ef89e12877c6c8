/*
 * Connects the app's airing-time notifications to AlarmManager. When an alarm fires, onReceive
 * copies the show and episode extras into a Bundle and hands them to AirDateIntentService.
 * setShowAlarm and setAlarm pass show ids to AirDateSetAlarmService only when the saved
 * notification offset is non-zero. cancelAlarm removes the pending broadcasts for the given ids,
 * and updateAlarm runs cancel and then set.
 */
package com.zenlanex.mytvepisode.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BroadcastReceiver} for handling actions launched by the
 * {@link AlarmManager}.
 */
public class AirDateAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AirDateAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "on Receive");

        //Get Extras from intent
        int showId = intent.getIntExtra(Constants.ARG_SHOW_ID, 0);
        // Missing int extras read as 0 and missing strings as null, and both are passed on
        // unchanged.
        int episodeId = intent.getIntExtra(Constants.ARG_EPISODE_ID, 0);
        String showName = intent.getStringExtra(Constants.ARG_SHOW_NAME);
        String showEpisodeString = intent.getStringExtra(Constants.ARG_SHOW_EPISODE);
        int additionalNotificationMinute = intent.getIntExtra(Constants.ARG_ADDITIONAL_NOTIFICATION_MINUTE, 0);

        Intent i = new Intent(context, AirDateIntentService.class);

        Bundle bundle = new Bundle();

        bundle.putInt(Constants.ARG_SHOW_ID, showId);
        bundle.putInt(Constants.ARG_EPISODE_ID, episodeId);
        bundle.putString(Constants.ARG_SHOW_NAME, showName);
        bundle.putString(Constants.ARG_SHOW_EPISODE, showEpisodeString);
        bundle.putInt(Constants.ARG_ADDITIONAL_NOTIFICATION_MINUTE, additionalNotificationMinute);

        i.putExtras(bundle);
        // The work moves to a service because onReceive runs on the main thread and the receiver
        // ends when it returns.
        context.startService(i);
    }

    // ========================= Public Methods ================================= //

    public static void setShowAlarm(Context context, String showId) {

        // The saved radio index must lie within ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        int adjustedRadioButtonIndexPosition = SharedPrefsHelper.getInstance(context).getInt(Constants.KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX);
        // A zero offset means notifications are off; setAlarm repeats this same check.
        if (Constants.ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE[adjustedRadioButtonIndexPosition] != 0) {
            ArrayList<String> showIdList = new ArrayList<>();
            showIdList.add(String.valueOf(showId));

            AirDateAlarmReceiver.setAlarm(context, showIdList);
        }
    }

    public static void setAlarm(Context context, ArrayList<String> showIdList) {
        Log.d(TAG, "Set Alarm");

        int adjustedRadioButtonIndexPosition = SharedPrefsHelper.getInstance(context).getInt(Constants.KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX);
        //if the selected value is 0, user don't want to notify
        if (Constants.ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE[adjustedRadioButtonIndexPosition] != 0) {

            // AirDateSetAlarmService computes and registers the actual alarm times; it receives
            // the ids as a string list.
            Intent intent = new Intent(context, AirDateSetAlarmService.class);
            intent.putStringArrayListExtra(Constants.ARG_SHOW_ID_LIST, showIdList);
            context.startService(intent);

        }
    }

    public static void cancelAlarm(Context context, List<String> showIdList) {
        Log.d(TAG, "Cancel Alarm");

        // Get the alarm manager.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AirDateAlarmReceiver.class);

        // The second intent differs only by its type, so Android treats it as a separate
        // PendingIntent; both must be cancelled to clear the regular alarm and the special-episode
        // alarm.
        Intent intentForSpecialEpisode = new Intent(context, AirDateAlarmReceiver.class);
        intentForSpecialEpisode.setType(Constants.TYPE_SPECIAL_EPISODE);

        for (String showId : showIdList) {
            // The parsed show id is the request code, so a cancel matches only an alarm whose
            // PendingIntent used the same id and an equal intent; extras are not compared. A
            // non-numeric id throws NumberFormatException.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(showId), intent,
                    PendingIntent.FLAG_IMMUTABLE);

            alarmManager.cancel(pendingIntent);

            PendingIntent pendingIntentForSpecialEpisode = PendingIntent.getBroadcast(context, Integer.parseInt(showId), intentForSpecialEpisode,
                    PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntentForSpecialEpisode);

        }
    }

    public static void updateAlarm(Context context, ArrayList<String> showIdList) {
        Log.d(TAG, "Update Alarm");

        // Old alarms are cleared first; if notifications have since been turned off, setAlarm does
        // nothing and these ids are left with no alarms.
        cancelAlarm(context, showIdList);
        setAlarm(context, showIdList);

    }

}
