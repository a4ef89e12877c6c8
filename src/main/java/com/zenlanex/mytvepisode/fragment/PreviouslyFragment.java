/*
 * Lists the user's favourite shows that have a previous episode and opens ShowDetailFragment for a
 * tapped row, with or without an episode id. The list is seeded from the FAV_PREV_SHOWS fragment
 * argument, then changed by callers through the add, remove and scroll methods. Adds and scrolls
 * run 500 ms later on a Handler. Pull-to-refresh and the long-press delete menu do not change data
 * here; they post RefreshFavoriteShowEvent or RemoveFavoriteShowEvent on the bus. Bus events
 * received while resumed change the date format or redraw the rows.
 */
package com.zenlanex.mytvepisode.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.PreviouslyRvAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnFavItemClickListener;
import com.zenlanex.mytvepisode.event.OnItemLongClickListener;
import com.zenlanex.mytvepisode.event.RefreshFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.RemoveFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.TimeZoneCorrectionChangeEvent;
import com.zenlanex.mytvepisode.event.WatchStatusChangeEvent;
import com.zenlanex.mytvepisode.model.FavPrevShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.Constants;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PreviouslyFragment extends BaseFragment {

    private static final String TAG = PreviouslyFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView previouslyRecyclerView;
    private PreviouslyRvAdapter adapter;

    public PreviouslyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_previously, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout =  mainLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimaryDark),
                ContextCompat.getColor(context, R.color.colorPrimary));

        previouslyRecyclerView =  mainLayout.findViewById(R.id.previouslyRecyclerView);
        previouslyRecyclerView.setHasFixedSize(true);
        // The custom manager makes smoothScrollToPosition calls below snap the target row to the
        // top.
        previouslyRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));

        adapter = new PreviouslyRvAdapter(context, new ArrayList<FavPrevShow>());
        adapter.setOnItemClickListener(new OnFavItemClickListener() {
            @Override
            public void onItemClick(int showId, String showName, int episodeId) {
                mainActivity.replaceFragment(ShowDetailFragment.newInstance(showId, showName, episodeId), true);
            }

            @Override
            public void onItemClick(int showId, String showName) {
                mainActivity.replaceFragment(ShowDetailFragment.newInstance(showId, showName), true);
            }
        });
        // A long press opens the options menu for that show rather than opening its detail.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onLongClick(int showId, View view) {
                showPopupMenu(showId, view);
            }
        });

        previouslyRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, or without the key, the list stays empty until rows are added.
        if (arguments != null && arguments.containsKey(Constants.FAV_PREV_SHOWS)) {
            ArrayList<FavPrevShow> favPrevShowList = arguments.getParcelableArrayList(Constants.FAV_PREV_SHOWS);
            adapter.setFavPrevShowList(favPrevShowList);
            adapter.notifyDataSetChanged();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only asks listeners to reload; this fragment clears the spinner when
                // setRefreshing(false) is called.
                BusProvider.getInstance().post(new RefreshFavoriteShowEvent());
            }
        });
    }

    public void addFavPrevShow(final Show show) {
        // The positions are looked up before the delay, so the choice between inserting and
        // scrolling rests on the list as it is at call time.
        final List<Integer> positionList = adapter.getPositionList(show.id);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // A show is added only when it is absent and has a previous episode; a
                        // show already in the list is only scrolled to.
                        if (positionList == null || positionList.isEmpty()) {
                            FavPrevShow favPrevShow = new FavPrevShow(show);
                            if (favPrevShow.getPreviousEpisode() != null) {
                                adapter.addFavPrevShow(new FavPrevShow(show));
                                List<Integer> newPositionList = adapter.getPositionList(show.id);
                                if (newPositionList != null && !newPositionList.isEmpty()) {
                                    int position = newPositionList.get(0);
                                    // Its first position after the add is used both for the insert
                                    // animation and as the scroll target.
                                    adapter.notifyItemInserted(position);
                                    previouslyRecyclerView.smoothScrollToPosition(position);
                                }
                            }
                        } else {
                            previouslyRecyclerView.smoothScrollToPosition(positionList.get(0));
                        }
                    }
                }, 500);
    }

    /**
     * Unlike addFavPrevShow, no check is made for shows already in the list; each show with a
     * previous episode is added, and then every row is redrawn at once.
     */
    public void addFavPrevShowList(final List<Show> showList) {
        if (showList != null && !showList.isEmpty()) {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            for (int i = 0; i < showList.size(); i++) {
                                Show show = showList.get(i);
                                FavPrevShow favPrevShow = new FavPrevShow(show);
                                if (favPrevShow.getPreviousEpisode() != null) {
                                    adapter.addFavPrevShow(new FavPrevShow(show));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Scrolls to the first show in the given list, if it ended up in the
                            // adapter.
                            List<Integer> positionList = adapter.getPositionList(showList.get(0).id);
                            if (positionList != null && !positionList.isEmpty()) {
                                int position = positionList.get(0);
                                previouslyRecyclerView.smoothScrollToPosition(position);
                            }
                        }
                    }, 500);
        }
    }

    /**
     * LinearLayoutManager whose smooth scrolling snaps the target item view to the top of the list.
     */
    public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Swaps the default scroller for one that snaps to the top; the state argument is not
         * used.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the outer manager so the scroller knows which way to move toward a
                // target that is off screen.
                return LinearLayoutManagerWithSmoothScroller.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target row's top with the top of the list.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        }
    }

    /**
     * The name is returned at once from the current positions, while the scroll itself runs 500 ms
     * later; null means the show is not in the list.
     */
    public String smoothScrollToFavShow(final int showId) {
        final List<Integer> positionList = adapter.getPositionList(showId);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (positionList != null && !positionList.isEmpty()) {
                            previouslyRecyclerView.smoothScrollToPosition(positionList.get(0));
                        }
                    }
                }, 500);
        if (positionList != null && !positionList.isEmpty()) {
            int position = positionList.get(0);
            return adapter.getShowNameByPosition(position);
        }
        return null;
    }

    public void removeFavPrevShow(int showId) {
        List<Integer> positionList = adapter.getPositionList(showId);
        // When the show is listed, all of its positions are handed to the adapter together; an
        // unknown id is ignored.
        if (positionList != null && !positionList.isEmpty()) {
            adapter.removeFavPrevShow(positionList);
        }
    }

    private void showPopupMenu(final int showId, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_delete:
                        // Delete only posts the event; the row is not removed here.
                        BusProvider.getInstance().post(new RemoveFavoriteShowEvent(showId));
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.inflate(R.menu.menu_option);
        popupMenu.show();
    }

    public void setRefreshing(boolean isRefreshing) {
        // Null until onCreateView has run, so calls made earlier are ignored.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    @Subscribe
    public void onTimeZoneCorrectionChange(TimeZoneCorrectionChangeEvent event) {
        // Switches rows between the time-zone-corrected and uncorrected air-time formats, both
        // using the application locale, then redraws every row.
        if (event.isTimeZoneCorrection()) {
            adapter.setAirStampFormat(new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC,
                    MyTvEpisodesApplication.getLocale()));
        } else {
            adapter.setAirStampFormat(new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC,
                    MyTvEpisodesApplication.getLocale()));
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onWatchStatusChange(WatchStatusChangeEvent event) {
        // Only redraws; the adapter is expected to read watch status itself when binding rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

}
