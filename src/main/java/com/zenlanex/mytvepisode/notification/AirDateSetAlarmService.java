/*
 * Schedules one exact wake-up alarm per given show, timed to that show's next episode air time
 * shifted by the user's chosen notification offset. onHandleIntent reads the preferences, picks
 * the air-stamp parser and the offset, then enqueues one asynchronous show request per id. Each
 * reply is parsed into a time, turned into alarm extras and handed to AlarmManager, with
 * AirDateAlarmReceiver as the target. When special episodes are enabled, checkSpecialEpisodes asks
 * for the show's episode list and schedules a second, separate alarm the same way. The callbacks
 * read alarmManager and airStampFormat, which onHandleIntent assigns before any request is
 * enqueued.
 */
package com.zenlanex.mytvepisode.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AirDateSetAlarmService extends IntentService {

    private static final String TAG = AirDateSetAlarmService.class.getSimpleName();

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Chosen once per run in onHandleIntent and read later by every callback, including
     * checkSpecialEpisodes, so it must be assigned before the first request is enqueued.
     */
    private SimpleDateFormat airStampFormat;

    public AirDateSetAlarmService() {
        super("AirDateSetAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Time-zone correction counts as on when the preference was never stored, which selects
        // the TZC air-stamp pattern.
        boolean isTimeZoneCorrection = SharedPrefsHelper.getInstance(this).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true);
        if (isTimeZoneCorrection)
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        else
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());

        ArrayList<String> showIdList = intent.getStringArrayListExtra(Constants.ARG_SHOW_ID_LIST);
        // The saved radio-button index picks an entry of ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE.
        // The offset is fixed here for the whole run and passed into every callback, so all alarms
        // of one run use the same shift. An index outside the array throws before any request is
        // made.
        final int additionalNotificationMinute = Constants.ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE[SharedPrefsHelper.getInstance(this).getInt(Constants.KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX)];

        Api service = RestClient.get().create(Api.class);
        // The loop only enqueues requests, so alarms are set later as replies arrive, in no fixed
        // order. An id that is not a decimal integer makes parseInt throw and ends the loop.
        for (String showId : showIdList) {
            Call<Show> callEmbeddedShow = service.getEmbeddedShowById(Integer.parseInt(showId));
            callEmbeddedShow.enqueue(new Callback<Show>() {

                @Override
                public void onResponse(Call<Show> call, Response<Show> response) {
                    Show show = response.body();
                    // An empty body or a non-positive id means there is no usable show, so neither
                    // a regular alarm nor a special-episode alarm is set.
                    if (show != null && show.id > 0) {
                        final FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show);

                        if (favUpcomingShow.getNextEpisode() != null) {
                            String airTimeStr = favUpcomingShow.getNextEpisode().airStamp;
                            try {
                                // AppUtils first reshapes the air stamp to fit the selected
                                // pattern. A null stamp or a parse failure lands in the catch
                                // below and skips only this show's regular alarm.
                                Date date = airStampFormat.parse(AppUtils.getFormattedAirStampStr(airTimeStr));
                                Calendar calendarAirTime = Calendar.getInstance();
                                calendarAirTime.setTime(date);

                                // Worked example: an episode parsed as 21:00 with an offset of -30
                                // gets an alarm at 20:30, while a positive offset would put the
                                // alarm after the air time.
                                calendarAirTime.add(Calendar.MINUTE, additionalNotificationMinute);

                                Calendar now = Calendar.getInstance();

                                // An alarm whose shifted time has already passed is skipped, so a
                                // show airing in ten minutes with a -30 offset gets none.
                                if (now.getTimeInMillis() < calendarAirTime.getTimeInMillis()) {
                                    // The show id is the request code, so each show keeps its own alarm
                                    Intent notificationIntent = new Intent(AirDateSetAlarmService.this, AirDateAlarmReceiver.class);
                                    Bundle bundleData = new Bundle();
                                    bundleData.putInt(Constants.ARG_SHOW_ID, favUpcomingShow.getId());
                                    bundleData.putInt(Constants.ARG_EPISODE_ID, favUpcomingShow.getNextEpisode().id);
                                    bundleData.putString(Constants.ARG_SHOW_NAME, favUpcomingShow.getShowName());

                                    // Season and episode number are formatted by AppUtils and
                                    // joined through the seasonAndNumberFormat resource into the
                                    // label that the receiver gets.
                                    String season = AppUtils.getFormattedSeason(favUpcomingShow.getNextEpisode().season);
                                    String episodeNumber = AppUtils.getFormattedEpisodeNumber(favUpcomingShow.getNextEpisode().number);
                                    String showEpisode = String.format(getResources().getString(R.string.seasonAndNumberFormat), season, episodeNumber);
                                    bundleData.putString(Constants.ARG_SHOW_EPISODE, showEpisode);

                                    bundleData.putInt(Constants.ARG_ADDITIONAL_NOTIFICATION_MINUTE, additionalNotificationMinute);

                                    notificationIntent.putExtras(bundleData);

                                    // FLAG_UPDATE_CURRENT lets a rerun for the same show reuse the
                                    // existing PendingIntent with fresh extras, and AlarmManager
                                    // then replaces the earlier alarm that used it instead of
                                    // adding a second one.
                                    pendingIntent = PendingIntent.getBroadcast(AirDateSetAlarmService.this, favUpcomingShow.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                    // RTC_WAKEUP matches the wall-clock time computed above and
                                    // wakes the device, and setExact fires at that millisecond
                                    // rather than in a batched window.
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarAirTime.getTimeInMillis(), pendingIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // This runs even when the regular next episode was missing or could not be
                        // parsed, because it sits outside that check.
                        if (Constants.SPECIAL_EPISODES_INCLUDED) {
                            checkSpecialEpisodes(show, additionalNotificationMinute);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Show> call, Throwable t) {
                    Log.e(TAG, t.toString());
                }
            });
        }
    }

    /**
     * Fetches the show's episode list, lets AppUtils.getShowWithEmbeddedEpisode pick a next
     * episode from it with the same air-stamp parser, and schedules an alarm for that episode
     * under the same offset and past-time rules as the regular path.
     */
    private void checkSpecialEpisodes(final Show show, final int additionalNotificationMinute) {
        Api service = RestClient.get().create(Api.class);
        Call<List<Episode>> callSpecialEpisodes = service.getEpisodesByShowId(show.id, show.id);
        callSpecialEpisodes.enqueue(new Callback<List<Episode>>() {
            @Override
            public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
                Show show_ = AppUtils.getShowWithEmbeddedEpisode(show, response.body(), airStampFormat);
                // If the helper yields no next episode, no special alarm is scheduled.
                if (show_.embeddedEpisode != null && show_.embeddedEpisode.nextEpisode != null) {
                    final FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show_);

                    if (favUpcomingShow.getNextEpisode() != null) {
                        String airTimeStr = favUpcomingShow.getNextEpisode().airStamp;
                        try {
                            Date date = airStampFormat.parse(AppUtils.getFormattedAirStampStr(airTimeStr));
                            Calendar calendarAirTime = Calendar.getInstance();
                            calendarAirTime.setTime(date);
                            calendarAirTime.add(Calendar.MINUTE, additionalNotificationMinute);

                            Calendar now = Calendar.getInstance();

                            if (now.getTimeInMillis() < calendarAirTime.getTimeInMillis()) {
                                // The show id is the request code, so each show keeps its own alarm
                                Intent intent = new Intent(AirDateSetAlarmService.this, AirDateAlarmReceiver.class);
                                Bundle bundleData = new Bundle();
                                bundleData.putInt(Constants.ARG_SHOW_ID, favUpcomingShow.getId());
                                bundleData.putInt(Constants.ARG_EPISODE_ID, favUpcomingShow.getNextEpisode().id);
                                bundleData.putString(Constants.ARG_SHOW_NAME, favUpcomingShow.getShowName());

                                String season = AppUtils.getFormattedSeason(favUpcomingShow.getNextEpisode().season);
                                String episodeNumber = AppUtils.getFormattedEpisodeNumber(favUpcomingShow.getNextEpisode().number);
                                String showEpisode = String.format(getResources().getString(R.string.seasonAndNumberFormat), season, episodeNumber);
                                bundleData.putString(Constants.ARG_SHOW_EPISODE, showEpisode);

                                bundleData.putInt(Constants.ARG_ADDITIONAL_NOTIFICATION_MINUTE, additionalNotificationMinute);

                                intent.putExtras(bundleData);
                                // Setting a type makes this intent differ from the regular one
                                // under Intent.filterEquals. Although both use the show id as the
                                // request code, this alarm therefore gets its own PendingIntent
                                // and does not replace the regular episode alarm. The type also
                                // lets the receiver tell the two kinds apart.
                                intent.setType(Constants.TYPE_SPECIAL_EPISODE);

                                pendingIntent = PendingIntent.getBroadcast(AirDateSetAlarmService.this, favUpcomingShow.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarAirTime.getTimeInMillis(), pendingIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Episode>> call, Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }
}
