/*
 * Robolectric tests that run MainActivity against a local test server that ApiData fills, covering
 * four jobs: a sync alarm filling the AAShow table, the search box adding a favourite, the
 * favourites tab with its Upcoming and Previously lists, row deletion and the top-ten tab. setUp
 * resets the app singletons and moves the default time zone so that local time is Wednesday around
 * noon, which makes day offsets land in fixed sections. Each test serves its data before it syncs
 * or launches. tearDown lets pending network work finish, then pauses, stops and destroys every
 * launched controller and restores the zone. rows turns a laid-out list into strings for the
 * assertions, and ShowRulesTest reuses the static helpers.
 */
package com.zenlanex.mytvepisode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Select;
import com.google.android.material.tabs.TabLayout;
import com.zenlanex.mytvepisode.adapter.AAShowAdapter;
import com.zenlanex.mytvepisode.model.AAShow;
import com.zenlanex.mytvepisode.model.CachedShow;
import com.zenlanex.mytvepisode.model.EpisodeWatchingStatus;
import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.notification.AirDateSetAlarmService;
import com.zenlanex.mytvepisode.sync.SyncShowsAlarmReceiver;
import com.zenlanex.mytvepisode.sync.SyncShowsIntentService;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Jobs 2-6 of GUIDE.md, each from where it starts, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ShowJobsTest {
    /**
     * Minutes in a day. Episode offsets count minutes (ShowRulesTest.episode adds them with
     * plusMinutes), so 120 is two hours and 7 * DAY is 10080 minutes, one week.
     */
    static final long DAY = 24 * 60;
    /**
     * launch adds each controller here so tearDown can take every activity through pause, stop and
     * destroy.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * setUp replaces the JVM-wide default zone, so tearDown must put this one back or later tests
     * would see the shifted clock.
     */
    private TimeZone savedZone;
    private Application app;

    @Before
    public void setUp() throws Exception {
        StartTest.resetAppSingletons();
        app = RuntimeEnvironment.getApplication();
        savedZone = TimeZone.getDefault();
        StartTest.setDefaultZone(wednesdayNoonZone());
    }

    @After
    public void tearDown() throws Exception {
        // Runs before the activities are destroyed, so replies still in flight arrive while their
        // screens exist.
        TestServers.settleNetwork();
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        TimeZone.setDefault(savedZone);
        StartTest.resetAppSingletons();
    }

    /**
     * A zone in which it is now Wednesday about 12:00, so that episodes 2 h, 2 days, 7 days and 14
     * days from now fall in Today, This week, Next week and Upcoming (weeks start on Sunday).
     */
    static TimeZone wednesdayNoonZone() {
        // The offset is computed from one UTC reading, so local time is Wednesday 12:00 at that
        // moment and drifts only by how long the test has run.
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        // previousOrSame gives this week's Sunday, or today if it is Sunday, and three days later
        // is Wednesday. Example: at Friday 18:00 UTC the target is Wednesday 12:00, 54 h earlier,
        // so the zone offset is -54 h.
        LocalDateTime target = utc.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
                .plusDays(3).atTime(12, 0);
        // The offset always stays within about ±84 h (302,400,000 ms), well inside the int that
        // SimpleTimeZone takes.
        return new SimpleTimeZone((int) Duration.between(utc, target).toMillis(), "WedNoon");
    }
    /** The favourites data: one show for each Upcoming section, specials and previous episodes. */
    static ApiData sectionsData() {
        ApiData data = new ApiData();
        // show takes id, name, status, rating and weight. episode takes show id, episode id,
        // season, number (null for a special) and minutes from now, and a negative offset puts the
        // episode in the past.
        data.show(1, "Today Show", "Running", 8, 90);
        // A week-old episode fills Previously, while the two-hour one at 120 minutes stays in
        // Today.
        data.episode(1, 101, 1, 1, -7 * DAY);
        data.episode(1, 102, 1, 2, 120);
        data.show(2, "Week Show", "Running", 7, 80);
        data.episode(2, 201, 2, 3, 2 * DAY);
        data.show(3, "Next Week Show", "Running", 6, 70);
        data.episode(3, 301, 1, 4, -DAY);
        data.episode(3, 302, 1, 5, 7 * DAY);
        // A special that airs tomorrow, earlier than 302, so it lands in This week ahead of Week
        // Show.
        data.episode(3, 303, 1, null, DAY);
        data.show(4, "Later Show", "Running", 5, 60);
        data.episode(4, 401, 1, 1, 14 * DAY);
        data.show(5, "Tba Show", "Running", 4, 50);
        data.episode(5, 501, 2, 5, -3 * DAY);
        data.show(6, "Ended Show", "Ended", 3, 40);
        data.episode(6, 601, 4, 10, -30 * DAY);
        data.show(7, "Tbd Show", "To Be Determined", 2, 30);
        data.episode(7, 701, 1, 8, -10 * DAY);
        // Dev Show gets no episode at all, so its rows show an empty episode field.
        data.show(8, "Dev Show", "In Development", 1, 20);
        return data;
    }

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        // setup runs create, start and resume. Idling the main looper then runs the work those
        // steps posted.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private void setFavorites(String... ids) {
        // Favourites are a string set of show ids under "keyAddedShow". Writing them before launch
        // makes the activity load them at start.
        SharedPrefsHelper.getInstance(app).putStringSet("keyAddedShow", new HashSet<>(List.of(ids)));
    }

    private static Set<String> favorites(Context context) {
        return SharedPrefsHelper.getInstance(context).getStringSet("keyAddedShow");
    }

    /** Runs the service an earlier step started (Robolectric only records started services). */
    static void runStartedService(Application app, Class<? extends android.app.IntentService> type) {
        // getNextStartedService removes each intent it returns, so the loop drops services of
        // other types until it finds the requested one.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(type.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(type.getSimpleName() + " not started", started);
        // handleIntent runs the service body on the test thread, so its effects are visible when
        // this returns.
        Robolectric.buildIntentService(type, started).handleIntent();
    }

    /** The alarm's broadcast reaches SyncShowsAlarmReceiver, which starts the sync service. */
    static void sync(Application app, Intent alarmIntent) {
        // Calls the receiver directly instead of firing the scheduled alarm, which Robolectric
        // would not deliver.
        new SyncShowsAlarmReceiver().onReceive(app, alarmIntent);
        runStartedService(app, SyncShowsIntentService.class);
    }

    /** Lets the tabs' delayed list updates (500 ms) run, then waits for the condition. */
    static void settle(java.util.function.BooleanSupplier condition) {
        TestServers.idleUntil(() -> {
            // 600 ms is longer than the tabs' 500 ms delay, so each round runs one pending list
            // update before the condition is checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            return condition.getAsBoolean();
        });
    }

    /** Hands a pull to the layout's refresh listener, as the user's swipe does. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // No public method runs the refresh listener, and setRefreshing(true) does not call it, so
        // the private field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A missing or non-visible field reads as "", which is where the empty slots in rows such
        // as "Tbd Show |  |" come from.
        return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
    }

    /** The rows a list shows: "# header" or "name | episode | days left". */
    static List<String> rows(RecyclerView list) {
        // The 20000 px exact height lays out every row at once, so the children cover the whole
        // adapter rather than only one screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only header rows contain R.id.text. Example: name "Tba Show", number "Season 3,
            // Episode 1" and no status give "Tba Show | Season 3, Episode 1 |  ", which trim turns
            // into "Tba Show | Season 3, Episode 1 |".
            rows.add(row.findViewById(R.id.text) != null ? "# " + text(row, R.id.text)
                    : (text(row, R.id.showNameTextView) + " | " + text(row, R.id.showNumberTextView) + " | "
                    + text(row, R.id.episodeStatusButton) + " " + text(row, R.id.episodeStatusTextView)).trim());
        }
        return rows;
    }

    private static List<String> names(RecyclerView list) {
        // Fits only lists without header rows. A header has no " |", and indexOf's -1 would make
        // substring throw.
        return rows(list).stream().map(row -> row.substring(0, row.indexOf(" |"))).collect(Collectors.toList());
    }

    private static RecyclerView list(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void syncAlarmPagesShowsIntoRowsReplacingOldOnesAndRecordsDate() throws Exception {
        ApiData data = new ApiData();
        data.show(1, "First", "Running", 8.5, 90);
        // Ids 249 and 250 sit on both sides of a page boundary, so all three rows only appear if
        // the sync fetches the following page.
        data.show(249, "Last Of Page Zero", "Ended", 7, 50);
        // With image and rating null, the third row keeps a null mediumImageUrl.
        data.show(250, "Page One", "Running", 6, 40).putNull("image").putNull("rating");
        data.serve();
        // A leftover row saved before the sync. Only the three served shows remain afterwards, so
        // the sync replaces the table rather than adding to it.
        new AAShow(new CachedShow()).save();

        launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Uses the intent that launch actually scheduled for SyncShowsAlarmReceiver instead of
        // building one.
        Intent alarmIntent = shadowOf(shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> SyncShowsAlarmReceiver.class.getName().equals(shadowOf(a.operation)
                        .getSavedIntent().getComponent().getClassName())).findFirst().get().operation)
                .getSavedIntent();
        // The pattern has a fixed width, so a stored date of the same length that compares at
        // least this string is a minute no earlier than the start of the sync.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        sync(app, alarmIntent);

        List<AAShow> rows = new Select().from(AAShow.class).orderBy("ShowId").execute();
        assertEquals(3, rows.size());
        assertEquals("First", rows.get(0).name);
        assertEquals(8.5, rows.get(0).rating, 0);
        assertEquals(90, rows.get(0).weight);
        assertEquals("http://127.0.0.1:9/1-m.jpg", rows.get(0).mediumImageUrl);
        assertEquals(List.of(249, 250), List.of(rows.get(1).id, rows.get(2).id));
        assertNull(rows.get(2).mediumImageUrl);
        String recorded = SharedPrefsHelper.getInstance(app).getString("lastSyncDateStr");
        assertTrue(recorded, recorded.compareTo(before) >= 0 && recorded.length() == before.length());
    }

    @Test
    public void typedTextSuggestsShowsAndPickingOneAddsItOnceThenSaysAlreadyAdded() throws Exception {
        ApiData data = sectionsData();
        data.serve();
        // The sync runs before launch so the AAShow table holds the suggestions. No favourites are
        // set, so the blank message shows.
        sync(app, new Intent(app, SyncShowsAlarmReceiver.class));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linBlankMessage).getVisibility());

        activity.findViewById(R.id.addImageView).performClick();
        AutoCompleteTextView search = activity.findViewById(R.id.autoCompleteTextView);
        assertEquals(View.VISIBLE, search.getVisibility());
        AAShowAdapter adapter = (AAShowAdapter) search.getAdapter();
        search.setText("we");
        shadowOf(getMainLooper()).idle();
        // Two letters give no suggestion.
        assertEquals(0, adapter.getCount());
        // Three letters in mixed case match both "Week" shows, so the match ignores case.
        search.setText("wEE");
        TestServers.idleUntil(() -> adapter.getCount() == 2);
        View row = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals("Next Week Show", text(row, R.id.showNameTextView));
        assertEquals("6.0", text(row, R.id.showRatingTextView));

        search.getOnItemClickListener().onItemClick(new ListView(activity), row, 1, adapter.getItemId(1));
        // Four rows means two headers and two episodes of show 3. The settle waits for both the
        // stored favourite and the refreshed list.
        settle(() -> favorites(activity).contains("3") && rows(list(activity, R.id.upcomingRecyclerView)).size() == 4);
        assertEquals("Next Week Show was added to your favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linBlankMessage).getVisibility());
        // The past episode 301 stays out of Upcoming. The special one day out goes to This week
        // and episode 5, seven days out, to Next week.
        assertEquals(List.of("# This week", "Next Week Show | Season 1, Special | 1 days left",
                "# Next week", "Next Week Show | Season 1, Episode 5 | 7 days left"),
                rows(list(activity, R.id.upcomingRecyclerView)));

        search.setText("Next");
        TestServers.idleUntil(() -> adapter.getCount() == 1);
        // Clears the earlier toast so the assertion below reads the reply to the second pick.
        ShadowToast.reset();
        search.getOnItemClickListener().onItemClick(new ListView(activity), adapter.getView(0, null, new FrameLayout(activity)), 0, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals("Next Week Show is already in your favorites", ShadowToast.getTextOfLatestToast());
        // The set still holds a single "3", so the repeat pick did not store anything.
        assertEquals(Set.of("3"), favorites(activity));
    }

    private static List<String> upcomingWithTime(MainActivity activity) {
        List<String> rows = rows(list(activity, R.id.upcomingRecyclerView));
        // Today's rows end in a clock time that depends on when the test runs. The regex swaps a
        // trailing "|", spaces and "dd:dd" for a fixed "| HH:MM".
        rows.replaceAll(row -> row.replaceAll("\\|\\s+\\d\\d:\\d\\d$", "| HH:MM"));
        return rows;
    }

    @Test
    public void favoritesTabFillsEverySectionRefreshesOnPullAndReadsTheCacheOffline() throws Exception {
        ApiData data = sectionsData();
        data.serve();
        setFavorites("1", "2", "3", "4", "5", "6", "7", "8");
        MainActivity activity = launch();
        // 17 rows are 8 headers plus 9 episodes. Next Week Show appears twice, once for its
        // special and once for episode 5.
        settle(() -> rows(list(activity, R.id.upcomingRecyclerView)).size() == 17);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingMessageTextView).getVisibility());
        assertEquals(List.of("# Today", "Today Show | Season 1, Episode 2 | HH:MM",
                "# This week", "Next Week Show | Season 1, Special | 1 days left",
                "Week Show | Season 2, Episode 3 | 2 days left",
                "# Next week", "Next Week Show | Season 1, Episode 5 | 7 days left",
                "# Upcoming", "Later Show | Season 1, Episode 1 | 14 days left",
                "# TBA", "Tba Show | Season 3, Episode 1 |",
                "# Ended", "Ended Show | Season 4, Episode 10 |",
                "# To be determined", "Tbd Show |  |",
                "# In development", "Dev Show |  |"), upcomingWithTime(activity));
        // Previously lists the latest aired episode first: Next Week Show at -1 day, then -3, -7,
        // -10 and -30 days. Week Show, Later Show and Dev Show have no past episode, so they are
        // absent.
        assertEquals(List.of("Next Week Show | Season 1, Episode 4 |", "Tba Show | Season 2, Episode 5 |",
                "Today Show | Season 1, Episode 1 |", "Tbd Show | Season 1, Episode 8 |",
                "Ended Show | Season 4, Episode 10 |"), rows(list(activity, R.id.previouslyRecyclerView)));

        // A next Tba Show episode 2 days and 1 hour out moves that show from TBA into This week,
        // after Week Show at 2 days.
        data.episode(5, 502, 3, 1, 2 * DAY + 60);
        data.serve();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(activity, R.id.upcomingRecyclerView).getParent();
        pull(swipe);
        settle(() -> rows(list(activity, R.id.upcomingRecyclerView)).contains("Tba Show | Season 3, Episode 1 | 2 days left"));
        List<String> refreshed = upcomingWithTime(activity);
        assertEquals(List.of("# This week", "Next Week Show | Season 1, Special | 1 days left",
                "Week Show | Season 2, Episode 3 | 2 days left", "Tba Show | Season 3, Episode 1 | 2 days left"),
                refreshed.subList(2, 6));
        assertFalse(((SwipeRefreshLayout) list(activity, R.id.upcomingRecyclerView).getParent()).isRefreshing());

        // An empty server with no active network forces the new activity to rebuild both lists
        // from the cache alone, matching the refreshed online lists.
        new ApiData().serve();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = launch();
        settle(() -> rows(list(offline, R.id.upcomingRecyclerView)).size() == refreshed.size());
        assertEquals(refreshed, upcomingWithTime(offline));
        assertEquals(5, rows(list(offline, R.id.previouslyRecyclerView)).size());
    }

    @Test
    public void deleteFromARowMenuCancelsAlarmsAndDropsTheShowEverywhere() throws Exception {
        sectionsData().serve();
        setFavorites("1", "2", "3", "5");
        SharedPrefsHelper.getInstance(app).putInt("keyCheckedNotificationRadioButtonIndex", 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        MainActivity activity = launch();
        // Runs the service that setShowAlarm started. For show 3 it must leave two
        // AirDateAlarmReceiver alarms.
        AirDateAlarmReceiver.setShowAlarm(activity, "3");
        runStartedService(app, AirDateSetAlarmService.class);
        TestServers.idleUntil(() -> showAlarms(alarms) == 2);
        // 9 rows: Today, This week and Next week blocks for shows 1–3 plus TBA with Tba Show.
        settle(() -> rows(list(activity, R.id.upcomingRecyclerView)).size() == 9);
        // Marks 301 as watched, so that after the delete the status can be seen to be cleared.
        CouchBaseLiteHelper.onWatchStatusChange(activity, new EpisodeWatchingStatus(3, Map.of("301", true)));
        assertTrue(CouchBaseLiteHelper.getWatchStatus(activity, 3, 301));
        assertEquals(3, CouchBaseLiteHelper.getShowEpisodesFromCache(activity, 3).size());

        RecyclerView upcoming = list(activity, R.id.upcomingRecyclerView);
        assertEquals("Next Week Show | Season 1, Special | 1 days left", rows(upcoming).get(3));
        // Row 3 is Next Week Show's special. A long click opens the row's popup menu.
        upcoming.getChildAt(3).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content may be the ListView itself or a container that holds it.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) menu.getChildAt(0);
        assertEquals("Delete", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        items.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();

        assertEquals(Set.of("1", "2", "5"), favorites(activity));
        // The delete cancels both alarms of show 3, so no AirDateAlarmReceiver alarm remains
        // scheduled.
        assertEquals(0, showAlarms(alarms));
        // Here the time placeholder is removed entirely, so the Today row compares without it.
        assertEquals(List.of("# Today", "Today Show | Season 1, Episode 2 |", "# This week",
                "Week Show | Season 2, Episode 3 | 2 days left", "# TBA", "Tba Show | Season 3, Episode 1 |"),
                upcomingWithTime(activity).stream().map(r -> r.replace(" HH:MM", "")).collect(Collectors.toList()));
        assertEquals(List.of("Tba Show | Season 2, Episode 5 |", "Today Show | Season 1, Episode 1 |"),
                rows(list(activity, R.id.previouslyRecyclerView)));
        assertFalse(CouchBaseLiteHelper.getWatchStatus(activity, 3, 301));
        assertNull(CouchBaseLiteHelper.getShowFromCache(activity, 3));
        assertNull(CouchBaseLiteHelper.getShowContainsSpecialEpisodeFromCache(activity, 3));
        assertNotNull(CouchBaseLiteHelper.getShowFromCache(activity, 2));
        assertTrue(CouchBaseLiteHelper.getShowEpisodesFromCache(activity, 3).isEmpty());
        assertTrue(CouchBaseLiteHelper.getIndeterminateShows(activity).stream().noneMatch(s -> s.id == 3));
    }

    @Test
    public void favoritesEndLoadingWhenNoShowAnswersAndIgnoreRepliesAfterLeaving() throws Exception {
        new ApiData().serve(); // every favourite's request answers 404
        // Neither id is served, so no request gets a show back.
        setFavorites("98", "99");
        MainActivity activity = launch();
        settle(() -> activity.findViewById(R.id.loadingMessageTextView).getVisibility() == View.GONE);
        // Loading must still end, leaving an empty list instead of waiting for answers.
        assertEquals(List.of(), rows(list(activity, R.id.upcomingRecyclerView)));

        sectionsData().serve();
        setFavorites("1", "2");
        // Created and destroyed at once while requests for 1 and 2 are pending. It is not added to
        // controllers because nothing is left to tear down. The test passes if the late replies
        // throw nothing.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        TestServers.settleNetwork(); // the replies reach a fragment that has left its activity
    }

    private static long showAlarms(AlarmManager alarms) {
        // Alarms without an operation are skipped, and only those aimed at AirDateAlarmReceiver
        // count. A cancelled alarm leaves the scheduled list.
        return shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
                && AirDateAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .count();
    }

    /**
     * A short screen shows only part of the list, so reaching the end takes a scroll, unlike the
     * class-wide 3000dp height.
     */
    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void topTenTabPagesSyncedShowsByScoreOnScrollAndAddsAFavorite() throws Exception {
        ApiData data = sectionsData();
        data.show(10, "Top A", "Running", 9.5, 100);
        data.show(11, "Mid B", "Running", 7.5, 85);
        data.show(12, "Low C", "Ended", 1, 10);
        data.show(13, "Zero D", "Ended", 0, 5);
        data.serve();
        sync(app, new Intent(app, SyncShowsAlarmReceiver.class));
        MainActivity activity = launch();
        ((TabLayout) activity.findViewById(R.id.mainTabLayout)).getTabAt(1).select();
        RecyclerView list = list(activity, R.id.popularityRecyclerView);
        // The first page holds ten shows out of the twelve that were synced.
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        View first = list.getChildAt(0);
        assertEquals(List.of("1. ", "Top A", "Drama", "9.5"), List.of(text(first, R.id.sequenceTextView),
                text(first, R.id.showNameTextView), text(first, R.id.genresTextView), text(first, R.id.rateTextView)));

        // Scrolling past the end loads the next page. The order follows rating from highest to
        // lowest: 9.5, 8, 7.5, 7 and so on down to 0.
        list.scrollBy(0, 100000);
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(List.of("Top A", "Today Show", "Mid B", "Week Show", "Next Week Show", "Later Show", "Tba Show",
                "Ended Show", "Tbd Show", "Dev Show", "Low C", "Zero D"), names(list));

        list.scrollToPosition(0);
        // Lays the list out again so child 0 is position 0 after the scroll back.
        rows(list);
        list.getChildAt(0).findViewById(R.id.addImageView).performClick();
        settle(() -> favorites(activity).contains("10"));
        assertEquals("Top A was added to your favorites", ShadowToast.getTextOfLatestToast());
        // Lays out again to pick up the rebound row. An added show's button is dimmed to alpha
        // 0.5.
        rows(list);
        assertEquals(0.5f, list.getChildAt(0).findViewById(R.id.addImageView).getAlpha(), 0);
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void batchesCompleteWhenSomeShowsAreMissingAndTheNextTopTenPageFollows() throws Exception {
        ApiData data = sectionsData();
        data.show(10, "Top A", "Running", 9.5, 100);
        data.show(11, "Mid B", "Running", 7.5, 85);
        data.show(12, "Low C", "Ended", 1, 10);
        data.serve();
        sync(app, new Intent(app, SyncShowsAlarmReceiver.class));
        ApiData fewer = new ApiData();
        // The second server answers only these shows plus 5. The tab's requests for the other
        // synced ids get nothing back.
        for (int id : new int[]{2, 4, 6, 8, 12}) {
            fewer.show(id, "Show " + id, "Ended", 1, 1);
        }
        fewer.show(5, "Tba Show", "Running", 4, 50);
        fewer.episode(5, 501, 2, 5, -3 * DAY);
        fewer.serve();
        // Favourite 99 is unknown to every server, yet loading ends with only Tba Show's TBA
        // block.
        setFavorites("5", "99");
        MainActivity activity = launch();
        settle(() -> rows(list(activity, R.id.upcomingRecyclerView)).size() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingMessageTextView).getVisibility());
        assertEquals(List.of("Tba Show | Season 2, Episode 5 |"), rows(list(activity, R.id.previouslyRecyclerView)));

        ((TabLayout) activity.findViewById(R.id.mainTabLayout)).getTabAt(1).select();
        RecyclerView list = list(activity, R.id.popularityRecyclerView);
        TestServers.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The short first page leaves the list end in view, so its layout already asks for page 2.
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 6);
        // Page one ranks the synced ids 10, 1, 11, 2, 3, 4, 5, 6, 7, 8 and keeps the five answered
        // ones in that order. Page two brings 12. The order follows the synced ratings, not the
        // second server's.
        assertEquals(List.of("Show 2", "Show 4", "Tba Show", "Show 6", "Show 8", "Show 12"), names(list));
    }
}
