/*
 * Restores scheduled work after the device restarts, since alarms do not survive a reboot. On the
 * boot broadcast it first schedules the periodic show sync, timed from the last sync time that
 * SyncShowsIntentService stored in shared preferences. It then hands the entries saved under
 * KEY_ADDED_SHOW to AirDateAlarmReceiver so their air-date alarms are set again.
 */
package com.zenlanex.mytvepisode.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "onReceive");
            // Set the alarm here.

            /* Check sync time, if it's passed set up immediately else set up waiting time */
            checkLastSyncAndSetupNewAlarm(context);

            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
            Set<String> addedShowStrSet = sharedPrefsHelper.getStringSet(Constants.KEY_ADDED_SHOW);
            AirDateAlarmReceiver.setAlarm(context, new ArrayList<>(addedShowStrSet));
        }
    }

    /**
     * The sync is due at the last sync time plus SYNC_SHOWS_INTERVAL_DAY days. For example, with a
     * three-day interval and a last sync one day ago, millisPastNextSync is about -172,800,000, so
     * the first firing is set about two days out. A sync four days ago gives a positive value and
     * the default ten-minute start. With no stored time, the default start is used too.
     */
    private void checkLastSyncAndSetupNewAlarm(Context context) {
        String lastSyncDateStr = SharedPrefsHelper.getInstance(context).getString(Constants.LAST_SYNC_DATE_STR);
        if (lastSyncDateStr == null || lastSyncDateStr.isEmpty()) {
            SyncShowsAlarmReceiver.setAlarm(context);
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.LAST_SYNC_DATE_FORMAT);
        try {
            Date now = new Date();
            Date lastSyncDate = formatter.parse(lastSyncDateStr);

            Date nextSyncDate = DateUtils.addDays(lastSyncDate, Constants.SYNC_SHOWS_INTERVAL_DAY);
            long millisPastNextSync = now.getTime() - nextSyncDate.getTime();

            if (millisPastNextSync > 0) { // Next sync command should be executed immediately
                SyncShowsAlarmReceiver.setAlarm(context);
            } else { // Set alarm to act later
                SyncShowsAlarmReceiver.setAlarm(context, -millisPastNextSync);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
