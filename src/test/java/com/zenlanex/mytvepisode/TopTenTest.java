package com.zenlanex.mytvepisode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlanex.mytvepisode.fragment.TopTenFragment;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Job 17: TopTenFragment against the local Firebase database and the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopTenTest {

    @Before
    public void setUp() throws Exception {
        StartTest.resetAppSingletons();
    }

    @After
    public void tearDown() {
        TestServers.settleNetwork();
    }

    /** Counter of show 100 + i: distinct values in an order unlike the ids. */
    private static long count(int i) {
        return (i * 7L) % 25 * 3 + 3;
    }

    /** Seeds n counters and their shows; returns the rows expected in rank order ("1. Show 104"). */
    private static List<String> seed(int n) throws Exception {
        ApiData api = new ApiData();
        StringBuilder counters = new StringBuilder("{");
        for (int i = 0; i < n; i++) {
            api.show(100 + i, "Show " + (100 + i), "Running", 7, 50);
            counters.append(i == 0 ? "" : ",").append("\"").append(100 + i).append("\":").append(count(i));
        }
        api.serve();
        TestServers.seedFirebaseTopTen(counters.append("}").toString());
        List<Integer> ranked = IntStream.range(0, n).boxed()
                .sorted(Comparator.comparingLong(TopTenTest::count).reversed()).collect(Collectors.toList());
        return IntStream.range(0, n).mapToObj(r -> (r + 1) + ". Show " + (100 + ranked.get(r)))
                .collect(Collectors.toList());
    }

    /** Hands the fragment to MainActivity as a caller would and waits for its first page. */
    private static RecyclerView open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.replaceFragment(new TopTenFragment(), true);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.toptenRecyclerView);
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        return list;
    }

    /** The rows as the adapter draws them: rank and show name. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.sequenceTextView)).getText().toString()
                    + ((TextView) holder.itemView.findViewById(R.id.showNameTextView)).getText());
        }
        return rows;
    }

    /** Scrolls to the last row, as the user flinging to the end, and lets the list lay out. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void ranksByCountersPagesFromCursorAndAddRaisesCounter() throws Exception {
        List<String> expected = seed(25);
        RecyclerView list = open();
        assertEquals(expected.subList(0, 10), rows(list));

        scrollToEnd(list);
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(expected.subList(0, 20), rows(list));

        // A row in view; scrolling on would start the next page, whose goOffline may cut the write.
        View row = list.getChildAt(0);
        String id = ((TextView) row.findViewById(R.id.showNameTextView)).getText().toString().substring(5);
        long before = readCounter(id);
        row.findViewById(R.id.addImageView).performClick();
        TestServers.idleUntil(() -> readCounter(id) == before + 1);
        assertTrue(SharedPrefsHelper.getInstance(list.getContext()).getStringSet("keyAddedShow").contains(id));
    }

    @Test
    public void shortLastPageEndsPaging() throws Exception {
        List<String> expected = seed(13);
        RecyclerView list = open();
        scrollToEnd(list);
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(expected, rows(list));

        scrollToEnd(list);
        for (int i = 0; i < 50; i++) { // time for a further page to arrive, were one asked for
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(expected, rows(list));
    }

    @Test
    public void showMissingFromTheApiIsDroppedAndARefreshDropsThePageStillLoading() throws Exception {
        ApiData api = new ApiData();
        api.show(100, "Show 100", "Running", 7, 50);
        api.show(101, "Show 101", "Running", 7, 50);
        api.serve();
        TestServers.seedFirebaseTopTen("{\"100\":5,\"101\":3,\"999\":9}"); // no show 999: 404
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopTenFragment topTen = new TopTenFragment();
        activity.replaceFragment(topTen, true);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = topTen.getView().findViewById(R.id.toptenRecyclerView);
        TestServers.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        List<String> expected = List.of("1. Show 100", "2. Show 101");
        assertEquals(expected, rows(list));

        // A second pull while the first pull's show requests are under way.
        SwipeRefreshLayout swipe = topTen.getView().findViewById(R.id.swipeRefreshLayout);
        pullAndRunUntilThePageIsRead(swipe);
        pullAndRunUntilThePageIsRead(swipe);
        TestServers.settleNetwork();
        assertEquals(expected, rows(list));
    }

    /** Pulls, then runs the main looper one task at a time until the page's counters have been read. */
    private static void pullAndRunUntilThePageIsRead(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        ShowJobsTest.pull(swipe);
        long deadline = System.currentTimeMillis() + 15_000;
        while (swipe.isRefreshing() && System.currentTimeMillis() < deadline) {
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        assertFalse(swipe.isRefreshing());
    }

    private static long readCounter(String id) {
        try {
            return Long.parseLong(TestServers.readFirebase("topten/" + id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
