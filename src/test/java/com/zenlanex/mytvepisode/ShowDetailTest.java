/*
 * Robolectric tests that drive MainActivity through the show detail pages, watched marks, the
 * episode detail screen, cast credits and the calendar, against show and episode data built with
 * ApiData, plus direct checks of the helper rules beneath those screens. A typical test builds
 * data with data(), serves it, calls start() to build the activity, navigates with clicks or
 * replaceFragment, and then polls with settle() until the main looper has run the screen's delayed
 * work. The start helpers set the shared fields controller and activity, data() records three air
 * stamps for later date checks, and closeActivity() tears the activity down after each test.
 */
package com.zenlanex.mytvepisode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;
import com.zenlanex.mytvepisode.calendar.FavMonthItem;
import com.zenlanex.mytvepisode.calendar.MonthItem;
import com.zenlanex.mytvepisode.calendar.MonthItemFragment;
import com.zenlanex.mytvepisode.fragment.CalendarFragment;
import com.zenlanex.mytvepisode.fragment.EpisodeDetailFragment;
import com.zenlanex.mytvepisode.fragment.PopularityFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailCastFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailInfoFragment;
import com.zenlanex.mytvepisode.fragment.ShowDetailSeasonsFragment;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.EpisodeChildItem;
import com.zenlanex.mytvepisode.model.EpisodeWatchingStatus;
import com.zenlanex.mytvepisode.model.SeasonParentItem;
import com.zenlanex.mytvepisode.util.AppUtils;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Jobs 7-11: show detail, watched marks, episode detail, cast credits, calendar; and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShowDetailTest {
    /**
     * Minutes in one day (1440): offsets passed to episode() and special() are in minutes, as
     * special() adds them with plusMinutes.
     */
    private static final int DAY = 24 * 60;
    /**
     * Application context used for the shared preferences, the Couchbase Lite cache helpers and
     * the connectivity shadow, none of which need the activity to exist.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call start(), such as the pure helper checks, which is why
     * closeActivity() tests it before tearing down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * These three air stamps are filled in by data(): the latest aired regular episode of show 1,
     * the only episode of the ended show 2, and show 1's upcoming episode. Tests compare dates
     * against them.
     */
    private String previousStamp;
    private String endedStamp;
    private String nextStamp;

    @Before
    public void freshAppState() throws Exception {
        // Runs before each test, ahead of any data() or start() call, so every test begins from
        // the state this reset leaves.
        StartTest.resetAppSingletons();
    }

    @After
    public void closeActivity() {
        // Network work is settled before the lifecycle is driven down through pause, stop and
        // destroy, in that order.
        TestServers.settleNetwork();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Show 1 "Alpha": season 1 (two aired), season 2 (one next), one aired special, one cast member
     * who also plays in show 2 "Beta" (ended, one aired episode).
     */
    private ApiData data() {
        // Episode arguments are show id, episode id, season, number (null marks a special) and the
        // air offset in minutes from now.
        ApiData data = new ApiData();
        data.show(1, "Alpha", "Running", 8.5, 90);
        // Episodes 101 and 102 aired three and two days ago in season 1, 103 airs in three days as
        // season 2's first episode, and 104 is a season 1 special that aired five days ago.
        data.episode(1, 101, 1, 1, -3 * DAY);
        // Episode 102 is show 1's most recent aired regular episode, so its stamp is the
        // "previous" one.
        previousStamp = data.episode(1, 102, 1, 2, -2 * DAY).get("airstamp").asText();
        nextStamp = data.episode(1, 103, 2, 1, 3 * DAY).get("airstamp").asText();
        data.episode(1, 104, 1, null, -5 * DAY);
        data.cast(1, 10, "Jane Doe", "Hero");
        data.show(2, "Beta", "Ended", 7.0, 50);
        // Show 2 has ended, and its only episode aired forty days ago, so the calendar can only
        // offer it as a previous episode.
        endedStamp = data.episode(2, 201, 1, 1, -40 * DAY).get("airstamp").asText();
        // Person 10 plays in both shows, so their credits list both Alpha and Beta.
        data.cast(2, 10, "Jane Doe", "Villain");
        return data;
    }

    private void start(Intent intent, String... favourites) {
        // Favourites are written under "keyAddedShow" before the activity is built, so they are
        // already stored when it starts. With no ids given the stored set is empty.
        SharedPrefsHelper.getInstance(app).putStringSet("keyAddedShow", new HashSet<>(List.of(favourites)));
        // setup() drives the new activity through create, start and resume before the test touches
        // it.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Waits until the favourites are loaded and cached (the Favorites tab's own load). */
    private void startWithFavourite() {
        start(null, "1");
        // Both the show and a non-empty episode list must be cached before the wait ends, because
        // the offline part of the first test reads both back.
        settle(() -> CouchBaseLiteHelper.getShowFromCache(app, 1) != null
                && !CouchBaseLiteHelper.getShowEpisodesFromCache(app, 1).isEmpty());
    }

    /** Runs the main looper with its clock moving (the screens set themselves up after a delay). */
    private static void settle(BooleanSupplier condition) {
        // Each poll moves the main looper's clock on by 100 ms, so work posted with a delay runs,
        // and only then checks the condition.
        TestServers.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private <T extends Fragment> T top(Class<T> type) {
        // The fragment's view must also exist: a fragment that has been added but not yet created
        // would make the later findViewById calls fail.
        settle(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent))
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent));
    }

    /** The page of the show detail's pager that got its data. */
    private static View page(Fragment detail, Class<? extends Fragment> type) {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        View[] found = new View[1];
        settle(() -> {
            for (Fragment fragment : detail.getChildFragmentManager().getFragments()) {
                // Non-null arguments mark the page built with data. A page of the right type
                // without arguments is skipped, so the wait goes on until the data has arrived.
                if (type.isInstance(fragment) && fragment.getArguments() != null && fragment.getView() != null) {
                    found[0] = fragment.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Children without a TextView of that id are skipped. In the seasons list this lets season
        // rows and episode rows be read apart by passing parentTextView or episodeNameTextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The row of a list whose TextView id shows the text, after the list has drawn it. */
    private static View row(ViewGroup list, int id, String text) {
        // Waiting first means the loop below normally finds the row. The AssertionError names the
        // text if the row left the list between the wait and the search.
        settle(() -> texts(list, id).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    private ShowDetailFragment openShow(int showId, String name) {
        // Passing true puts the detail on the back stack, so onBackPressed() later returns to the
        // screen underneath.
        activity.replaceFragment(ShowDetailFragment.newInstance(showId, name), true);
        return top(ShowDetailFragment.class);
    }

    /** The Seasons list once show and episodes have both arrived (each arrival rebuilds the pages). */
    private RecyclerView seasons(ShowDetailFragment detail) {
        // Waiting for the info page first means the seasons page found next comes from the later
        // rebuild rather than from a page about to be replaced.
        page(detail, ShowDetailInfoFragment.class);
        return page(detail, ShowDetailSeasonsFragment.class).findViewById(R.id.seasonsRecyclerView);
    }

    private View episodeDetail(String name) {
        View view = top(EpisodeDetailFragment.class).getView();
        // The view exists before its data does, so the wait goes on until the episode name shows
        // the expected text.
        settle(() -> text(view, R.id.episodeNameTextView).equals(name));
        return view;
    }

    private static Date at(String airStamp) {
        // Air stamps carry their own offset, so the parsed instant does not depend on the test
        // machine's zone.
        return Date.from(OffsetDateTime.parse(airStamp).toInstant());
    }

    private static String shown(String airStamp) {
        // Same pattern and locale the test expects the episode detail screen to use for its air
        // date.
        return new SimpleDateFormat("dd MMMM yyyy - HH:mm", Locale.US).format(at(airStamp));
    }

    @Test
    public void showDetailShowsInfoSeasonsCastImageAndCacheOffline() throws Exception {
        // A real 40 x 60 PNG on disk gives show 3 an image URL that can actually be loaded and
        // decoded.
        File png = File.createTempFile("show", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        ApiData data = data();
        data.serve();
        startWithFavourite();
        ((ObjectNode) data.show(3, "Gamma", "Ended", 6.0, 10).get("image")).put("original", png.toURI().toString());
        // Show 3 is added after the first serve() call, so serve() is called again to include it
        // in what is served.
        data.serve();

        ShowDetailFragment detail = openShow(1, "Alpha");
        View info = page(detail, ShowDetailInfoFragment.class);
        assertEquals("8.5", text(info, R.id.ratingButton));
        assertEquals("Network 1", text(info, R.id.airsOnTextView));
        assertEquals("Sunday at 21:00", text(info, R.id.scheduledTextView));
        assertEquals("2024-01-07", text(info, R.id.premieredTextView));
        assertEquals("Drama", text(info, R.id.genresTextView));
        assertEquals("Running", text(info, R.id.statusTextView));
        assertEquals(new SimpleDateFormat("EEEE, yyyy MMM dd", Locale.US).format(
                at(nextStamp)), text(info, R.id.nextEpisodeTextView));
        assertEquals("Alpha summary.", text(info, R.id.showSummaryTextView));
        assertEquals("tt000001", text(info, R.id.imdbTextView));

        RecyclerView seasons = seasons(detail);
        // Seasons come in number order with Specials last, as the grouping test below also
        // requires.
        settle(() -> texts(seasons, R.id.parentTextView).equals(List.of("Season 1", "Season 2", "Specials")));
        // Expanding Specials first and then Season 1 leaves both open. Season 1's episodes sit
        // above the Specials row, which gives the order 101, 102, 104.
        row(seasons, R.id.parentTextView, "Specials").performClick();
        row(seasons, R.id.parentTextView, "Season 1").performClick();
        settle(() -> texts(seasons, R.id.episodeNameTextView).size() == 3);
        assertEquals(List.of("Episode 101", "Episode 102", "Episode 104"), texts(seasons, R.id.episodeNameTextView));
        // A special shows "S" where an episode number would go, after its season number: S01ES for
        // special 104.
        assertEquals(List.of("S01E01", "S01E02", "S01ES"), texts(seasons, R.id.episodeNumberTextView));

        ((TabLayout) detail.getView().findViewById(R.id.showDetailTabLayout)).getTabAt(2).select();
        // Tab index 2 is the Cast page; the page is only searched after the tab has been selected.
        RecyclerView cast = page(detail, ShowDetailCastFragment.class).findViewById(R.id.castRecyclerView);
        row(cast, R.id.personNameTextView, "Jane Doe as \"Hero\"");

        // Show 3's header image loads, and a tap shows it full screen.
        activity.onBackPressed();
        // Back first removes Alpha's detail, so top() can only match once Gamma's detail is in
        // place.
        ShowDetailFragment gamma = openShow(3, "Gamma");
        ImageView header = gamma.getView().findViewById(R.id.showImageView);
        // The click listener is in place once the header image has loaded, so the test waits for
        // it before tapping.
        settle(header::hasOnClickListeners);
        header.performClick();
        // The full-screen image is the first child of the dialog's content view.
        ImageView fullScreen = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(fullScreen.getDrawable());
        // Dismissed so the dialog does not cover the next screen.
        ShadowDialog.getLatestDialog().dismiss();

        // Offline, show 1 comes from the cache.
        activity.onBackPressed();
        // A null active network makes the app treat the device as offline, so show 1 must come
        // from the cache filled by startWithFavourite().
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail = openShow(1, "Alpha");
        assertEquals("Network 1", text(page(detail, ShowDetailInfoFragment.class), R.id.airsOnTextView));
        RecyclerView cachedSeasons = seasons(detail);
        settle(() -> texts(cachedSeasons, R.id.parentTextView).equals(List.of("Season 1", "Season 2", "Specials")));
    }

    private static CheckBox box(ViewGroup list, String name, int boxId) {
        // Names that start with "Episode" are matched against episode rows and any other name
        // against season rows, and the checkbox with boxId is taken from the matched row.
        return row(list, name.startsWith("Episode") ? R.id.episodeNameTextView : R.id.parentTextView, name).findViewById(boxId);
    }

    @Test
    public void watchedMarksAreStoredShownAndKept() throws Exception {
        data().serve();
        startWithFavourite();
        RecyclerView previously = activity.findViewById(R.id.previouslyRecyclerView);
        // At the start the Previously list shows episode 102 as unwatched.
        assertFalse(((CheckBox) row(previously, R.id.showNumberTextView, "Season 1, Episode 2").findViewById(R.id.watchedCheckBox)).isChecked());

        RecyclerView seasons = seasons(openShow(1, "Alpha"));
        row(seasons, R.id.parentTextView, "Season 1").performClick();
        box(seasons, "Episode 101", R.id.watchedCheckBox).performClick();
        // Marking one of Season 1's two episodes shows the season box checked at half alpha, the
        // partial state.
        settle(() -> box(seasons, "Season 1", R.id.watchedSeasonCheckBox).getAlpha() == 0.5f);
        assertTrue(box(seasons, "Season 1", R.id.watchedSeasonCheckBox).isChecked());
        box(seasons, "Season 2", R.id.watchedSeasonCheckBox).performClick();
        // The season box marks its single episode 103, and the stored map holds only episodes
        // marked so far.
        assertEquals(Map.of("101", true, "103", true), CouchBaseLiteHelper.getWatchStatusMapByShowId(app, 1));
        box(seasons, "Episode 102", R.id.watchedCheckBox).performClick();
        // With 102 also marked, every Season 1 episode is watched, so the box turns fully opaque
        // and stays checked.
        settle(() -> box(seasons, "Season 1", R.id.watchedSeasonCheckBox).getAlpha() == 1f
                && box(seasons, "Season 1", R.id.watchedSeasonCheckBox).isChecked());
        // WatchStatusChangeEvent redraws Previously under the detail screen.
        settle(() -> ((CheckBox) row(previously, R.id.showNumberTextView, "Season 1, Episode 2")
                .findViewById(R.id.watchedCheckBox)).isChecked());

        activity.onBackPressed();
        // Unticking 102 from the Previously list stores false for it rather than removing the
        // entry, as the map below shows.
        row(previously, R.id.showNumberTextView, "Season 1, Episode 2").findViewById(R.id.watchedCheckBox).performClick();
        assertEquals(Map.of("101", true, "102", false, "103", true), CouchBaseLiteHelper.getWatchStatusMapByShowId(app, 1));

        RecyclerView reopened = seasons(openShow(1, "Alpha"));
        // After reopening, the detail rebuilds its marks from storage: Season 1 partial, Season 2
        // full, and Specials unchecked because 104 was never marked.
        settle(() -> box(reopened, "Season 1", R.id.watchedSeasonCheckBox).getAlpha() == 0.5f);
        assertTrue(box(reopened, "Season 2", R.id.watchedSeasonCheckBox).isChecked());
        assertEquals(1f, box(reopened, "Season 2", R.id.watchedSeasonCheckBox).getAlpha(), 0f);
        assertFalse(box(reopened, "Specials", R.id.watchedSeasonCheckBox).isChecked());
        row(reopened, R.id.parentTextView, "Season 1").performClick();
        assertTrue(box(reopened, "Episode 101", R.id.watchedCheckBox).isChecked());
        assertFalse(box(reopened, "Episode 102", R.id.watchedCheckBox).isChecked());
    }

    @Test
    public void notificationOpensEpisodeDetailByIdAndSeasonsOpenASpecial() throws Exception {
        data().serve();
        start(new Intent(app, MainActivity.class).putExtra("argShowId", 1).putExtra("argEpisodeId", 103)
                .putExtra("argShowName", "Alpha"));
        // The three intent extras open episode 103's detail directly on start, without first
        // choosing the show.
        View episode = episodeDetail("Episode 103");
        assertEquals("Alpha", text(episode, R.id.showNameTextView));
        assertEquals("Season 2, Episode 1", text(episode, R.id.seasonAndEpisodeNumberTextView));
        assertEquals(shown(nextStamp), text(episode, R.id.episodeDateTextView));
        assertEquals("Episode 103 summary.", text(episode, R.id.episodeSummaryTextView).trim());

        activity.onBackPressed();
        // Back from the episode detail shows the show detail that was stacked beneath it.
        RecyclerView seasons = seasons(top(ShowDetailFragment.class));
        row(seasons, R.id.parentTextView, "Specials").performClick();
        row(seasons, R.id.episodeNameTextView, "Episode 104").performClick();
        // A special is labelled with its season and the word Special in place of an episode
        // number.
        assertEquals("Season 1, Special", text(episodeDetail("Episode 104"), R.id.seasonAndEpisodeNumberTextView));
    }

    @Test
    public void castMemberOpensCreditsWhoseAddButtonAddsAFavourite() throws Exception {
        data().serve();
        start(null);
        ShowDetailFragment detail = openShow(1, "Alpha");
        seasons(detail);
        ((TabLayout) detail.getView().findViewById(R.id.showDetailTabLayout)).getTabAt(2).select();
        RecyclerView cast = page(detail, ShowDetailCastFragment.class).findViewById(R.id.castRecyclerView);
        // Tapping a cast row opens the person's credits screen.
        row(cast, R.id.personNameTextView, "Jane Doe as \"Hero\"").performClick();

        View credits = top(PopularityFragment.class).getView();
        assertEquals("Jane Doe", text(credits, R.id.personNameTextView));
        RecyclerView shows = credits.findViewById(R.id.popularityRecyclerView);
        // Both credits are awaited before the set check, since they may arrive one after the other
        // and in either order.
        settle(() -> texts(shows, R.id.showNameTextView).size() == 2);
        assertEquals(Set.of("Alpha", "Beta"), new HashSet<>(texts(shows, R.id.showNameTextView)));
        row(shows, R.id.showNameTextView, "Beta").findViewById(R.id.addImageView).performClick();
        // Start added no favourites, so after the tap the stored set holds only Beta's id.
        settle(() -> SharedPrefsHelper.getInstance(app).getStringSet("keyAddedShow").equals(Set.of("2")));
    }

    @Test
    public void castRowWithoutImagesShowsTheBlankPictureAndFailedCreditsOfferARetry() throws Exception {
        ApiData data = data();
        ((ObjectNode) data.cast(1, 11, "John Roe", "Sidekick").get("person")).putNull("image");
        // A string where a number is expected makes show 5 unreadable, so John's credits, which
        // include show 5, fail to load.
        data.show(5, "Broken", "Running", 1, 1).put("weight", "heavy"); // a credit the app cannot read
        data.cast(5, 11, "John Roe", "Cameo");
        data.serve();
        start(null);
        ShowDetailFragment detail = openShow(1, "Alpha");
        seasons(detail);
        ((TabLayout) detail.getView().findViewById(R.id.showDetailTabLayout)).getTabAt(2).select();
        RecyclerView cast = page(detail, ShowDetailCastFragment.class).findViewById(R.id.castRecyclerView);
        View jane = row(cast, R.id.personNameTextView, "Jane Doe as \"Hero\"");
        View john = row(cast, R.id.personNameTextView, "John Roe as \"Sidekick\"");

        // Jane's row, recycled for John, must not keep Jane's picture.
        ImageView picture = jane.findViewById(R.id.personImageView);
        // A known drawable is set so the test can tell whether binding another item replaces it.
        picture.setImageDrawable(new ColorDrawable(Color.RED));
        Drawable janesPicture = picture.getDrawable(); // as the view keeps it (wrapped for rounding)
        // Rebinding Jane's holder at John's position copies what recycling does. John has no
        // image, so the drawable must change rather than keep Jane's.
        cast.getAdapter().onBindViewHolder(cast.getChildViewHolder(jane), cast.getChildAdapterPosition(john));
        settle(() -> picture.getDrawable() != janesPicture);

        // After the rebind this row shows John, so the tap opens John's credits.
        jane.performClick(); // now John's row
        View credits = top(PopularityFragment.class).getView();
        assertEquals("John Roe", text(credits, R.id.personNameTextView));
        // Once loading ends with the failed credit, the network warning shows, and the swipe
        // refresh stays enabled so the user can retry.
        settle(() -> credits.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, credits.findViewById(R.id.linNetworkWarning).getVisibility());
        assertTrue(((SwipeRefreshLayout) credits.findViewById(R.id.swipeRefreshLayout)).isEnabled());
    }

    @Test
    public void infoHidesASummaryThatRendersToUnderTwoCharacters() throws Exception {
        ApiData data = data();
        // A summary of only spaces renders to under two characters, so the info page hides the
        // summary view.
        data.show(3, "Gamma", "Ended", 6.0, 10).put("summary", "   ");
        data.serve();
        start(null);
        View info = page(openShow(3, "Gamma"), ShowDetailInfoFragment.class);
        assertEquals(View.GONE, info.findViewById(R.id.showSummaryTextView).getVisibility());
    }

    /** Moves the calendar with its arrows to the month of the air stamp and returns that month's grid. */
    private static ViewGroup monthGrid(View calendar, String airStamp) {
        Calendar target = Calendar.getInstance();
        target.setTime(at(airStamp));
        ViewPager pager = calendar.findViewById(R.id.monthViewPager);
        Calendar now = Calendar.getInstance();
        // Month steps from the pager's current page to the target, where the current month sits at
        // page (year - 1900) * 12 + month. Example: in May 2024 that page is 124 * 12 + 4 = 1492.
        // With the pager on 1493 and the target in April 2024, months = -1 - (1493 - 1492) = -2,
        // which means two clicks on the previous arrow.
        int months = (target.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + target.get(Calendar.MONTH) - now.get(Calendar.MONTH)
                - (pager.getCurrentItem() - ((now.get(Calendar.YEAR) - 1900) * 12 + now.get(Calendar.MONTH)));
        for (int i = 0; i < Math.abs(months); i++) {
            // Arrow clicks are used instead of setting the pager page, so the calendar's own month
            // and year titles are updated.
            calendar.findViewById(months > 0 ? R.id.nextMonthImageView : R.id.previousMonthImageView).performClick();
        }
        String title = new SimpleDateFormat("MMMM yyyy", Locale.US).format(target.getTime());
        // The title check makes sure every arrow click has taken effect before the page is read.
        settle(() -> (text(calendar, R.id.monthTextView) + " " + text(calendar, R.id.yearTextView)).equals(title));
        // instantiateItem returns the fragment already held for the current page, so its grid can
        // be read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ViewGroup grid = page.getView().findViewById(R.id.monthItemGridView);
        // Waits until the grid has drawn the target day.
        row(grid, R.id.dayTextView, String.valueOf(target.get(Calendar.DAY_OF_MONTH)));
        return grid;
    }

    /** The poster flipper of the air stamp's day cell. */
    private static ViewGroup posters(ViewGroup grid, String airStamp) {
        Calendar day = Calendar.getInstance();
        day.setTime(at(airStamp));
        // The day cell is found by the text of its day number, so the lookup depends on that
        // number showing only once in the grid.
        return row(grid, R.id.dayTextView, String.valueOf(day.get(Calendar.DAY_OF_MONTH))).findViewById(R.id.imageFlipper);
    }

    @Test
    public void calendarShowsEachFavouritesNextElsePreviousEpisodeOnItsDay() throws Exception {
        data().serve();
        // Both shows are favourites: Alpha has an upcoming episode, and Beta has ended with only a
        // past one.
        start(null, "1", "2");
        activity.findViewById(R.id.calendarImageView).performClick();
        View calendar = top(CalendarFragment.class).getView();
        settle(() -> calendar.findViewById(R.id.myCalendarView).getVisibility() == View.VISIBLE);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        calendar.findViewById(R.id.nextMonthImageView).performClick();
        // One forward move is waited out first, so monthGrid() has to take into account a pager
        // that is not on the current month.
        settle(() -> text(calendar, R.id.monthTextView).equals(new SimpleDateFormat("MMMM", Locale.US).format(nextMonth.getTime())));

        // Alpha's previous episode gets no poster because Alpha has a next episode. Beta's past
        // episode is shown because Beta has nothing upcoming.
        assertEquals(0, posters(monthGrid(calendar, previousStamp), previousStamp).getChildCount());
        assertEquals(1, posters(monthGrid(calendar, endedStamp), endedStamp).getChildCount());
        ViewGroup next = posters(monthGrid(calendar, nextStamp), nextStamp);
        assertEquals(1, next.getChildCount());
        // Tapping the day's posters opens that episode's detail.
        next.performClick();
        View episode = episodeDetail("Episode 103");
        assertEquals("Alpha", text(episode, R.id.showNameTextView));
    }

    @Test
    public void seasonsAreGroupedBySeasonChangeWithSpecialsLast() throws Exception {
        ApiData data = new ApiData();
        data.show(4, "Delta", "Ended", 7.5, 40);
        // Episodes 400-405 air a day apart in seasons 1, 1, 2, 2, 2, 3, so each change of season
        // number starts a new group.
        int[] seasons = {1, 1, 2, 2, 2, 3};
        for (int i = 0; i < seasons.length; i++) {
            data.episode(4, 400 + i, seasons[i], i + 1, -(60 - i) * DAY);
        }
        // The two specials belong to seasons 2 and 3 but are gathered into one Specials group that
        // comes last.
        data.episode(4, 410, 2, null, -50 * DAY);
        data.episode(4, 411, 3, null, -20 * DAY);
        data.show(5, "Epsilon", "Ended", 7.5, 40);
        data.episode(5, 500, 1, 1, -9 * DAY);
        data.episode(5, 501, 1, 2, -8 * DAY);
        data.serve();
        start(null);
        assertEquals(List.of("Season 1:2", "Season 2:3", "Season 3:1", "Specials:2"), groups(openShow(4, "Delta")));
        activity.onBackPressed();
        // A show with no specials gets no Specials group.
        assertEquals(List.of("Season 1:2"), groups(openShow(5, "Epsilon")));
    }

    private List<String> groups(ShowDetailFragment detail) {
        seasons(detail);
        List<String> groups = new ArrayList<>();
        for (Fragment page : detail.getChildFragmentManager().getFragments()) {
            if (page instanceof ShowDetailSeasonsFragment && page.getArguments() != null) {
                // The groups are read from the page's arguments rather than the drawn rows, so
                // collapsed seasons still count their episodes.
                for (Parcelable item : page.getArguments().getParcelableArrayList("showDetailSeasons")) {
                    SeasonParentItem season = (SeasonParentItem) item;
                    groups.add(season.getParentText() + ":" + season.getChildItemList().size());
                }
            }
        }
        return groups;
    }

    @Test
    public void seasonWatchStateIsNonePartialOrAll() {
        // Creates the watched-shows document before any watch state is read or written.
        CouchBaseLiteHelper.initDocument(app, "watchedShowsDocId");
        SeasonParentItem season = new SeasonParentItem();
        List<EpisodeChildItem> episodes = new ArrayList<>();
        for (int id : new int[]{1, 2}) {
            Episode episode = new Episode();
            episode.id = id;
            episodes.add(new EpisodeChildItem(episode, false, null));
        }
        season.setChildItemList(episodes);
        // Results: -1 when none of the season's episodes is watched, 0 when some are, and 1 when
        // all are.
        assertEquals(-1, CouchBaseLiteHelper.getWatchStatus(app, 7, season));
        CouchBaseLiteHelper.onWatchStatusChange(app, new EpisodeWatchingStatus(8, Map.of("1", true, "2", true)));
        // Marks stored for show 8 do not count toward show 7.
        assertEquals(-1, CouchBaseLiteHelper.getWatchStatus(app, 7, season));
        CouchBaseLiteHelper.onWatchStatusChange(app, new EpisodeWatchingStatus(7, Map.of("1", true, "2", false)));
        assertEquals(0, CouchBaseLiteHelper.getWatchStatus(app, 7, season));
        CouchBaseLiteHelper.onWatchStatusChange(app, new EpisodeWatchingStatus(7, Map.of("2", true)));
        // Storing only episode 2 as true still gives 1, so the change adds to the stored map and
        // does not replace it: episode 1 keeps its earlier true.
        assertEquals(1, CouchBaseLiteHelper.getWatchStatus(app, 7, season));
        CouchBaseLiteHelper.onWatchStatusChange(app, new EpisodeWatchingStatus(7, Map.of("1", false, "2", false)));
        assertEquals(-1, CouchBaseLiteHelper.getWatchStatus(app, 7, season));
        season.setChildItemList(new ArrayList<>());
        // A season with no episodes reads as -1, not as fully watched.
        assertEquals(-1, CouchBaseLiteHelper.getWatchStatus(app, 8, season));
    }

    @Test
    public void monthGridStartsWithBlanksUpToTheLocalesFirstWeekday() {
        // May 2024 begins on a Wednesday. The US week starts on Sunday, giving 3 leading blanks
        // and 1 trailing blank (Saturday); the French week starts on Monday, giving 2 leading and
        // 2 trailing blanks (Saturday and Sunday), 35 cells either way.
        start(null);
        // May 2024: the 1st is a Wednesday and the 31st a Friday.
        assertEquals(List.of("Sun", "3 blanks", "31 days", "1 blanks"), monthCells(Locale.US));
        assertEquals(List.of("lun.", "2 blanks", "31 days", "2 blanks"), monthCells(Locale.FRANCE));
    }

    private List<String> monthCells(Locale locale) {
        MonthItemFragment month = new MonthItemFragment();
        Bundle args = new Bundle();
        args.putInt("argYear", 2024);
        args.putInt("argMonth", Calendar.MAY);
        args.putParcelableArrayList("argFavMonthItemList", new ArrayList<FavMonthItem>());
        args.putSerializable("argLocale", locale);
        month.setArguments(args);
        // false keeps the month page off the back stack, so each locale's page just replaces the
        // one before.
        activity.replaceFragment(month, false);
        View view = top(MonthItemFragment.class).getView();
        GridView grid = view.findViewById(R.id.monthItemGridView);
        int leading = 0;
        int days = 0;
        int trailing = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // An empty day text marks a blank cell. Blanks seen before the first day are leading,
            // and blanks after it are trailing.
            boolean blank = ((MonthItem) grid.getAdapter().getItem(i)).day.isEmpty();
            if (blank && days == 0) {
                leading++;
            } else if (blank) {
                trailing++;
            } else {
                days++;
            }
        }
        // The weekday header's first cell shows the locale's first day of the week.
        return List.of(String.valueOf(((GridView) view.findViewById(R.id.daysOfWeekGridView)).getAdapter().getItem(0)),
                leading + " blanks", days + " days", trailing + " blanks");
    }

    @Test
    public void nextAndPreviousSpecialsComeFromTheLeadingSpecialsOnly() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // special() leaves number unset, which is what makes these episodes specials here. regular
        // gets number 1, which ends the run of leading specials.
        Episode old = special(-3 * DAY);
        Episode recent = special(-DAY);
        Episode unparsed = special(0);
        unparsed.airStamp = null;
        Episode soon = special(DAY);
        Episode later = special(2 * DAY);
        Episode regular = special(DAY / 2);
        regular.number = 1;
        List<Episode> episodes = List.of(old, recent, unparsed, soon, later, regular, special(DAY / 4));
        // The special six hours ahead comes after regular and is ignored, and unparsed, with no
        // air stamp, is skipped. That leaves soon, a day ahead, as the earliest upcoming special.
        assertSame(soon, AppUtils.getNextSpecialEpisode(episodes, format));
        assertSame(recent, AppUtils.getPreviousSpecialEpisode(episodes, format));
        // soon follows regular, so no leading special lies in the future and the result is null.
        assertNull(AppUtils.getNextSpecialEpisode(List.of(old, regular, soon), format));
        assertSame(old, AppUtils.getPreviousSpecialEpisode(List.of(old, regular, recent), format));
        // A list that opens with a regular episode has no leading specials, so the result is null.
        // A null list also returns null.
        assertNull(AppUtils.getPreviousSpecialEpisode(List.of(regular, old), format));
        assertNull(AppUtils.getNextSpecialEpisode(null, format));
    }

    private static Episode special(long minutesFromNow) {
        Episode episode = new Episode();
        // The xxx pattern writes the UTC offset as +00:00, and the stamp is taken at call time, so
        // the offsets are measured from the moment the test runs.
        episode.airStamp = OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutesFromNow).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
        return episode;
    }
}
