/*
 * Robolectric tests that run MainActivity against JSON built with ApiData. They check the settings
 * screen, air-date alarms and notifications, the next-episode tracker, boot handling, back
 * navigation and ad counting. Each test starts from reset app singletons and an empty data file.
 * Activities are opened through open so that tearDown can take them down. Services the app starts
 * do not run on their own: a test waits for the start intent with started, then runs the service
 * on the test thread. tearDown restores the default time zone, which one test changes.
 */
package com.zenlanex.mytvepisode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.otto.Subscribe;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.TimeZoneCorrectionChangeEvent;
import com.zenlanex.mytvepisode.fragment.EpisodeDetailFragment;
import com.zenlanex.mytvepisode.fragment.SettingsFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailFragment;
import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.notification.AirDateIntentService;
import com.zenlanex.mytvepisode.notification.AirDateSetAlarmService;
import com.zenlanex.mytvepisode.notification.NextEpisodeTrackerAlarmReceiver;
import com.zenlanex.mytvepisode.notification.NextEpisodeTrackerIntentService;
import com.zenlanex.mytvepisode.sync.SyncShowsAlarmReceiver;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Jobs 12-16 and 18: settings, air-date notifications, next-episode tracker, boot, back navigation and ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmsAndBackTest {
    /**
     * Preference key for the index of the checked notification-period button. The tests use 1 (an
     * hour before airing), 2 (15 minutes before) and 4 (2 hours after), and clicking the first
     * button removes the air-date alarms.
     */
    private static final String PERIOD = "keyCheckedNotificationRadioButtonIndex";
    /**
     * Values in milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Every controller a test opens is kept here so tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before an empty document is served, so no shows from an earlier
        // test reach the app.
        StartTest.resetAppSingletons();
        new ApiData().serve();
    }

    @After
    public void tearDown() {
        TestServers.settleNetwork();
        // Activities are taken down in the order they were opened, after the network has settled.
        opened.forEach(c -> c.pause().stop().destroy());
        TimeZone.setDefault(zone);
    }

    private SharedPrefsHelper prefs() {
        return SharedPrefsHelper.getInstance(app);
    }

    private MainActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. Idling then runs the posted
        // main-thread work, including Retrofit callbacks, which RestClient delivers on the main
        // looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static long airMillis(ObjectNode episode) {
        // The airstamp carries its offset, so this gives the absolute instant that alarm trigger
        // times are compared with.
        return OffsetDateTime.parse(episode.get("airstamp").asText()).toInstant().toEpochMilli();
    }

    private static Intent saved(PendingIntent pendingIntent) {
        // The Intent the PendingIntent was created with, so its component, type and extras can be
        // checked.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** Alarms whose PendingIntent targets the given receiver or service, earliest first. */
    private List<ScheduledAlarm> alarmsFor(Class<?> target) {
        // Alarms are matched by the class name in their intent's component and sorted by trigger
        // time, so index 0 is the earliest.
        return alarms.getScheduledAlarms().stream()
                .filter(a -> target.getName().equals(saved(a.operation).getComponent().getClassName()))
                .sorted(Comparator.comparingLong(a -> a.triggerAtTime)).collect(Collectors.toList());
    }

    /** Waits until the app starts the service and returns the intent that started it. */
    private Intent started(Class<? extends IntentService> service) {
        // A one-element array lets the lambda store what it finds.
        Intent[] found = new Intent[1];
        TestServers.idleUntil(() -> {
            // Drains the queue of started services until a matching one is taken. Intents for
            // other services are taken off the queue and dropped, so a later call will not see
            // them.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                found[0] = service.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the app starts the service, then runs it (Robolectric runs onHandleIntent on this thread). */
    private void runService(Class<? extends IntentService> service) {
        // startCommand(0, 1) hands the found intent to the service, which runs it before this call
        // returns.
        Robolectric.buildIntentService(service, started(service)).create().startCommand(0, 1);
    }

    /** The notification's channel, which Android 8 and later need to show it. */
    private NotificationChannel channel(Notification notification) {
        // Looks the channel up by the id the notification names. The result is null when no
        // channel with that id was created.
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId());
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void assertNear(long expected, long actual, long tolerance) {
        // The failure message shows both times as dates, which is easier to read than a difference
        // in milliseconds.
        assertTrue("expected " + new Date(expected) + " got " + new Date(actual), Math.abs(expected - actual) <= tolerance);
    }

    private Set<Integer> indeterminateIds() {
        // Collected into a set, so order and duplicates do not affect the comparisons.
        return CouchBaseLiteHelper.getIndeterminateShows(app).stream().map(s -> s.id).collect(Collectors.toSet());
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the broadcast's receivers before the test reads the alarms.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsSavePeriodAndZoneSwitchUpdatingAlarmsMailSupportAndVersion() throws Exception {
        // Tokyo is nine hours ahead of UTC and has no daylight saving. Reading a UTC airstamp's
        // wall-clock time there therefore moves the instant by a fixed nine hours.
        StartTest.setDefaultZone(TimeZone.getTimeZone("Asia/Tokyo"));
        ApiData api = new ApiData();
        api.show(1, "Alpha", "Running", 8, 90);
        // 3 * 24 * 60 = 4320 minutes, so the episode airs three days from now.
        ObjectNode episode = api.episode(1, 101, 1, 1, 3 * 24 * 60);
        api.serve();
        // Marks show 1 as a favourite before the activity starts.
        prefs().putStringSet("keyAddedShow", new HashSet<>(List.of("1")));
        MainActivity activity = open(new Intent(app, MainActivity.class));
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        Fragment settings = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
        View root = settings.getView();
        assertEquals("1.1.4", ((TextView) root.findViewById(R.id.versionNameTextView)).getText().toString());

        root.findViewById(R.id.linNotification).performClick();
        RadioGroup periods = root.findViewById(R.id.radioGroupNotificationPeriod);
        // The second button is index 1, an hour before airing, and it is saved at once.
        periods.getChildAt(1).performClick();
        assertEquals(1, prefs().getInt(PERIOD));
        assertEquals("1 hour before airing", ((TextView) root.findViewById(R.id.checkedNotificationTimeTextView)).getText().toString());
        runService(AirDateSetAlarmService.class);
        TestServers.idleUntil(() -> alarmsFor(AirDateAlarmReceiver.class).size() == 1);
        // For show 1, the only alarm fires exactly one hour before the airstamp.
        assertEquals(airMillis(episode) - HOUR, alarmsFor(AirDateAlarmReceiver.class).get(0).triggerAtTime);

        // Switch off: the airstamp's wall-clock time is read in the device zone.
        List<Boolean> posted = new ArrayList<>();
        // An anonymous Otto subscriber records every TimeZoneCorrectionChangeEvent posted while it
        // is registered.
        Object subscriber = new Object() {
            @Subscribe
            public void on(TimeZoneCorrectionChangeEvent event) {
                posted.add(event.isTimeZoneCorrection());
            }
        };
        BusProvider.getInstance().register(subscriber);
        root.findViewById(R.id.switchTimeZoneCorrection).performClick();
        // Unregistering right after the click means only the click's own event is recorded.
        BusProvider.getInstance().unregister(subscriber);
        // Exactly one event is expected, and it carries false.
        assertEquals(List.of(false), posted);
        assertEquals(false, prefs().getBoolean("keyTimeZoneCorrection", true));
        runService(AirDateSetAlarmService.class);
        // Takes the airstamp's UTC wall-clock time and reads it in Tokyo, so an airstamp of
        // 12:00+00:00 becomes 12:00 Tokyo, which is 03:00 UTC.
        long local = OffsetDateTime.parse(episode.get("airstamp").asText()).toLocalDateTime()
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        TestServers.idleUntil(() -> alarmsFor(AirDateAlarmReceiver.class).stream().anyMatch(a -> a.triggerAtTime == local - HOUR));
        // The shifted alarm replaces the earlier one rather than being added beside it.
        assertEquals(1, alarmsFor(AirDateAlarmReceiver.class).size());

        periods.getChildAt(0).performClick();
        assertEquals(0, prefs().getInt(PERIOD));
        TestServers.idleUntil(() -> alarmsFor(AirDateAlarmReceiver.class).isEmpty());

        root.findViewById(R.id.supportButton).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mytvepisodes.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version : 1.1.4"));
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // second click takes the no-mail-app path.
        shadowOf(app).checkActivities(true);
        root.findViewById(R.id.supportButton).performClick();
        assertEquals("No mail app found on this device", ShadowToast.getTextOfLatestToast());

        // The picker still open, the view is made again as a pager does for a page off screen.
        activity.getSupportFragmentManager().beginTransaction().detach(settings).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(settings).commitNow();
        settings.getView().findViewById(R.id.linNotification).performClick();
        assertNotNull(settings.getView().findViewById(R.id.radioGroupNotificationPeriod));
    }

    @Test
    public void addedFavouriteGetsAirDateAlarmsWhoseBroadcastNotifiesOpensShowAndSetsNextCheck() throws Exception {
        ApiData api = new ApiData();
        api.show(1, "Alpha", "Running", 8, 90);
        // This episode aired two days ago and gets no alarm. The next one airs in two days, and a
        // special (null number) in three.
        api.episode(1, 101, 1, 1, -2 * 24 * 60);
        long next = airMillis(api.episode(1, 102, 1, 2, 2 * 24 * 60));
        long special = airMillis(api.episode(1, 150, 1, null, 3 * 24 * 60));
        api.serve();
        // Index 1 means notifying one hour before airing.
        prefs().putInt(PERIOD, 1);
        open(new Intent(app, MainActivity.class));

        // Posts on the bus the same event the app uses when a show is picked as a favourite.
        BusProvider.getInstance().post(new AddFavoriteShowEvent(1));
        runService(AirDateSetAlarmService.class);
        // Two alarms are expected, one for each upcoming episode. The aired one is skipped.
        TestServers.idleUntil(() -> alarmsFor(AirDateAlarmReceiver.class).size() == 2);
        List<ScheduledAlarm> set = alarmsFor(AirDateAlarmReceiver.class);
        assertEquals(next - HOUR, set.get(0).triggerAtTime);
        // A regular episode's intent has no type, while the special's is marked by its type; both
        // carry the episode id.
        assertNull(saved(set.get(0).operation).getType());
        assertEquals(102, saved(set.get(0).operation).getIntExtra("argEpisodeId", 0));
        assertEquals(special - HOUR, set.get(1).triggerAtTime);
        assertEquals("typespecialepisode", saved(set.get(1).operation).getType());
        assertEquals(150, saved(set.get(1).operation).getIntExtra("argEpisodeId", 0));
        // Both alarms are set as exact, so they have no delivery window.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, set.get(0).getWindowLengthMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, set.get(1).getWindowLengthMs());

        // Fires the earliest alarm, for episode 102. Idling lets the receiver run and start
        // AirDateIntentService.
        alarms.fireAlarm(set.get(0));
        shadowOf(getMainLooper()).idle();
        runService(AirDateIntentService.class);
        TestServers.idleUntil(() -> notifications.size() == 1);
        // Taken after the notification is out, as the base for the next-check time.
        long handled = System.currentTimeMillis();
        // The notification is posted under the episode id.
        Notification notification = notifications.getNotification(102);
        // "S01E02" comes from season 1, number 2, and "1 hour" from the chosen period.
        assertEquals("Alpha S01E02 airs in 1 hour", text(notification));
        assertNotNull(channel(notification));
        Intent tap = saved(notification.contentIntent);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("argShowId", 0));
        assertEquals(102, tap.getIntExtra("argEpisodeId", 0));
        // Next check: one day less the hour of the offset.
        List<ScheduledAlarm> nextCheck = alarmsFor(AirDateSetAlarmService.class);
        assertEquals(1, nextCheck.size());
        // With a one-hour offset, the next check is due 24 - 1 = 23 hours after handling, within a
        // minute.
        assertNear(handled + 23 * HOUR, nextCheck.get(0).triggerAtTime, MINUTE);
        // The next check carries the favourite show ids as a string list.
        assertEquals(List.of("1"), saved(nextCheck.get(0).operation).getStringArrayListExtra("argShowIdList"));

        // Opening the notification's intent shows the show's detail page for show 1.
        MainActivity fromNotification = open(tap);
        Fragment shown = fromNotification.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        assertTrue(shown instanceof ShowDetailFragment);
        assertEquals(1, shown.getArguments().getInt("argShowId"));
    }

    @Test
    public void airDateNotificationTextFitsTheOffsetAndNextCheckIsADayLessTheOffset() throws Exception {
        prefs().putInt(PERIOD, 4); // 2 hours after airing
        int[] offsets = {120, 30, -120, -15};
        String[] texts = {"Alpha S01E02 aired 2 hours ago", "Alpha S01E02 aired 30 minutes ago",
                "Alpha S01E02 airs in 2 hours", "Alpha S01E02 airs in 15 minutes"};
        for (int i = 0; i < offsets.length; i++) {
            app.sendBroadcast(new Intent(app, AirDateAlarmReceiver.class).putExtra("argShowId", 1)
                    .putExtra("argEpisodeId", 200 + i).putExtra("argShowName", "Alpha")
                    .putExtra("argShowEpisode", "S01E02").putExtra("argAdditionalNotificationMinute", offsets[i]));
            runService(AirDateIntentService.class);
            int id = 200 + i;
            TestServers.idleUntil(() -> notifications.getNotification(id) != null);
            assertEquals(texts[i], text(notifications.getNotification(id)));
        }
        assertNear(System.currentTimeMillis() + DAY - 2 * HOUR, alarmsFor(AirDateSetAlarmService.class).get(0).triggerAtTime, MINUTE);
    }

    @Test
    public void trackerNotifiesShowsThatGotANextEpisodeAndOpeningMainCancelsThem() throws Exception {
        ApiData api = new ApiData();
        api.show(1, "Alpha", "Running", 8, 90);
        // Both shows' only episodes aired a week ago, so the wait continues until both are
        // reported indeterminate.
        api.episode(1, 101, 1, 1, -7 * 24 * 60);
        api.show(2, "Beta", "Running", 7, 80);
        api.episode(2, 201, 1, 1, -7 * 24 * 60);
        api.serve();
        prefs().putStringSet("keyAddedShow", new HashSet<>(List.of("1", "2")));
        open(new Intent(app, MainActivity.class));
        TestServers.idleUntil(() -> indeterminateIds().equals(Set.of(1, 2)));

        // Only show 1 gains a future episode. Serving again writes the whole tree, including this
        // episode.
        api.episode(1, 102, 2, 1, 5 * 24 * 60);
        api.serve();
        // Fires the tracker alarm the app set when it opened.
        alarms.fireAlarm(alarmsFor(NextEpisodeTrackerAlarmReceiver.class).get(0));
        shadowOf(getMainLooper()).idle();
        Intent intent = started(NextEpisodeTrackerIntentService.class);
        // The service is only created here; onHandleIntent is called by hand on the worker below.
        NextEpisodeTrackerIntentService tracker = Robolectric.buildIntentService(NextEpisodeTrackerIntentService.class, intent).create().get();
        // As on a device, onHandleIntent runs on the service's worker, and the service stops once it
        // returns: not before the replies are in and the notification is out.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(tracker, "onHandleIntent", ClassParameter.from(Intent.class, intent)));
        worker.start();
        // After 500 ms the worker must still be running, which shows onHandleIntent waits for the
        // replies.
        worker.join(500);
        assertTrue("returned before the replies came in", worker.isAlive());
        TestServers.idleUntil(() -> !worker.isAlive());
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(1);
        assertEquals("Alpha has a new episode scheduled", text(notification));
        assertNotNull(channel(notification));
        // Show 1 is no longer indeterminate; show 2 still is.
        assertEquals(Set.of(2), indeterminateIds());
        String trackerDate = prefs().getString("lastNextEpisodeTrackerDateStr");
        // The stored run time uses "yyyy-MM-dd HH:mm" and must be within two minutes of now.
        assertNear(System.currentTimeMillis(), new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(trackerDate).getTime(), 2 * MINUTE);

        open(saved(notification.contentIntent));
        // Opening MainActivity from the notification cancels every posted notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootReschedulesOverdueSyncAtOnceAndAirDateAlarms() throws Exception {
        ApiData api = new ApiData();
        api.show(1, "Alpha", "Running", 8, 90);
        long next = airMillis(api.episode(1, 102, 1, 2, 2 * 24 * 60));
        api.serve();
        // The last sync was five days ago, which is past the three-day interval asserted below, so
        // a sync is overdue.
        prefs().putString("lastSyncDateStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 5 * DAY)));
        prefs().putStringSet("keyAddedShow", new HashSet<>(List.of("1")));
        prefs().putInt(PERIOD, 2); // 15 minutes before airing

        boot();
        ScheduledAlarm sync = alarmsFor(SyncShowsAlarmReceiver.class).get(0);
        // An overdue sync is scheduled ten minutes from now and then repeats every three days.
        assertNear(System.currentTimeMillis() + 10 * MINUTE, sync.triggerAtTime, MINUTE);
        assertEquals(3 * DAY, sync.interval);
        runService(AirDateSetAlarmService.class);
        TestServers.idleUntil(() -> alarmsFor(AirDateAlarmReceiver.class).size() == 1);
        // The alarm is set 15 minutes before airing, following the period chosen with index 2.
        assertEquals(next - 15 * MINUTE, alarmsFor(AirDateAlarmReceiver.class).get(0).triggerAtTime);
    }

    @Test
    public void bootSyncIsDueThreeDaysAfterTheLastSyncNowWhenNeverSyncedAndNotSetOnABadDate() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // An unparseable date means no sync alarm is set at all.
        prefs().putString("lastSyncDateStr", "yesterday");
        boot();
        assertTrue(alarmsFor(SyncShowsAlarmReceiver.class).isEmpty());
        // Notifications off: no air-date alarm service is started.
        assertNull(shadowOf(app).getNextStartedService());

        // A round trip through the format drops the seconds, so the expected time matches the one
        // the app parses back; the sync is due three days later, within a second.
        long lastSync = format.parse(format.format(new Date(System.currentTimeMillis() - DAY))).getTime();
        prefs().putString("lastSyncDateStr", format.format(new Date(lastSync)));
        boot();
        assertNear(org.apache.commons.lang3.time.DateUtils.addDays(new Date(lastSync), 3).getTime(), alarmsFor(SyncShowsAlarmReceiver.class).get(0).triggerAtTime, 1000);

        // An empty string counts as never synced, so the sync is due ten minutes from now.
        prefs().putString("lastSyncDateStr", "");
        boot();
        assertNear(System.currentTimeMillis() + 10 * MINUTE, alarmsFor(SyncShowsAlarmReceiver.class).get(0).triggerAtTime, MINUTE);
    }

    /**
     * The number of counted exits toward an interstitial ad, and the day an ad was last shown.
     */
    private static final String AD_COUNT = "keyInterstitialAdShowCount", AD_DAY = "keyLastShownAdDayStr";

    /**
     * Pushes a detail page, presses back, and checks that the content container is empty again.
     */
    private void openAndLeave(MainActivity activity, BaseFragment detail) {
        activity.replaceFragment(detail, true);
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent));
    }

    private static void assertExitToasts(int count) {
        // Counts every toast shown in the test, so the expected count includes earlier presses.
        assertEquals(count, ShadowToast.shownToastCount());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesSearchPopsDetailsCountingTowardTheAdAndExitsOnTheSecondRootPress() throws Exception {
        ApiData api = new ApiData();
        api.show(1, "Alpha", "Running", 8, 90);
        api.episode(1, 102, 1, 2, 2 * 24 * 60);
        api.serve();
        MainActivity activity = open(new Intent(app, MainActivity.class));
        // No banner ad is served (18).
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.bannerAdView).getVisibility());

        activity.findViewById(R.id.addImageView).performClick();
        AutoCompleteTextView search = activity.findViewById(R.id.autoCompleteTextView);
        assertTrue(search.hasFocus());
        activity.onBackPressed();
        // Lets posted work up to 300 ms ahead run before the search field's visibility is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoImageView).getVisibility());

        openAndLeave(activity, ShowDetailFragment.newInstance(1, "Alpha"));
        openAndLeave(activity, EpisodeDetailFragment.newInstance(102, "Alpha"));
        // Each detail page that was left counts once, so two exits give 2.
        assertEquals(2, prefs().getInt(AD_COUNT));

        // The first back at the root only warns; a second press right after finishes the activity.
        activity.onBackPressed();
        assertExitToasts(1);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledFragmentAnimationsRunTheTransactionsAnimationAtZeroLength() {
        MainActivity activity = open(new Intent(app, MainActivity.class));
        Fragment settings = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
        // The flag is static, so it is cleared in finally to keep animations on for the other
        // tests.
        BaseFragment.disableFragmentAnimations = true;
        try {
            Animation animation = settings.onCreateAnimation(0, true, R.anim.slide_in_left);
            assertEquals(0, animation.getDuration());
        } finally {
            BaseFragment.disableFragmentAnimations = false;
        }
    }

    @Test
    public void rootBackAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        MainActivity activity = open(new Intent(app, MainActivity.class));
        activity.onBackPressed();
        // Waits 2.1 real seconds between presses, so the second press warns again instead of
        // exiting: two toasts.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertExitToasts(2);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adCountResetsOnANewDayGoesOnAfterTheDaysAdAndStopsBeingStoredOnceAnAdIsDue() throws Exception {
        // The day is written as day/month/year with Calendar's zero-based month. Any other day
        // resets the count to 0 when the activity opens.
        prefs().putString(AD_DAY, "1/0/2000");
        prefs().putInt(AD_COUNT, 3);
        open(new Intent(app, MainActivity.class));
        assertEquals(0, prefs().getInt(AD_COUNT));

        Calendar now = Calendar.getInstance();
        // Today's string is built the same way, so the count is kept, and one exit takes it from 7
        // to 8.
        prefs().putString(AD_DAY, now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR));
        prefs().putInt(AD_COUNT, 7);
        openAndLeave(open(new Intent(app, MainActivity.class)), ShowDetailFragment.newInstance(1, "Alpha"));
        assertEquals(8, prefs().getInt(AD_COUNT));

        // No ad shown yet today: the fifth exit makes one due; the stand-in serves none, so the
        // stored count and ad day stay as they were.
        prefs().putString(AD_DAY, "");
        prefs().putInt(AD_COUNT, 4);
        MainActivity activity = open(new Intent(app, MainActivity.class));
        openAndLeave(activity, ShowDetailFragment.newInstance(1, "Alpha"));
        openAndLeave(activity, ShowDetailFragment.newInstance(1, "Alpha"));
        // Both exits leave the stored value at 4, not 5 or 6.
        assertEquals(4, prefs().getInt(AD_COUNT));
        assertEquals("", prefs().getString(AD_DAY));
    }
}
