/*
 * Holds shared settings: feature flags, intervals, shared-preference keys, Couchbase document ids,
 * argument keys and date patterns. Some values are coupled across classes. SYNC_SHOWS_INTERVAL_DAY
 * drives both BootReceiver's due-date arithmetic and the sync alarm's repeat interval.
 * LAST_SYNC_DATE_FORMAT is used both to write and to parse the stored sync time. The first three
 * flags are not final, so they can be changed at run time.
 */
package com.zenlanex.mytvepisode.util;

public class Constants {
    /**
     * When true, SyncShowsIntentService appends a success or failure line, stamped with
     * EPISODE_DATE_FORMAT_3, to Log_Sync.txt in the external storage root. It is separate from
     * that service's own isTest flag.
     */
    public static boolean IS_TEST = false;
    public static boolean SPECIAL_EPISODES_INCLUDED = true;
    public static boolean IS_SUPPORTED_MULTI_LANGUAGE = false;
    public static final int[] ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE = {0, -60, -15, -5, 120, 360, 720};
    public static final int NEXT_EPISODE_TRACKER_INTERVAL_DAY = 3;
    /**
     * Three days: BootReceiver adds this to the last sync time, and the sync alarm repeats every 3
     * × AlarmManager.INTERVAL_DAY.
     */
    public static final int SYNC_SHOWS_INTERVAL_DAY = 3;
    public static final int TIME_INTERVAL_TO_PRESS_AGAIN = 2000; // in milliseconds
    public static final int DEFAULT_INTERSTITIAL_AD_SHOW_COUNT = 5;

    public static final String MTE_SHARED_PREF_NAME = "MteSharedPrefName";
    /**
     * Shared-preference key for the last sync time. If the value is absent or empty, BootReceiver
     * schedules the default ten-minute start.
     */
    public static final String LAST_SYNC_DATE_STR = "lastSyncDateStr";

    public static final int MAX_SCALED_SHOW_WIDTH_ORIGINAL = 680;
    public static final int MAX_SCALED_SHOW_HEIGHT_ORIGINAL = 1000;
    public static final int MAX_SCALED_SHOW_WIDTH_MEDIUM = 210;
    public static final int MAX_SCALED_SHOW_HEIGHT_MEDIUM = 295;

     public static final float COEFFICIENT_RATING = 9;
    public static final float COEFFICIENT_WEIGHT = 1.1f;

    public static final float RADIUS_BLUR_SHOW_LIST = 25;
    public static final float RADIUS_BLUR_DETAIL = 25;
    public static final float RADIUS_BLUR_AUTOCOMPLETE = 20;
    public static final float RADIUS_BLUR_CALENDAR = 25;

    // fire-base
    public static final String FIREBASE_ROOT_URL = System.getProperty("mytvepisode.firebaseUrl", "https://sample-realtime-db.example/");
    /**
     * This is plain concatenation, so FIREBASE_ROOT_URL must end with a slash to yield the topten/
     * path under it.
     */
    public static final String FIREBASE_TOP_TEN_URL = FIREBASE_ROOT_URL + "topten/";

    // The channel that the air-date and next-episode notifications are posted to.
    public static final String NOTIFICATION_CHANNEL_ID = "episodes";

    public static final String CACHED_SHOWS_DOC_ID = "cachedShowsDocId";
    public static final String CACHED_EPISODES_DOC_ID = "cachedEpisodesDocId";
    public static final String WATCHED_SHOWS_DOC_ID = "watchedShowsDocId";
    public static final String INDETERMINATE_NEXT_EPISODES_DOC_ID = "indeterminateNextEpisodesDocId";
    public static final String CACHED_SHOWS_SPECIAL_EPISODES_DOC_ID = "cachedShowsSpecialEpisodesDocId";

    // Argument keys
    public static final String ARG_SHOW_ID = "argShowId";
    public static final String ARG_SHOW_EPISODE = "argShowEpisode";
    public static final String ARG_MONTH = "argMonth";
    public static final String ARG_YEAR = "argYear";
    public static final String ARG_FAV_MONTH_ITEM_LIST = "argFavMonthItemList";
    public static final String ARG_SHOW_ID_LIST = "argShowIdList";
    public static final String ARG_ADDITIONAL_NOTIFICATION_MINUTE = "argAdditionalNotificationMinute";
    public static final String ARG_LOCALE = "argLocale";
    public static final String ARG_SHOW_NAME = "argShowName";
    public static final String ARG_EPISODE_ID = "argEpisodeId";

    public static final String KEY_INTERSTITIAL_AD_SHOW_COUNT = "keyInterstitialAdShowCount";
    public static final String KEY_LAST_SHOWN_AD_DAY_STR = "keyLastShownAdDayStr";
    public static final String KEY_TIME_ZONE_CORRECTION = "keyTimeZoneCorrection";

    /**
     * A string set in shared preferences; BootReceiver copies it into a list to re-arm the
     * air-date alarms.
     */
    public static final String KEY_ADDED_SHOW = "keyAddedShow";
    public static final String KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX = "keyCheckedNotificationRadioButtonIndex";
    public static final String ARR_NEXT_EPISODE_TRACKER_NOTIFICATION_ID = "arrNextEpisodeTrackerNotificationId";

    public static final String LAST_NEXT_EPISODE_TRACKER_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Seconds are dropped: a sync at 10:15:42 is stored as 10:15, so the due time computed at boot
     * can be up to a minute early.
     */
    public static final String LAST_SYNC_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String LAST_NEXT_EPISODE_TRACKER_DATE_STR = "lastNextEpisodeTrackerDateStr";

    public static final String EPISODE_DATE_FORMAT_1 = "EEEE, yyyy MMM dd";
    public static final String EPISODE_DATE_FORMAT_2 = "EEEE, MMM dd";
    /**
     * Used for the timestamps in Log_Sync.txt.
     */
    public static final String EPISODE_DATE_FORMAT_3 = "dd MMMM yyyy - HH:mm";

    /**
     * The Z pattern parses an offset written as +0800, with no colon, which is the form
     * getFormattedAirStampStr produces.
     */
    public static final String AIR_STAMP_FORMAT_TZC = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String AIR_STAMP_FORMAT_NON_TZC = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static final String SPLASH_VIDEO_SHOWED = "splashVideoShowed";

    public static final String FAV_UPCOMING_SHOWS = "favUpcomingShows";
    public static final String FAV_PREV_SHOWS = "favPrevShows";
    public static final String SHOW_DETAIL_INFO = "showDetailInfo";
    public static final String SHOW_DETAIL_SEASONS = "showDetailSeasons";

    public static final String TYPE_SPECIAL_EPISODE = "typespecialepisode";
}
