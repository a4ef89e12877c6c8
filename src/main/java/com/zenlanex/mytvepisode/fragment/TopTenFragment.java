/*
 * Shows the most popular TV shows ten at a time, in a list that loads more as the user scrolls.
 * callTopTenShowService reads one page of show ids and popularity values from Firebase, ordered by
 * value and walked downward from a saved cursor. createTopTenList then fetches each show over
 * Retrofit and hands the finished page to the adapter through onResponseCompleted. The cursor
 * fields, the all-retrieved flag and the counter pair are shared state, and resetPaginationData
 * clears them before a fresh first page. Swipe-to-refresh restarts paging, and favorite add and
 * remove events on the bus redraw the rows while the fragment is resumed.
 */
package com.zenlanex.mytvepisode.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.adapter.TopTenRvAdapter;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnItemClickListener;
import com.zenlanex.mytvepisode.event.RemoveFavoriteShowEvent;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.model.TopTen;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopTenFragment extends BaseFragment {
    private static final String TAG = "TopTenFragment";
    /**
     * Page size. Each query asks for one entry more than this, and that extra, lowest entry
     * becomes the cursor for the next page.
     */
    private static final int LIMIT = 10;

    private TopTenRvAdapter adapter;
    private RecyclerView topTenRecyclerView;
    private ProgressBar progressBar;
    private LinearLayout linNetworkWarning;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced on each online refresh, so its loading state and previousTotal start again from
     * zero.
     */
    private EndlessScrollListener endlessScrollListener;
    private AdView bannerAdView;

    //The flag to check if all the popular tv shows have been retrieved.
    private boolean allTopTenShowRetrieved;
    //The last retrieved tv show key.
    private String lastRetrievedKey;
    //The last retrieved tv show value's popularity.
    private Object lastRetrievedValue;

    /**
     * Set for every page in createTopTenList and counted by that page's Retrofit callbacks. A page
     * completes only while its pair is still current, so a refresh or a later page drops it.
     */
    AtomicInteger nSuccess;
    AtomicInteger nFailure;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_top_ten, container, false);
        // initViews finds every view through mainLayout, so it has to run after the inflate.
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout = mainLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.colorPrimaryDark),
                ContextCompat.getColor(context, R.color.colorPrimary));

        topTenRecyclerView = mainLayout.findViewById(R.id.toptenRecyclerView);
        progressBar = mainLayout.findViewById(R.id.progressBar);

        mLayoutManager = new LinearLayoutManager(context);
        topTenRecyclerView.setLayoutManager(mLayoutManager);

        // The RecyclerView's size doesn't depend on the adapter content.
        topTenRecyclerView.setHasFixedSize(true);

        endlessScrollListener = new EndlessScrollListener();
        topTenRecyclerView.addOnScrollListener(endlessScrollListener);

        linNetworkWarning = mainLayout.findViewById(R.id.linNetworkWarning);

        adapter = new TopTenRvAdapter(context, new ArrayList<>());
        // A tap replaces this screen with ShowDetailFragment for the tapped show's id and name.
        adapter.setOnItemClickListener((id, name) -> mainActivity.replaceFragment(ShowDetailFragment.newInstance(id, name), true));

        topTenRecyclerView.setAdapter(adapter);

        bannerAdView = mainLayout.findViewById(R.id.bannerAdView);
        requestNewBanner();

        // Starts with no cursor, so the first query reads the top of the ranking.
        resetPaginationData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only this first load shows the progress bar. With no network the warning is shown and
        // nothing is requested until a refresh.
        if (CommonUtils.isNetworkAvailable(context)) {
            linNetworkWarning.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            callTopTenShowService(true);
        } else {
            linNetworkWarning.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    if (CommonUtils.isNetworkAvailable(context)) {
                        linNetworkWarning.setVisibility(View.GONE);

                        // The old listener is swapped for a new one because its previousTotal and
                        // loading state describe the list being cleared. A reused listener would
                        // wait for the item count to pass the old total before paging again.
                        topTenRecyclerView.removeOnScrollListener(endlessScrollListener);
                        // The list is emptied without a notify here; the notify in
                        // onResponseCompleted redraws it once the first page completes.
                        adapter.setTopTenList(new ArrayList<>());

                        endlessScrollListener = new EndlessScrollListener();
                        topTenRecyclerView.addOnScrollListener(endlessScrollListener);

                        resetPaginationData();
                        callTopTenShowService(true);
                    } else {
                        // Offline: the list is cleared and the scroll listener is left removed, so
                        // scrolling loads nothing until a refresh succeeds online.
                        swipeRefreshLayout.setRefreshing(false);

                        topTenRecyclerView.removeOnScrollListener(endlessScrollListener);
                        adapter.setTopTenList(new ArrayList<>());
                        adapter.notifyDataSetChanged();

                        resetPaginationData();
                        linNetworkWarning.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events reach the @Subscribe methods only between onResume and onPause.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Reads one page of the ranking from Firebase and splits it into shows to fetch and the cursor
     * for the next page. initialTime is true for the first load and for refreshes, and only those
     * calls hide the progress bar and the refresh indicator.
     */
    private void callTopTenShowService(boolean initialTime) {

        // The connection is opened for this one read and closed again in both callbacks.
        Firebase.goOnline();
        Firebase ref = new Firebase(Constants.FIREBASE_TOP_TEN_URL);

        Query query;
        if (lastRetrievedKey != null && lastRetrievedValue != null) {

            // endAt is inclusive, so the saved cursor entry comes back as the highest entry of
            // this page and is shown now. The key breaks ties between equal values. The cursor
            // value is unboxed as a long, so stored popularity values must be Long.
            query = ref
                    .orderByValue()
                    .limitToLast(LIMIT + 1)
                    .endAt((long) lastRetrievedValue, lastRetrievedKey);

        } else {

            // With no cursor, the query takes the LIMIT + 1 highest values.
            query = ref
                    .orderByValue()
                    .limitToLast(LIMIT + 1);

        }

        //retrieve the last limit of tv show.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Firebase.goOffline();


                if (initialTime) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }

                //if there is no data means we finished retrieving all popular tv show.
                if (dataSnapshot == null) {
                    allTopTenShowRetrieved = true;
                } else {
                    // A HashMap keeps no order, so the ranking order is not carried into the
                    // fetches; each TopTen carries its popularity instead.
                    Map<String, Object> topTenShows = new HashMap<>();

                    //check if the total count we retrieved is shorter than the limitation
                    //means the last page is reached, so no need to retrieve another time
                    if (dataSnapshot.getChildrenCount() < LIMIT + 1) {
                        for (com.firebase.client.DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            topTenShows.put(snapshot.getKey(), snapshot.getValue());
                        }

                        createTopTenList(topTenShows);
                        allTopTenShowRetrieved = true;

                    } else {
                        // Children arrive in ascending value order, so index 0 is the lowest of
                        // the 11. It is held back as the cursor and the other 10 are fetched.
                        // Example: values 50 to 60 give cursor 50 and shows 51 to 60. The next
                        // query ends at 50 and returns it together with 40 to 49, so cursor 40 and
                        // shows 41 to 50.
                        int i = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (i == 0) {
                                //the first will be retrieved for the next time fetch.
                                lastRetrievedKey = snapshot.getKey();
                                lastRetrievedValue = snapshot.getValue();
                            } else {
                                topTenShows.put(snapshot.getKey(), snapshot.getValue());
                            }

                            i++;
                        }

                        createTopTenList(topTenShows);
                    }
                }
            }

            // A failed read moves no cursor and adds nothing; only the first or refresh load
            // clears its indicators.
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Firebase.goOffline();

                if (initialTime) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Fetches every show of the page at once and collects the results in topTenList, counting
     * answers in a fresh success and failure pair. Storing the pair in the fields marks this page
     * as current, and the identity check in each callback lets only the current page reach the
     * adapter. An empty map makes no calls, so no page is delivered.
     */
    private void createTopTenList(Map<String, Object> topTenShows) {
        final AtomicInteger nSuccess = this.nSuccess = new AtomicInteger(0);
        final AtomicInteger nFailure = this.nFailure = new AtomicInteger(0);
        final int totalResponse = topTenShows.size();

        Api mBackendApi = RestClient.get().create(Api.class);
        final List<TopTen> topTenList = new ArrayList<>();
        for (Map.Entry<String, Object> entry : topTenShows.entrySet()) {
            // The Firebase key is the show id as text; a non-numeric key makes Integer.parseInt
            // throw NumberFormatException here.
            Call<Show> call = mBackendApi.getEmbeddedShowById(Integer.parseInt(entry.getKey()));
            call.enqueue(new Callback<Show>() {
                @Override
                public void onResponse(Call<Show> call, Response<Show> response) {
                    // An error status has no show and counts as a failure.
                    if (response.body() == null) {
                        nFailure.incrementAndGet();
                    } else {
                        nSuccess.incrementAndGet();
                        TopTen topTen = new TopTen(response.body());
                        // The Firebase value becomes the popularity and has to be a Long for this
                        // cast.
                        topTen.popularity = ((Long) entry.getValue()).doubleValue();
                        topTenList.add(topTen);
                    }

                    // The first check is CommonUtils' test of this page's counters against
                    // totalResponse. The second check drops the page if a refresh has nulled the
                    // field or a later page has replaced it. Example: after a refresh, this page's
                    // counter no longer equals the field, so its shows are never added.
                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse) && nSuccess == TopTenFragment.this.nSuccess) {
                        onResponseCompleted(topTenList);
                    }
                }

                @Override
                public void onFailure(Call<Show> call, Throwable e) {
                    // Network errors count as failures, so the page can still complete with the
                    // shows that did arrive.
                    nFailure.incrementAndGet();
                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse) && nSuccess == TopTenFragment.this.nSuccess) {
                        onResponseCompleted(topTenList);
                    }
                    Log.e(TAG, e.toString());
                }

            });
        }

    }

    /**
     * Appends a finished page and redraws. topTenList is in the order the responses arrived, not
     * in ranking order.
     */
    private void onResponseCompleted(List<TopTen> topTenList) {

        adapter.addTopTenList(topTenList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts paging back to its first-page state; this is called at setup and before every refresh.
     */
    private void resetPaginationData() {
        allTopTenShowRetrieved = false;
        // A page still loading from before the reset no longer completes.
        nSuccess = null;

        //The last retrieved tv show key.
        lastRetrievedKey = null;
        //The last retrieved tv show value's popularity.
        lastRetrievedValue = null;
    }

    /**
     * Asks for the next page when the user scrolls near the end of the list. loading blocks repeat
     * requests until the item count grows past previousTotal, which happens once a page is added.
     * If a page adds nothing, loading stays true and no further page is asked for until a refresh
     * installs a new listener.
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {

        int pastVisibleItems, visibleItemCount, totalItemCount;
        private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: with 10 items, 6 visible and the first visible at 2, 10 - 6 = 4 is less
            // than 2 + 5 = 7, so the next page is requested. Nothing is requested once
            // allTopTenShowRetrieved is set.
            if (!allTopTenShowRetrieved && !loading && totalItemCount - visibleItemCount
                    < (pastVisibleItems + visibleThreshold)) {
                // End has been reached

                Log.d("Scroll", "scroll end, so get new data");

                callTopTenShowService(false);
                // Set after the asynchronous call, so later scrolls do not ask again before the
                // page arrives.
                loading = true;
            }

            Log.d("onscroll","firstVisibleItem : "+pastVisibleItems+"  visibleItemCount : "+visibleItemCount+" totalItemCount : "+totalItemCount);
        }

    }

    /**
     * Loads a banner ad and makes the banner visible only once an ad has loaded.
     */
    private void requestNewBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes the favorite id set from shared preferences with the new id added, gives it to the
     * adapter, then redraws every row.
     */
    @Subscribe
    public void onFavShowAdded(AddFavoriteShowEvent addFavoriteShowEvent) {

        Set<String> addedShowIdSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
        addedShowIdSet.add(String.valueOf(addFavoriteShowEvent.getId()));
        adapter.setAddedShowIdSet(addedShowIdSet);

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFavShowRemoved(RemoveFavoriteShowEvent removeFavoriteShowEvent) {

        // Works like onFavShowAdded but removes the id; removing an id that is not in the set
        // changes nothing.
        Set<String> addedShowIdSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
        addedShowIdSet.remove(String.valueOf(removeFavoriteShowEvent.getId()));
        adapter.setAddedShowIdSet(addedShowIdSet);

        adapter.notifyDataSetChanged();
    }
}
