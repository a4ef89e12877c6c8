/*
 * Shows a list of TV shows in one of two modes: a popularity ranking, or the show credits of one
 * cast member under a header for that person. In ranking mode, each page of ten rows is read from
 * the local AAShow table, sorted by a weighted rating-and-weight score. Each show on the page is
 * then fetched from the Api, and the results are gathered into TopTen rows for
 * PopularityRvAdapter. The nested EndlessScrollListener pages by advancing currentPage and loading
 * the next page near the end of the list, while cast mode fetches all credits in one request. When
 * no network is found at start, or the cast request fails, the warning strip and pull-to-refresh
 * both call fillRecyclerView again, and favourite events from the bus update the adapter while the
 * fragment is resumed.
 */
package com.zenlanex.mytvepisode.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Select;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.adapter.PopularityRvAdapter;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnItemClickListener;
import com.zenlanex.mytvepisode.event.RemoveFavoriteShowEvent;
import com.zenlanex.mytvepisode.model.AAShow;
import com.zenlanex.mytvepisode.model.Cast;
import com.zenlanex.mytvepisode.model.CastCredit;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.model.TopTen;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularityFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PopularityFragment.class.getSimpleName();
    /**
     * Page size for the local query: getPopularShowByPage skips page*LIMIT rows and then returns
     * at most this many.
     */
    private static final int LIMIT = 10;

    /**
     * Set only by newInstanceForCastDetail; a fragment made with the public constructor stays in
     * ranking mode and never reads cast.
     */
    private boolean isForCastDetail = false;
    private Cast cast;
    private RelativeLayout castLayout;
    private RoundedImageView castImageView;
    private TextView castNameTextView;


    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView popularityRecyclerView;
    private PopularityRvAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private LinearLayout linNetworkWarning;
    private ProgressBar progressBar;
    /**
     * Counters of succeeded and failed show requests for the page being loaded; createTopTenList
     * resets both to zero before it enqueues anything.
     */
    AtomicInteger nSuccess, nFailure;
    /**
     * Zero-based page index into the local ranking; reset in initViews and advanced by
     * EndlessScrollListener once the adapter's item count grows.
     */
    private int currentPage;
    private LinearLayoutManager mLayoutManager;

    private AdView bannerAdView;

    public PopularityFragment() {
        // Required empty public constructor
    }

    /**
     * Mode and cast are written straight into the fields, not into fragment arguments.
     */
    public static PopularityFragment newInstanceForCastDetail(Cast cast) {
        PopularityFragment fragment = new PopularityFragment();
        fragment.isForCastDetail = true;
        fragment.cast = cast;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainLayout = inflater.inflate(R.layout.fragment_popularity, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout =  mainLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimaryDark),
                ContextCompat.getColor(context, R.color.colorPrimary));
        // Pull-to-refresh stays off while data can load; it is turned on only as a retry path when
        // offline or after a failed cast request.
        swipeRefreshLayout.setEnabled(false);
        popularityRecyclerView =  mainLayout.findViewById(R.id.popularityRecyclerView);
        progressBar = mainLayout.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(context);
        popularityRecyclerView.setLayoutManager(mLayoutManager);
        popularityRecyclerView.setHasFixedSize(true);
        // Created in both modes, but attached to the list only in ranking mode, below.
        endlessScrollListener = new EndlessScrollListener();
        linNetworkWarning =  mainLayout.findViewById(R.id.linNetworkWarning);
        linNetworkWarning.setOnClickListener(this);

        adapter = new PopularityRvAdapter(context, new ArrayList<TopTen>());
        popularityRecyclerView.setAdapter(adapter);

        if (isForCastDetail) {
            castLayout =  mainLayout.findViewById(R.id.castLayout);
            castImageView =  mainLayout.findViewById(R.id.personImageView);
            castNameTextView =  mainLayout.findViewById(R.id.personNameTextView);
            castNameTextView.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf"));
            castNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));

            // Converts 10 dp to pixels for the left margin of the person image; at a density of
            // 2.0 this gives 20 px.
            int imageViewMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.showImageWidth),
                    (int) getResources().getDimension(R.dimen.showImageHeight)
            );
            layoutParams.setMargins(imageViewMargin, 0, 0, 0);
            castImageView.setLayoutParams(layoutParams);
            castNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            castLayout.setVisibility(View.VISIBLE);
            castLayout.setBackgroundResource(R.color.dividerColor);
            // Setting a listener makes the header clickable, so it takes taps itself rather than
            // passing them to the views behind it.
            castLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Intentionally does nothing
                }
            });
            setCastInfo();
        } else {
            // Only ranking rows page on scroll and open ShowDetailFragment on tap; cast mode sets
            // up neither.
            popularityRecyclerView.addOnScrollListener(endlessScrollListener);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int showId, String showName) {
                    mainActivity.replaceFragment(ShowDetailFragment.newInstance(showId, showName), true);
                }
            });
        }

        bannerAdView = mainLayout.findViewById(R.id.bannerAdView);
        // Paging starts again from the first page each time the views are built.
        currentPage = 0;
        requestNewBanner();
    }

    private void setCastInfo() {
        // With no image object the person view keeps its layout default; Picasso loads the medium
        // image scaled down to fit 210 by 295 px, and smaller images are not enlarged.
        if (cast.person.image != null) {
            Picasso.with(context)
                    .load(cast.person.image.medium)
                    .resize(210, 295).onlyScaleDown()
                    .into(castImageView);
        }
        castNameTextView.setText(cast.person.name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load happens only with a network; otherwise the warning and pull-to-refresh
        // become the ways to retry.
        if (CommonUtils.isNetworkAvailable(context)) {
            fillRecyclerView();
        } else {
            linNetworkWarning.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; progress then shows through progressBar
                // inside fillRecyclerView.
                swipeRefreshLayout.setRefreshing(false);
                if (CommonUtils.isNetworkAvailable(context)) {
                    fillRecyclerView();
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        });
    }

    private List<AAShow> getPopularShowByPage(int page) {
        // Ranks by Rating*9.0 + Weight*1.1, highest first; for example rating 8 and weight 90
        // score 72 + 99 = 171. Page 2 uses offset 20, so it holds ranks 21 to 30.
        return new Select().from(AAShow.class).orderBy("((Rating*9.0) + (Weight*1.1)) DESC").limit(LIMIT).offset(page*LIMIT).execute();
    }

    private void createTopTenList(List<AAShow> aaShowList) {
        if (aaShowList != null) {

            // Both counters and totalResponse are passed to
            // CommonUtils.isServiceResponsesCompleted after every callback; the list is handed to
            // onResponseCompleted when that reports the batch done. With an empty page no call is
            // enqueued, so onResponseCompleted is not reached from here.
            nSuccess = new AtomicInteger(0);
            nFailure = new AtomicInteger(0);
            final int totalResponse = aaShowList.size();

            Api apiService = RestClient.get().create(Api.class);
            final List<TopTen> topTenList = new ArrayList<>();
            // One request per local row, all enqueued at once; topTenList fills in the order the
            // responses arrive, which need not match the local ranking order.
            for (final AAShow aaShow : aaShowList) {
                Call<Show> call = apiService.getEmbeddedShowById(aaShow.id);
                call.enqueue(new Callback<Show>() {
                    @Override
                    public void onResponse(Call<Show> call, Response<Show> response) {
                        nSuccess.incrementAndGet();

                        final Show show = response.body();
                        // A missing body or a non-positive id skips the row but still counts as a
                        // success, so the batch can still complete.
                        if (show != null && show.id > 0) {
                            TopTen topTen = new TopTen(show);
                            // The displayed score is computed from the local row with the
                            // coefficients in Constants, not taken from the fetched show.
                            topTen.popularity = aaShow.rating * Constants.COEFFICIENT_RATING + aaShow.weight * Constants.COEFFICIENT_WEIGHT;
                            topTenList.add(topTen);
                        }
                        if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                            onResponseCompleted(topTenList);
                        }
                    }

                    @Override
                    public void onFailure(Call<Show> call, Throwable t) {
                        // A failure counts toward completion as well, so one failed show does not
                        // hold back the rest of the page.
                        nFailure.incrementAndGet();
                        if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                            onResponseCompleted(topTenList);
                        }
                        Log.e(TAG, t.toString());
                    }
                });
            }
        }
    }

    /**
     * Fetches all credits of the person in one request, with no paging. On failure the list is
     * left unchanged and the network warning offers a retry.
     */
    private void createCastCreditList(int personId) {
        Api apiService = RestClient.get().create(Api.class);
        Call<List<CastCredit>> call = apiService.getCastCredits(personId);
        call.enqueue(new Callback<List<CastCredit>>() {
            @Override
            public void onResponse(Call<List<CastCredit>> call, Response<List<CastCredit>> response) {
                // On a non-success response the body can be null; setShowList then passes an empty
                // list, which still hides the progress bar.
                List<CastCredit> castCreditList = response.body();
                setShowList(castCreditList);
            }

            @Override
            public void onFailure(Call<List<CastCredit>> call, Throwable t) {
                Log.e(TAG, t.toString());
                // As offline: the warning and pull-to-refresh both retry.
                progressBar.setVisibility(View.GONE);
                linNetworkWarning.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setEnabled(true);
            }
        });
    }

    private void setShowList(List<CastCredit> castCreditList) {
        List<TopTen> topTenList = new ArrayList<>();
        if (castCreditList != null) {
            for (CastCredit castCredit : castCreditList) {
                // Each credit's embedded show becomes a row; popularity is not set for cast rows.
                TopTen topTen = new TopTen(castCredit.embeddedShow.show);
                topTenList.add(topTen);
            }
        }
        onResponseCompleted(topTenList);
    }

    /**
     * The single end point for both modes: it hides the spinner, hands the rows to
     * adapter.addTopTenList and redraws the whole list.
     */
    private void onResponseCompleted(List<TopTen> topTenList) {
        progressBar.setVisibility(View.GONE);
        adapter.addTopTenList(topTenList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events reach this fragment only between onResume and onPause, because onPause
        // unregisters it.
        BusProvider.getInstance().register(this);
    }

    /*************
     * Load Banner
     *************/
    private void requestNewBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        // The banner is made visible only once an ad has loaded.
        bannerAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linNetworkWarning:
                // Tapping the warning retries only if a network is now available; otherwise it
                // does nothing.
                if (CommonUtils.isNetworkAvailable(context)) {
                    fillRecyclerView();
                }
                break;
        }
    }

    @Subscribe
    public void onFavShowAdded(AddFavoriteShowEvent event) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        Set<String> showHashSet = sharedPrefsHelper.getStringSet(Constants.KEY_ADDED_SHOW);
        // The favourite id is stored as a string in the set the adapter uses to mark rows, and
        // every row is redrawn.
        showHashSet.add(String.valueOf(event.getId()));
        adapter.setAddedShowIdSet(showHashSet);
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFavShowRemoved(RemoveFavoriteShowEvent event) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        Set<String> showHashSet = sharedPrefsHelper.getStringSet(Constants.KEY_ADDED_SHOW);
        // Mirrors onFavShowAdded: drops the id's string from the set and redraws every row.
        showHashSet.remove(String.valueOf(event.getId()));
        adapter.setAddedShowIdSet(showHashSet);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    private void fillRecyclerView() {
        // Hides the retry controls and shows the spinner before loading; onResponseCompleted or
        // the cast failure path hides the spinner again.
        swipeRefreshLayout.setEnabled(false);
        linNetworkWarning.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (!isForCastDetail) {
            createTopTenList(getPopularShowByPage(currentPage));
        } else {
            createCastCreditList(cast.person.id);
        }
    }

    /**
     * Loads the next page when the last visible row comes within visibleThreshold rows of the end.
     * While loading is true, it waits until the item count rises above previousTotal, which marks
     * that the last request has added rows; it then records the new total and moves currentPage
     * on.
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private int visibleThreshold = 5;
        private int previousTotal = 0;
        private boolean loading = true;
        int visibleItemCount, totalItemCount, pastVisibleItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            // At first loading is true and previousTotal is 0, so the first page of 10 rows sets
            // previousTotal to 10 and currentPage to 1.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // Example: 10 items, 6 visible, first visible 0 gives 10 - 6 = 4 < 0 + 5, so the next
            // page is requested.
            if (!loading && (totalItemCount - visibleItemCount) < (pastVisibleItems + visibleThreshold)) {
                Log.d("Scroll", "scroll end, so get new data");
                if (isForCastDetail) {
                    createCastCreditList(cast.person.id);
                } else {
                    List<AAShow> aaShowList = getPopularShowByPage(currentPage);
                    createTopTenList(aaShowList);
                }
                // Blocks further requests until the item count grows again.
                loading = true;
            }

            Log.d("onscroll", "firstVisibleItem : " + pastVisibleItems + "  visibleItemCount : " + visibleItemCount + " totalItemCount : " + totalItemCount);
        }
    }

}
