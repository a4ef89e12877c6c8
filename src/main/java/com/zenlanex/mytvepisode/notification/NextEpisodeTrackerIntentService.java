/*
 * Checks the shows kept in the local store whose next episode is not yet known, and posts a
 * notification for each one that the API now reports with a next episode. onHandleIntent loads
 * those shows, enqueues one show request per entry and blocks on a latch until every reply or
 * failure has counted down. All callbacks share the success and failure counters. The callback in
 * which CommonUtils.isServiceResponsesCompleted reports completion calls showNotifications, which
 * also drops the notified shows from the store, and records the run date in shared preferences.
 */
package com.zenlanex.mytvepisode.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.MainActivity;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NextEpisodeTrackerIntentService extends IntentService {

    private static final String TAG = NextEpisodeTrackerIntentService.class.getSimpleName();

    /**
     * These counters are shared by all callbacks of one run and reset at the start of each run.
     * They are atomic because replies may arrive on other threads.
     */
    AtomicInteger nSuccess;
    AtomicInteger nFailure;

    public NextEpisodeTrackerIntentService() {
        super("NextEpisodeTrackerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Show> indeterminateShowList = CouchBaseLiteHelper.getIndeterminateShows(NextEpisodeTrackerIntentService.this);

        Api service = RestClient.get().create(Api.class);

        // An empty list gives a latch of zero, so await returns at once with no requests, no
        // notifications and no stored date.
        final int totalResponse = indeterminateShowList.size();
        nSuccess = new AtomicInteger(0);
        nFailure = new AtomicInteger(0);

        // Collects only the shows that now have a next episode, and is what showNotifications
        // receives once all replies are in.
        final List<Show> notifiedShowList = new ArrayList<>();
        // The service stops once this method returns, so it waits below for every reply.
        final CountDownLatch answered = new CountDownLatch(totalResponse);
        for (int i = 0; i < indeterminateShowList.size(); i++) {
            Call<Show> callEmbeddedShow = service.getEmbeddedShowById(indeterminateShowList.get(i).id);
            callEmbeddedShow.enqueue(new Callback<Show>() {
                @Override
                public void onResponse(Call<Show> call, Response<Show> response) {
                    // Retrofit calls onResponse for HTTP error codes too, so any server reply
                    // counts as a success here even when the body is null.
                    nSuccess.incrementAndGet();

                    Show show = response.body();
                    // A show is notified only if the reply has a positive id and an embedded next
                    // episode. Otherwise it stays in the store and is checked again on the next
                    // run.
                    if (show != null && show.id > 0 && show.embeddedEpisode != null && show.embeddedEpisode.nextEpisode != null) {
                        notifiedShowList.add(show);
                    }

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                        showNotifications(notifiedShowList);
                        putLastTrackerDateStrToSharedPrefs();

                        if (Constants.IS_TEST) {
                            CommonUtils.appendFile(new File(Environment.getExternalStorageDirectory(), "Log_next_episode.txt"),
                                    new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_3).format(Calendar.getInstance().getTime()) + " - Success : " + nSuccess + " - Failure : " + nFailure + "\n");
                        }
                    }
                    // The countdown comes after the completion work, so await cannot let the
                    // service finish before the notifications are posted.
                    answered.countDown();
                }

                @Override
                public void onFailure(Call<Show> call, Throwable t) {
                    nFailure.incrementAndGet();

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                        showNotifications(notifiedShowList);

                        // When the last reply is a failure, the date is stored only if at least
                        // one request got a reply, so a run in which every call failed keeps the
                        // previous date.
                        if (nSuccess.get() > 0) {
                            putLastTrackerDateStrToSharedPrefs();

                            if (Constants.IS_TEST) {
                                CommonUtils.appendFile(new File(Environment.getExternalStorageDirectory(), "Log_next_episode.txt"),
                                        new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_3).format(Calendar.getInstance().getTime()) + " - Success : " + nSuccess + " - Failure : " + nFailure + "\n");
                            }
                        }
                    }
                    answered.countDown();
                }
            });
        }
        try {
            answered.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The method then returns
            // without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds one MainActivity intent that carries all notified show ids as an int array, removes
     * those shows from the store, then posts one notification per show.
     */
    private void showNotifications(List<Show> showList) {
        Log.d(TAG, "showNotification");
        Intent intent = new Intent(NextEpisodeTrackerIntentService.this, MainActivity.class);

        Integer[] arrNotifiedShowId = new Integer[showList.size()];
        for (int i = 0 ; i < showList.size(); i++) {
            arrNotifiedShowId[i] = showList.get(i).id;
        }
        // ArrayUtils.toPrimitive turns the boxed ids into the int[] extra. Every notification
        // shares this intent, so each one opens MainActivity with the full id list.
        intent.putExtra(Constants.ARR_NEXT_EPISODE_TRACKER_NOTIFICATION_ID, org.apache.commons.lang3.ArrayUtils.toPrimitive(arrNotifiedShowId));

        CouchBaseLiteHelper.removeIndeterminateShowsFromCache(NextEpisodeTrackerIntentService.this, Arrays.asList(arrNotifiedShowId));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String messageFormat = getResources().getString(R.string.messageNewSeasonSchedule);
        for (int i = 0; i < arrNotifiedShowId.length; i++) {
            // Using the show id as the request code gives each notification its own PendingIntent.
            // Its use as the notification id below makes a later notice for the same show replace
            // the earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(NextEpisodeTrackerIntentService.this, arrNotifiedShowId[i], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(NextEpisodeTrackerIntentService.this, Constants.NOTIFICATION_CHANNEL_ID);

            String contextTitle = getResources().getString(R.string.app_name);
            // messageNewSeasonSchedule gets the show name as its only format argument.
            String messageStr = String.format(messageFormat, showList.get(i).name);
            Notification notification = builder
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setTicker(contextTitle)
                    .setWhen((new Date()).getTime())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(messageStr)
                    .setContentTitle(contextTitle)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageStr).setBigContentTitle(contextTitle))
                    .build();

            notificationManager.notify(arrNotifiedShowId[i], notification);
        }
    }

    private void putLastTrackerDateStrToSharedPrefs() {
        Date lastTrackerDate = new Date();
        // Stamps the current device time with the pattern from Constants, in the default locale
        // and time zone.
        String lastTrackerDateStr = new SimpleDateFormat(Constants.LAST_NEXT_EPISODE_TRACKER_DATE_FORMAT).format(lastTrackerDate);

        SharedPrefsHelper.getInstance(this).putString(Constants.LAST_NEXT_EPISODE_TRACKER_DATE_STR, lastTrackerDateStr);
    }
}
