/*
 * Sets up process-wide services once when the app process starts: the ActiveAndroid database, the
 * Firebase client context, a default notification channel and the locale the rest of the app
 * reads. The locale is held statically and stays Locale.US unless multi-language support is
 * switched on, in which case it becomes the device locale. When the app terminates, the database
 * is compacted before the platform teardown runs.
 */
package com.zenlanex.mytvepisode.app;

import android.app.Application;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.activeandroid.ActiveAndroid;
import com.firebase.client.Firebase;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;

import java.util.Locale;

public class MyTvEpisodesApplication extends Application {

    /**
     * Read only through getLocale; it is replaced at most once, in onCreate.
     */
    private static Locale sLocale = Locale.US;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the singleton
        ActiveAndroid.initialize(this);
        //enable logging
        ActiveAndroid.setLoggingEnabled(true);
        Firebase.setAndroidContext(this);
        // Android 8 and later drop a notification whose channel does not exist.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                Constants.NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        //getting language
        if (Constants.IS_SUPPORTED_MULTI_LANGUAGE)
            sLocale = getResources().getConfiguration().locale;
    }

    @Override
    public void onTerminate() {
        //compact database before closing the application
        AppUtils.compactDB(this.getApplicationContext());
        // Compaction runs first so the database work finishes before the base class tears the
        // application down.
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns Locale.US if called before onCreate has run or when multi-language support is off.
     */
    public static Locale getLocale() {
        return sLocale;
    }
}
