/*
 * Runs when an airing alarm fires. It builds a notification text from the show name, the episode
 * label and the minute offset, posts a notification whose tap opens MainActivity, and then
 * schedules AirDateSetAlarmService to run again for the same show about a day later. A positive
 * offset means the alarm came before airing; a zero or negative offset means it came at or after
 * airing. Intents are handled one at a time on the IntentService worker thread.
 */
package com.zenlanex.mytvepisode.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenlanex.mytvepisode.MainActivity;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A service for handling alarm actions.
 */
public class AirDateIntentService extends IntentService {

    private static final String TAG = AirDateIntentService.class.getSimpleName();


    public AirDateIntentService() {
        // Name the worker thread
        super("AirDateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");

        //Get Extras from intent
        int showId = intent.getIntExtra(Constants.ARG_SHOW_ID, 0);
        int episodeId = intent.getIntExtra(Constants.ARG_EPISODE_ID, 0);

        String showName = intent.getStringExtra(Constants.ARG_SHOW_NAME);
        String showEpisodeString = intent.getStringExtra(Constants.ARG_SHOW_EPISODE);
        int additionalNotificationMinute = intent.getIntExtra(Constants.ARG_ADDITIONAL_NOTIFICATION_MINUTE, 0);

        String notificationMessage = "";

        // Integer division turns the offset into whole hours: 90 minutes gives hour 1 and the
        // hours text with 1, while 30 gives hour 0 and the minutes text with 30.
        if (additionalNotificationMinute > 0)  //pre notification
        {
            int hour = additionalNotificationMinute / 60;
            if (hour > 0) {
                notificationMessage = String.format(getResources().getString(R.string.airOnBeforeNotificationMessageInHours), showName, showEpisodeString, hour);
            } else {
                notificationMessage = String.format(getResources().getString(R.string.airOnBeforeNotificationMessageInMinutes), showName, showEpisodeString, additionalNotificationMinute);
            }
        } else //last notification
        {
            // The offset is turned back into a positive count: -120 uses the plural hours text
            // with 2, -60 the singular hour text, -30 the minutes text with 30, and 0 also reaches
            // the minutes text with 0.
            int hour = Math.abs(additionalNotificationMinute) / 60;
            if (hour > 0) {
                if (hour > 1) {
                    notificationMessage = String.format(getResources().getString(R.string.airOnAfterNotificationMessageInHours), showName, showEpisodeString, hour);
                } else {
                    notificationMessage = String.format(getResources().getString(R.string.airOnAfterNotificationMessageInHour), showName, showEpisodeString, hour);
                }

            } else {
                notificationMessage = String.format(getResources().getString(R.string.airOnAfterNotificationMessageInMinutes), showName, showEpisodeString, Math.abs(additionalNotificationMinute));
            }
        }


        // When the notification is tapped, MainActivity receives the show id, episode id and show
        // name as extras.
        Intent intentToMainActivity = new Intent(this, MainActivity.class);
        intentToMainActivity.putExtra(Constants.ARG_SHOW_ID, showId);
        intentToMainActivity.putExtra(Constants.ARG_EPISODE_ID, episodeId);
        intentToMainActivity.putExtra(Constants.ARG_SHOW_NAME, showName);

        showNotification(notificationMessage, episodeId, intentToMainActivity);

        // Rescheduling happens after the notification is posted, so each alarm that fires sets up
        // the next run for its show.
        setupNewAlarm(showId);
    }

    private void showNotification(String text, int notificationId, Intent intent) {
        Log.d(TAG, "showNotification");

        // The episode id is both the PendingIntent request code and the notification id, so each
        // episode gets its own notification and tap intent, and a repeat for the same episode
        // replaces the earlier one. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //get an instance of NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);

        String notificationTitle = this.getResources().getString(R.string.app_name);
        Notification notification = builder.setSmallIcon(R.mipmap.ic_notification).setTicker(notificationTitle)
                .setWhen(new Date().getTime()).setAutoCancel(true).setContentIntent(pendingIntent)
                .setContentText(text).setContentTitle(notificationTitle)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                //If style has not set, notification will display one line of text otherwise multi line.
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(notificationTitle))
                .build();

        //Get the notification manager
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        //Issue the notification
        manager.notify(notificationId, notification);

    }

    private void setupNewAlarm(int showId) {

        Log.d(TAG, "setupNewAlarm");

        int adjustedRadioButtonIndexPosition = SharedPrefsHelper.getInstance(this).getInt(Constants.KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX);
        // The offset is read fresh from preferences, so a change made since the alarm was set
        // applies to the next alarm; the index must be within the array.
        int additionalMinute = Constants.ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE[adjustedRadioButtonIndexPosition];

        //If value of additionalMinute is not zero, it means that alarm should be set for all new episodes.
        if (additionalMinute != 0) {
            Log.d(TAG, "setupNewAlarm");

            ArrayList<String> showIdList = new ArrayList<>();
            showIdList.add(String.valueOf(showId));

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(this, AirDateSetAlarmService.class);
            intent.putStringArrayListExtra(Constants.ARG_SHOW_ID_LIST, showIdList);

            // The show id is the request code, and the intent differs only in extras, so a later
            // alarm for the same show replaces this one instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getService(this, showId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Schedule the alarm!

            // Calculate next day total airing time in minute
            Calendar calendar = Calendar.getInstance(); //current time

            if (additionalMinute > 0) {
                Log.d(TAG, "additionalMinute > 0, so setup alarm after one day");
                // With a positive offset such as 60 minutes, the alarm fires 24*60 - 60 = 1380
                // minutes from now.
                calendar.add(Calendar.MINUTE, (24 * 60) - additionalMinute);
            } else {
                Log.d(TAG, "additionalMinute < 0, so setup alarm after one day");
                // A negative offset such as -30 is added to a full day, so the alarm fires 1410
                // minutes from now.
                additionalMinute += (24 * 60);
                calendar.add(Calendar.MINUTE, additionalMinute);
            }

            // AlarmManager.set may batch and defer delivery, so the service can run later than the
            // computed time; RTC_WAKEUP wakes the device when the alarm is delivered.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            Log.d(TAG, "additionalMinute is 0, so don't setup alarm");
        }
    }


}
