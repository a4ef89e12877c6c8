/*
 * Tests the rules beneath the show screens without MainActivity: UpcomingRvAdapter and
 * PreviouslyRvAdapter get Show objects built in code, and the sync job runs several times against
 * served data. Setup matches ShowJobsTest, resetting singletons and moving the zone to Wednesday
 * noon, and the tests reuse its DAY, sync and rows helpers, so day offsets fall into the same
 * sections.
 */
package com.zenlanex.mytvepisode;

import static com.zenlanex.mytvepisode.ShowJobsTest.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.tonicartos.superslim.LayoutManager;
import com.zenlanex.mytvepisode.adapter.PreviouslyRvAdapter;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.AAShow;
import com.zenlanex.mytvepisode.model.EmbeddedEpisode;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.FavPrevShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.sync.SyncShowsAlarmReceiver;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Rules the show jobs rest on: Upcoming sections and their order, Previously order, specials, sync paging. */
@RunWith(RobolectricTestRunner.class)
public class ShowRulesTest {
    /**
     * Restored in tearDown, because setUp changes the JVM-wide default zone.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        StartTest.resetAppSingletons();
        savedZone = TimeZone.getDefault();
        StartTest.setDefaultZone(ShowJobsTest.wednesdayNoonZone());
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(savedZone);
        StartTest.resetAppSingletons();
    }

    /** An episode airing minutesFromNow (null: no air stamp), number 0 for a special. */
    private static Episode episode(int id, int season, int number, Long minutesFromNow) {
        Episode episode = new Episode();
        episode.id = id;
        episode.season = season;
        episode.number = number;
        // Example: 2 * DAY formats now plus 2880 minutes as a UTC stamp with a "+00:00" offset
        // from the xxx pattern.
        episode.airStamp = minutesFromNow == null ? null : OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutesFromNow)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
        return episode;
    }

    private static Show show(int id, String status, Episode next, Episode previous) {
        Show show = new Show();
        show.id = id;
        // Names are "S" plus the id, so the expected rows read "S1", "S2" and so on.
        show.name = "S" + id;
        show.status = status;
        show.embeddedEpisode = new EmbeddedEpisode();
        show.embeddedEpisode.nextEpisode = next;
        show.embeddedEpisode.previousEpisode = previous;
        return show;
    }

    @Test
    public void sectionsFollowStatusAndNextDateAndSortByDateWithinASection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FavUpcomingShow> shows = new ArrayList<>();
        // Show 2 is "In Development" with a dated next episode, show 4's status is lower case,
        // show 5's "Pilot" is unlisted, and show 7 has no episodes at all.
        for (Show show : new Show[]{
                show(1, "Running", episode(11, 1, 1, 20 * DAY), null),
                show(2, "In Development", episode(21, 1, 1, 2 * DAY), null),
                show(3, "Ended", null, episode(31, 1, 1, -40 * DAY)),
                show(4, "running", episode(41, 2, 2, 7 * DAY), null),
                show(5, "Pilot", null, episode(51, 1, 3, -3 * DAY)),
                show(6, "Ended", null, episode(61, 5, 9, -5 * DAY)),
                show(7, "Running", null, null),
                show(8, "Running", episode(81, 3, 4, 15 * DAY), null)}) {
            shows.add(new FavUpcomingShow(show));
        }
        UpcomingRvAdapter adapter = new UpcomingRvAdapter(activity, new ArrayList<>(), 0);
        adapter.setFavUpcomingShowList(shows);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        // Within Upcoming, S8 (15 days) comes before S1 (20 days). Ended sorts by previous date,
        // latest first: S6 (-5) before S3 (-40). S7 with nothing falls into TBA and the Pilot show
        // into Others.
        assertEquals(List.of("# This week", "S2 | Season 1, Episode 1 | 2 days left",
                "# Next week", "S4 | Season 2, Episode 2 | 7 days left",
                "# Upcoming", "S8 | Season 3, Episode 4 | 15 days left", "S1 | Season 1, Episode 1 | 20 days left",
                "# TBA", "S7 |  |  days left",
                "# Ended", "S6 | Season 5, Episode 9 |", "S3 | Season 1, Episode 1 |",
                "# Others", "S5 | Season 1, Episode 3 | -3"), ShowJobsTest.rows(list));
        // A dated next episode turns the In Development show into Running.
        assertEquals("Running", shows.stream().filter(s -> s.getId() == 2).findFirst().get().getStatus());
        // Counting headers, position 5 is S8's row. Position 4 is the Upcoming header, which has
        // no show name.
        assertEquals(List.of(5), adapter.getPositionList(8));
        assertEquals("S8", adapter.getShowNameByPosition(5));
        assertNull(adapter.getShowNameByPosition(4));
    }

    @Test
    public void eachSyncReplacesTheRowsAndStopsAtTheFirstEmptyPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiData first = new ApiData();
        first.show(1, "One", "Running", 5, 10);
        first.show(2, "Two", "Running", 6, 20);
        first.serve();
        ShowJobsTest.sync(app, new Intent(app, SyncShowsAlarmReceiver.class));
        ApiData second = new ApiData();
        second.show(1, "One v2", "Running", 7, 30);
        // Show 2 is missing from this run, so the second sync must drop its row.
        second.show(300, "Page one", "Running", 1, 1);
        // Id 800 lies past page two, which has no shows, so the sync stops before it.
        second.show(800, "After the empty page two", "Running", 1, 1);
        second.serve();
        ShowJobsTest.sync(app, new Intent(app, SyncShowsAlarmReceiver.class));

        List<AAShow> rows = new Select().from(AAShow.class).orderBy("ShowId").execute();
        assertEquals(List.of("One v2", "Page one"), rows.stream().map(r -> r.name).collect(Collectors.toList()));
        assertEquals(7, rows.get(0).rating, 0);

        // A server with no show at all fails the sync: the rows and the last sync date stay.
        SharedPrefsHelper.getInstance(app).putString(Constants.LAST_SYNC_DATE_STR, "2020-01-01");
        new ApiData().serve();
        ShowJobsTest.sync(app, new Intent(app, SyncShowsAlarmReceiver.class));
        assertEquals(2, new Select().from(AAShow.class).execute().size());
        assertEquals("2020-01-01", SharedPrefsHelper.getInstance(app).getString(Constants.LAST_SYNC_DATE_STR));
    }

    @Test
    public void previouslyKeepsTheOrderOfShowsThatAiredAtTheSameTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows 1 and 2 share one Episode and so one stamp. The result S1, S2, S3 shows that equal
        // times keep their input order and older episodes follow.
        Episode sameTime = episode(11, 1, 1, -DAY);
        List<FavPrevShow> shows = new ArrayList<>(List.of(new FavPrevShow(show(1, "Running", null, sameTime)),
                new FavPrevShow(show(2, "Running", null, sameTime)), new FavPrevShow(show(3, "Running", null, episode(31, 1, 1, -2 * DAY)))));
        PreviouslyRvAdapter adapter = new PreviouslyRvAdapter(activity, new ArrayList<>());
        adapter.setFavPrevShowList(shows);
        assertEquals(List.of("S1", "S2", "S3"), List.of(adapter.getShowNameByPosition(0),
                adapter.getShowNameByPosition(1), adapter.getShowNameByPosition(2)));
    }
}
