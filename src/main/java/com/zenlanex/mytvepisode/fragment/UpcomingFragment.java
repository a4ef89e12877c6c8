/*
 * Shows upcoming episodes of the user's favorite shows in a sectioned list with headers, laid out
 * by the superslim LayoutManager. The first list comes from the fragment arguments. After that,
 * other code changes the list through the public add, remove and scroll methods, which wait 500 ms
 * on a Handler before touching the list and then scroll to the show. Swipe-to-refresh and the
 * long-press delete menu only post bus events, and a time-zone event switches the air-time format.
 * mHeaderDisplay holds header flags that each setter passes straight to the adapter.
 */
package com.zenlanex.mytvepisode.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnFavItemClickListener;
import com.zenlanex.mytvepisode.event.OnItemLongClickListener;
import com.zenlanex.mytvepisode.event.RefreshFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.RemoveFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.TimeZoneCorrectionChangeEvent;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.Constants;
import com.squareup.otto.Subscribe;
import com.tonicartos.superslim.LayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UpcomingFragment extends BaseFragment {
    private static final String TAG = "UpcomingFragment";

    private UpcomingRvAdapter adapter;
    private RecyclerView upcomingRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bit flags: 8 for overlaid headers, 0x10 for sticky headers, and the remaining bits for the
     * header mode.
     */
    private int mHeaderDisplay;
    private boolean mAreMarginsFixed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_upcoming, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {

        swipeRefreshLayout = mainLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.colorPrimaryDark),
                ContextCompat.getColor(context, R.color.colorPrimary));

        upcomingRecyclerView = mainLayout.findViewById(R.id.upcomingRecyclerView);
        upcomingRecyclerView.setLayoutManager(new LayoutManager(context));

        // Built while mHeaderDisplay is still 0; the setters below give the adapter the real
        // flags.
        adapter = new UpcomingRvAdapter(context, new ArrayList<>(), mHeaderDisplay);

        // Default header display mode
        setHeadersSticky(true);
        // Example: sticky first gives 0x10, then mode 1 gives 0x10 | 1 = 0x11, so headers are
        // sticky and not overlaid.
        setHeaderMode(1);
        adapter.setMarginsFixed(mAreMarginsFixed);
        adapter.setHeaderDisplay(mHeaderDisplay);

        // Tapping an episode opens ShowDetailFragment at that episode; the two-argument form opens
        // the show without one.
        adapter.setOnItemClickListener(new OnFavItemClickListener() {
            @Override
            public void onItemClick(@IntRange(from = 0) int id, @NonNull String name, @NonNull int episodeId) {
                ShowDetailFragment showDetailFragment = ShowDetailFragment.newInstance(id, name, episodeId);
                mainActivity.replaceFragment(showDetailFragment, true); }

            @Override
            public void onItemClick(@IntRange(from = 0) int id, @NonNull String name) {
                ShowDetailFragment showDetailFragment = ShowDetailFragment.newInstance(id, name);
                mainActivity.replaceFragment(showDetailFragment, true);
            }
        });
        // A long press offers the delete menu for that show's id.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onLongClick(@IntRange(from = 0) int id, @NonNull View view) {
                showPopupMenu(id, view);
            }
        });


        upcomingRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments or without the FAV_UPCOMING_SHOWS key, the list stays empty until
        // shows are added through the public methods.
        if (bundle != null) { //open from favorite tv show list screen
            if(bundle.containsKey(Constants.FAV_UPCOMING_SHOWS)) {
                ArrayList<FavUpcomingShow> favUpcomingShows = bundle.getParcelableArrayList(Constants.FAV_UPCOMING_SHOWS);

                adapter.setFavUpcomingShowList(favUpcomingShows);
                adapter.notifyDataSetChanged();
            }
        }


        // The refresh only posts RefreshFavoriteShowEvent. Nothing in this class stops the
        // indicator except setRefreshing.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    BusProvider.getInstance().post(new RefreshFavoriteShowEvent());
                }
        );
    }

    /**
     * Picks the time-zone-corrected or the plain air-stamp pattern, both in the application's
     * locale, and has the adapter redraw its items.
     */
    @Subscribe
    public void onTimeZoneCorrectionChange(TimeZoneCorrectionChangeEvent timeZoneCorrectionChangeEvent){
        if (timeZoneCorrectionChangeEvent.isTimeZoneCorrection())
            adapter.setAirStampFormat(new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale()));
        else
            adapter.setAirStampFormat(new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale()));


        adapter.notifyItems();
    }

    /**
     * Adds one show unless it is already listed, then scrolls to it. positionList is read at call
     * time, before the 500 ms delay, so the branch is chosen by the list as it was then.
     */
    public void addFavUpcomingShow(Show show) {
        List<Integer> positionList = adapter.getPositionList(show.id);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (positionList == null || positionList.isEmpty()) {
                    adapter.addFavoriteShow(new FavUpcomingShow(show));
                    adapter.notifyDataSetChanged();

                    List<Integer> newPositionList = adapter.getPositionList(show.id);
                    if (newPositionList != null && !newPositionList.isEmpty()) {
                        // Scrolls to one row above the show's first row; for example, a first row
                        // of 4 scrolls to 3.
                        upcomingRecyclerView.smoothScrollToPosition(newPositionList.get(0) - 1);
                    }
                } else {
                    upcomingRecyclerView.smoothScrollToPosition(positionList.get(0) - 1);
                }
            }
        }, 500);

    }

    /**
     * Adds every show in order, redraws once, then scrolls to the first show of the list. Unlike
     * addFavUpcomingShow, it does not check for shows already listed.
     */
    public void addFavUpcomingShowList(List<Show> shows) {
        if (shows == null || shows.isEmpty())
            return;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                for (int i = 0; i < shows.size(); i++) {
                    Show tmpShow = shows.get(i);
                    adapter.addFavoriteShow(new FavUpcomingShow(tmpShow));
                }

                adapter.notifyDataSetChanged();

                List<Integer> positionList = adapter.getPositionList(shows.get(0).id);
                if (positionList != null && !positionList.isEmpty()) {
                    try {
                        upcomingRecyclerView.smoothScrollToPosition(positionList.get(0) - 1);
                    } catch (Exception e) {
                        // The scroll target may not be resolvable; ignore.
                    }
                }
            }
        }, 500);

    }

    /**
     * Returns the name at the show's first row at once, or null when the show is not listed. The
     * scroll itself runs 500 ms later.
     */
    public String smoothScrollToFavShow(int showId) {

        List<Integer> positionList = adapter.getPositionList(showId);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (positionList != null && !positionList.isEmpty()) {
                    upcomingRecyclerView.smoothScrollToPosition(positionList.get(0) - 1);
                }
            }
        }, 500);

        return positionList != null && !positionList.isEmpty() ? adapter.getShowNameByPosition(positionList.get(0)) : null;
    }

    /**
     * Passes every row of the show to the adapter; a show with no rows is ignored.
     */
    public void removeFavUpcomingShow(int showId) {
        List<Integer> positionList = adapter.getPositionList(showId);

        if (positionList != null && !positionList.isEmpty()) {
            adapter.removeFavoriteShow(positionList);
        }
    }

    /**
     * Checks whether the headers will be overlaid on top of items.
     */
    public boolean areHeadersOverlaid() {
        return (mHeaderDisplay & 8) != 0;
    }

    /**
     * Checks whether headers will pin to the top.
     */
    public boolean areHeadersSticky() {
        return (mHeaderDisplay & 0x10) != 0;
    }

    public boolean areMarginsFixed() {
        return mAreMarginsFixed;
    }

    /**
     * Returns the current header display flags.
     */
    public int getHeaderMode() {
        return mHeaderDisplay;
    }

    /**
     * Sets the mode for headers to take, keeping the overlay and sticky flags.
     */
    public void setHeaderMode(int which) {
        // & binds tighter than |, so this keeps only bits 8 and 0x10 and ORs in which, dropping
        // earlier mode bits. Example: 0x19 with which 2 gives 0x18 | 2 = 0x1A.
        mHeaderDisplay = mHeaderDisplay & 8 | mHeaderDisplay & 0x10 | which;
        adapter.setHeaderDisplay(mHeaderDisplay);
    }

    /**
     * Sets whether to overlay headers on top of the first item in a section.
     */
    public void setHeadersOverlaid(boolean areHeadersOverlaid) {
        // Example: 0x11 becomes 0x19 when set and stays 0x11 when cleared; other bits are
        // untouched.
        mHeaderDisplay = areHeadersOverlaid
                ? mHeaderDisplay | 8
                : mHeaderDisplay & ~8;
        adapter.setHeaderDisplay(mHeaderDisplay);
    }

    /**
     * Sets headers to pin to the top of the RecyclerView.
     */
    public void setHeadersSticky(boolean areHeadersSticky) {
        mHeaderDisplay = areHeadersSticky
                ? mHeaderDisplay | 0x10
                : mHeaderDisplay & ~0x10;
        adapter.setHeaderDisplay(mHeaderDisplay);
    }

    /**
     * Sets whether margins have fixed height for every item.
     */
    public void setMarginsFixed(boolean areMarginsFixed) {
        mAreMarginsFixed = areMarginsFixed;
        adapter.setMarginsFixed(mAreMarginsFixed);
    }

    /**
     * Long-press menu built from menu_option. Only item_delete is handled, by posting
     * RemoveFavoriteShowEvent for the show; returning true marks that click as consumed.
     */
    private void showPopupMenu(int showId, View view) {
        // create popup menu
        PopupMenu popup = new PopupMenu(context, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_delete:
                        // delete menu
                        BusProvider.getInstance().post(new RemoveFavoriteShowEvent(showId));
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        // inflate and show menu
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_option, popup.getMenu());
        popup.show();
    }

    public void setRefreshing(boolean refreshing) {
        // May be called before onCreateView has found the layout; the null check makes that call
        // do nothing.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(refreshing);
    }
}
