/*
 * Shows the user's favourite shows in an Upcoming tab and a Previously tab, and keeps them in step
 * with the stored set of favourite ids and a local cache. When the view is created, it loads every
 * stored id over the network, or from the cache when offline. It can then fetch each show's
 * episodes to find special episodes, and finally builds both tab lists and writes the results back
 * to the cache. While resumed, bus events add, locate, remove or reload shows, and the child tab
 * fragments are updated one show at a time. The shared counter fields mark which network round is
 * current, so a stale round never rebuilds the lists.
 */
package com.zenlanex.mytvepisode.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.adapter.FavoritesViewPagerAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.AlreadyInFavoritesEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.RefreshFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.RemoveFavoriteShowEvent;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.FavPrevShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesFragment extends BaseFragment {

    private static final String TAG = FavoritesFragment.class.getSimpleName();

    private TabLayout favoritesTabLayout;
    private ViewPager favoritesViewPager;
    private FavoritesViewPagerAdapter favoritesViewPagerAdapter;
    private LinearLayout linBlankMessage;
    private AdView bannerAdView;
    private TextView loadingMessageTextView;
    /**
     * This is read once when the class loads. When true, each round becomes two stages: show
     * details, then episodes per show. When false, the round is single-stage.
     */
    private static boolean SPECIAL_EPISODES_INCLUDED = Constants.SPECIAL_EPISODES_INCLUDED;
    /**
     * Gates whether shows carrying a special previous episode are also put in the Previously list,
     * in both the bulk path and the single-show path.
     */
    private static boolean SPECIAL_EPISODES_IN_PREVIOUSLY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainLayout must be set before initViews, because every view lookup there goes through
        // it.
        mainLayout = inflater.inflate(R.layout.fragment_favorites, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    public void initViews() {
        favoritesTabLayout = mainLayout.findViewById(R.id.favoritesTabLayout);
        linBlankMessage = mainLayout.findViewById(R.id.linBlankMessage);
        favoritesViewPager = mainLayout.findViewById(R.id.favoritesViewPager);
        // The tab fragments are children of this fragment, so
        // getChildFragmentManager().getFragments() finds the Upcoming and Previously instances
        // later on.
        favoritesViewPagerAdapter = new FavoritesViewPagerAdapter(context, getChildFragmentManager());
        favoritesViewPager.setAdapter(favoritesViewPagerAdapter);
        // The tab views have to exist before setupTabView replaces them. Run it before this line
        // and getTabCount would return zero.
        favoritesTabLayout.setupWithViewPager(favoritesViewPager);
        favoritesViewPager.setCurrentItem(1);

        bannerAdView = mainLayout.findViewById(R.id.bannerAdView);
        loadingMessageTextView = mainLayout.findViewById(R.id.loadingMessageTextView);
        requestNewBanner();
        setupTabView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The blank message is set from the stored ids straight away, before any network reply
        // arrives.
        checkFavShowBlankVisibility();
        bindDataWithUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Otto delivers the @Subscribe events below only between this call and the unregister in
        // onPause. Add, remove or refresh events posted while paused are not received here.
        BusProvider.getInstance().register(this);
        checkFavShowBlankVisibility();
    }

    /**
     * Shared by callAddedShowService and the list form of checkSpecialEpisodes. Each request bumps
     * exactly one of the two counters, so CommonUtils.isServiceResponsesCompleted can see the
     * batch finish even when some calls fail. Each round's callbacks count on the round's own
     * pair and complete only while it is still the current one, so a refresh drops older rounds.
     */
    AtomicInteger nSuccess;
    AtomicInteger nFailure;

    private void callAddedShowService() {
        // The local copy is what the callbacks count on. The field copy marks this round as
        // current, so a later refresh that replaces the field turns this round's completion into a
        // no-op.
        final AtomicInteger nSuccess = this.nSuccess = new AtomicInteger(0);
        final AtomicInteger nFailure = this.nFailure = new AtomicInteger(0);
        // Each stored entry must parse as an int, because each id is passed through
        // Integer.parseInt to build its request.
        final Set<String> stringSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
        // There is one request per stored id, so the round finishes once this many callbacks have
        // arrived, whether they succeeded or failed.
        final int totalResponse = stringSet.size();
        final ArrayList<Show> responseShowList = new ArrayList<>();
        Api showApi = RestClient.get().create(Api.class);
        if (stringSet.size() > 0) {
            loadingMessageTextView.setVisibility(View.VISIBLE);
            for (String id : stringSet) {
                showApi.getEmbeddedShowById(Integer.parseInt(id)).enqueue(new Callback<Show>() {
                    @Override
                    public void onResponse(Call<Show> call, Response<Show> response) {
                        nSuccess.incrementAndGet();

                        Show show = response.body();

                        // A reply with no body, or with a non-positive id, still counts as a
                        // success, so the round can finish, but it adds nothing to the list.
                        if (show != null) {
                            if (show.id > 0) {
                                responseShowList.add(show);
                            }
                        }

                        // For example, three stored ids start three calls. The last callback to
                        // run sees the counters at 2 and 1 against a total of 3. Only that
                        // callback passes on the list, and only if no refresh has replaced the
                        // counters meanwhile.
                        if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse) && nSuccess == FavoritesFragment.this.nSuccess) {
                            if(SPECIAL_EPISODES_INCLUDED) {
                                checkSpecialEpisodes(responseShowList);
                            } else {
                                onResponsesCompleted(responseShowList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Show> call, Throwable t) {
                        nFailure.incrementAndGet();

                        if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse) && nSuccess == FavoritesFragment.this.nSuccess) {
                            if(SPECIAL_EPISODES_INCLUDED) {
                                checkSpecialEpisodes(responseShowList);
                            } else {
                                onResponsesCompleted(responseShowList);
                            }
                        }

                        Log.e(TAG, t.toString());
                    }
                });
            }
        } else {
            // With no favourites, no request starts and the loading message is never shown. Only
            // the tab spinners are stopped.
            removeRefreshing();
        }
    }

    private void checkSpecialEpisodes(final List<Show> responseShowList) {

        // The episode stage starts its own round and replaces the pair the show stage used. A
        // refresh during this stage therefore stops this stage from completing.
        final AtomicInteger nSuccess = this.nSuccess = new AtomicInteger(0);
        final AtomicInteger nFailure = this.nFailure = new AtomicInteger(0);
        final int totalResponse = responseShowList.size();

        SimpleDateFormat simpleDateFormat;
        // Time-zone correction defaults to true when the preference has never been set, which
        // selects the corrected air-stamp format.
        if(SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true)){
            simpleDateFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        } else {
            simpleDateFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
        }
        // All the callbacks below share this one formatter instance.
        final SimpleDateFormat finalSimpleDateFormat = simpleDateFormat;

        final List<Show> showListContainsSpecialEpisode = new ArrayList<>();

        Api episodeApi = RestClient.get().create(Api.class);

        for (int i = 0; i < responseShowList.size(); i++) {
            final Show show = responseShowList.get(i);

            episodeApi.getEpisodesByShowId(show.id, show.id).enqueue(new Callback<List<Episode>>() {
                @Override
                public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
                    nSuccess.incrementAndGet();

                    List<Episode> episodeList = response.body();

                    Show showWithEmbeddedEpisode = AppUtils.getShowWithEmbeddedEpisode(show, episodeList, finalSimpleDateFormat);

                    // Entries arrive in reply order, not in the order of responseShowList.
                    showListContainsSpecialEpisode.add(showWithEmbeddedEpisode);

                    // The raw episode list is cached per show id, separately from the show itself.
                    CouchBaseLiteHelper.addShowEpisodesToCache(context, show.id, episodeList);

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse) && nSuccess == FavoritesFragment.this.nSuccess) {
                        // Both lists are passed: the plain shows from stage one, and the
                        // episode-enriched copies gathered here.
                        onResponsesCompleted(responseShowList, showListContainsSpecialEpisode);
                    }
                }

                @Override
                public void onFailure(Call<List<Episode>> call, Throwable t) {
                    nFailure.incrementAndGet();

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse) && nSuccess == FavoritesFragment.this.nSuccess) {
                        onResponsesCompleted(responseShowList, showListContainsSpecialEpisode);
                    }

                    Log.e(TAG, t.toString());
                }
            });
        }
        // An empty list starts no request, so no callback would ever complete the round.
        if(responseShowList.size() == 0){
            onResponsesCompleted(responseShowList, showListContainsSpecialEpisode);
        }
    }

    /**
     * Every plain show gets an Upcoming entry. It gets a Previously entry only when FavPrevShow
     * finds a previous episode. Each enriched copy with a next episode adds a second Upcoming
     * entry, so one show can appear twice.
     */
    private void onResponsesCompleted(List<Show> responseShowList, List<Show> showListContainsSpecialEpisode) {
        loadingMessageTextView.setVisibility(View.GONE);
        removeRefreshing();
        ArrayList<FavUpcomingShow> upShowList = new ArrayList<>();
        ArrayList<FavPrevShow> prevShowList = new ArrayList<>();

        for (Show show : responseShowList) {
            FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show);
            upShowList.add(favUpcomingShow);
            FavPrevShow favPrevShow = new FavPrevShow(show);
            if (favPrevShow.getPreviousEpisode() != null) {
                prevShowList.add(favPrevShow);
            }
        }

        for (Show show : showListContainsSpecialEpisode) {
            if(show.embeddedEpisode != null) {
                if(show.embeddedEpisode.nextEpisode != null) {
                    FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show);
                    upShowList.add(favUpcomingShow);
                }
                if(SPECIAL_EPISODES_IN_PREVIOUSLY && show.embeddedEpisode.previousEpisode != null) {
                    FavPrevShow favPrevShow = new FavPrevShow(show);
                    if (favPrevShow.getPreviousEpisode() != null) {
                        prevShowList.add(favPrevShow);
                    }
                }
            }
        }

        favoritesViewPagerAdapter.setFavPrevShowList(prevShowList);
        favoritesViewPagerAdapter.setFavUpcomingShowList(upShowList);
        try{
            // A failure while notifying the adapter is printed rather than allowed to crash the
            // round.
            favoritesViewPagerAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }

        // The plain list is cached so that retrieveDataFromCache can rebuild both tabs offline.
        CouchBaseLiteHelper.addShowsToCache(context, responseShowList);

        // Every plain show gave exactly one Upcoming entry, so a larger count means at least one
        // enriched copy had a next episode. For example, 4 shows plus 1 such copy give 5 > 4, and
        // the enriched list is cached.
        if(upShowList.size() > responseShowList.size()) {
            CouchBaseLiteHelper.addShowsContainsSpecialEpisodeToCache(context, showListContainsSpecialEpisode);
        }

        CouchBaseLiteHelper.addIndeterminateShowsToCache(context, responseShowList);

        // This follows the stored ids, not the built lists, so the message stays hidden whenever
        // any id is stored.
        checkFavShowBlankVisibility();
    }

    /**
     * This is the single-stage version of the method above, used when special episodes are not
     * included. It builds the same lists from the plain shows only.
     */
    private void onResponsesCompleted(List<Show> responseShowList) {
        loadingMessageTextView.setVisibility(View.GONE);
        removeRefreshing();
        ArrayList<FavUpcomingShow> upShowList = new ArrayList<>();
        ArrayList<FavPrevShow> prevShowList = new ArrayList<>();

        for (Show show : responseShowList) {
            FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show);
            upShowList.add(favUpcomingShow);
            FavPrevShow favPrevShow = new FavPrevShow(show);
            if (favPrevShow.getPreviousEpisode() != null) {
                prevShowList.add(favPrevShow);
            }
        }

        favoritesViewPagerAdapter.setFavPrevShowList(prevShowList);
        favoritesViewPagerAdapter.setFavUpcomingShowList(upShowList);

        try{
            favoritesViewPagerAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }

        CouchBaseLiteHelper.addShowsToCache(context, responseShowList);

        // now add indeterminate to cache with watch status
        CouchBaseLiteHelper.addIndeterminateShowsToCache(context, responseShowList);
        checkFavShowBlankVisibility();
    }

    /**
     * getFragments is checked for null before the loop. Replies that arrive after the fragment has
     * left its activity have no spinners to stop.
     */
    private void removeRefreshing() {
        if (!isAdded()) return;
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof UpcomingFragment) {
                    ((UpcomingFragment) fragment).setRefreshing(false);
                } else if (fragment instanceof PreviouslyFragment) {
                    ((PreviouslyFragment) fragment).setRefreshing(false);
                }
            }
        }
    }

    /**
     * Each tab's default label is replaced by an inflated TextView carrying the tab's own text in
     * a bold asset font.
     */
    private void setupTabView() {
        // Change the font for tab layout
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        for (int i = 0; i < favoritesTabLayout.getTabCount(); i++) {
            // Inflating with a null root means the layout's root layout params are not applied.
            // The tab sizes the view itself.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_fav, null);
            tv.setTypeface(typeface);
            tv.setText(favoritesTabLayout.getTabAt(i).getText());
            favoritesTabLayout.getTabAt(i).setCustomView(tv);
        }
    }

    /**
     * Fetches the full show before storing its id. If the call fails, or the body is missing or
     * has a non-positive id, the id is never stored and nothing changes apart from a log line.
     */
    @Subscribe
    public void onFavShowAdded(final AddFavoriteShowEvent event) {
        Api showApi = RestClient.get().create(Api.class);
        showApi.getEmbeddedShowById(event.getId()).enqueue(new Callback<Show>() {
            @Override
            public void onResponse(Call<Show> call, Response<Show> response) {
                Show show = response.body();
                // Add the show into favorite show shared pref string set
                if (show != null) {
                    if (show.id > 0) {
                        // This is a read-modify-write of the stored id set. Adding an id that is
                        // already present leaves the set unchanged.
                        Set<String> stringSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
                        stringSet.add(String.valueOf(show.id));
                        SharedPrefsHelper.getInstance(context).putStringSet(Constants.KEY_ADDED_SHOW, stringSet);
                        String success = String.format(context.getResources().getString(R.string.addedSuccessfully), show.name);
                        Toast.makeText(context, success, Toast.LENGTH_LONG).show();

                        // The air-date alarm is keyed by the show id as a string, matching the
                        // form used when cancelling in onFavShowRemoved.
                        AirDateAlarmReceiver.setShowAlarm(context, String.valueOf(show.id));

                        if(SPECIAL_EPISODES_INCLUDED) {
                            // Unlike the bulk path, this adds the one show straight into the child
                            // tabs, without rebuilding the adapter or counting a round.
                            checkSpecialEpisodes(show);
                        } else {
                            onResponsesCompleted(show);
                        }
                        // Runs right after the id is stored, so the blank message disappears
                        // before the tab update finishes.
                        checkFavShowBlankVisibility();
                    }
                }
            }

            @Override
            public void onFailure(Call<Show> call, Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * This is the single-show counterpart of the list version. No counters are involved. On
     * failure the id stays stored, but this show does not reach the tabs until the next full load.
     */
    private void checkSpecialEpisodes(final Show show) {

        final SimpleDateFormat simpleDateFormat;
        if (SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true)) {
            simpleDateFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        } else {
            simpleDateFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
        }

        Api episodeApi = RestClient.get().create(Api.class);

        episodeApi.getEpisodesByShowId(show.id, show.id).enqueue(
                new Callback<List<Episode>>() {
                    @Override
                    public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
                        List<Episode> episodeList = response.body();

                        Show showWithEmbeddedEpisode = AppUtils.getShowWithEmbeddedEpisode(show, episodeList, simpleDateFormat);

                        // The tabs are updated before the episode list is cached, so the show
                        // appears without waiting on the cache write.
                        onResponsesCompleted(show, showWithEmbeddedEpisode);

                        CouchBaseLiteHelper.addShowEpisodesToCache(context, show.id, episodeList);
                    }

                    @Override
                    public void onFailure(Call<List<Episode>> call, Throwable t) {
                        Log.e(TAG, t.toString());
                    }
                }
        );
    }

    /**
     * The plain show is always added to both tab lists. The enriched copy is appended only when it
     * carries a next episode, or a previous one when SPECIAL_EPISODES_IN_PREVIOUSLY is set.
     */
    private void onResponsesCompleted(Show show, Show showWithEmbeddedEpisode) {

        List<Show> upcomingShowList = new ArrayList<>();
        List<Show> previousShowList = new ArrayList<>();

        upcomingShowList.add(show);
        previousShowList.add(show);

        if(showWithEmbeddedEpisode.embeddedEpisode != null) {
            if(showWithEmbeddedEpisode.embeddedEpisode.nextEpisode != null) {
                upcomingShowList.add(showWithEmbeddedEpisode);
            }
            if(SPECIAL_EPISODES_IN_PREVIOUSLY && showWithEmbeddedEpisode.embeddedEpisode.previousEpisode != null) {
                previousShowList.add(showWithEmbeddedEpisode);
            }
        }

        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof UpcomingFragment) {
                    ((UpcomingFragment) fragment).addFavUpcomingShowList(upcomingShowList);
                } else if (fragment instanceof PreviouslyFragment) {
                    ((PreviouslyFragment) fragment).addFavPrevShowList(previousShowList);
                }
            }
        }

        // The plain show is always cached, without embedded episodes.
        CouchBaseLiteHelper.addShowToCache(context, show);

        // A size above 1 means the enriched copy was appended to at least one tab list, so it is
        // worth caching. For example, a next special episode makes the upcoming list size 2.
        if(upcomingShowList.size() > 1 || previousShowList.size() > 1) {
            CouchBaseLiteHelper.addShowContainsSpecialEpisodeToCache(context, showWithEmbeddedEpisode);
        }

        // now add indeterminate to cache with watch status
        CouchBaseLiteHelper.addIndeterminateShowToCache(context, show);
    }

    /**
     * Adds a single plain show to both child tabs, then caches it with its watch status.
     */
    private void onResponsesCompleted(Show show) {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof UpcomingFragment) {
                    ((UpcomingFragment) fragment).addFavUpcomingShow(show);
                } else if (fragment instanceof PreviouslyFragment) {
                    ((PreviouslyFragment) fragment).addFavPrevShow(show);
                }
            }
        }

        CouchBaseLiteHelper.addShowToCache(context, show);

        // now add indeterminate to cache with watch status
        CouchBaseLiteHelper.addIndeterminateShowToCache(context, show);
        checkFavShowBlankVisibility();
    }

    /**
     * Asks each tab to scroll to the show. The first name returned, in fragment-list order, is
     * used for the toast. If no tab finds the id, nothing is shown.
     */
    @Subscribe
    public void onFavShowAlreadyAdded(AlreadyInFavoritesEvent event) {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            String showNameAddedOrScrolledTo = null;
            int id = event.getId();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof UpcomingFragment) {
                    String showName = ((UpcomingFragment) fragment).smoothScrollToFavShow(id);
                    if (showNameAddedOrScrolledTo == null) {
                        showNameAddedOrScrolledTo = showName;
                    }
                } else if (fragment instanceof PreviouslyFragment) {
                    String showName = ((PreviouslyFragment) fragment).smoothScrollToFavShow(id);
                    if (showNameAddedOrScrolledTo == null) {
                        showNameAddedOrScrolledTo = showName;
                    }
                }
            }

            // Show toast
            if (showNameAddedOrScrolledTo != null) {
                String alreadyAdded = String.format(context.getResources().getString(R.string.alreadyInFavorites), showNameAddedOrScrolledTo);
                Toast.makeText(context, alreadyAdded, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Undoes an add in order: alarm, stored id, tab entries, then all cache stores for that id.
     * Removing an id that is not stored leaves the set unchanged.
     */
    @Subscribe
    public void onFavShowRemoved(RemoveFavoriteShowEvent event) {
        // Cancel the alarm and remove the fav show from the shared pref
        List<String> showIdList = new ArrayList<>();
        showIdList.add(String.valueOf(event.getId()));
        AirDateAlarmReceiver.cancelAlarm(context, showIdList);

        Set<String> stringSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
        stringSet.remove(String.valueOf(event.getId()));
        SharedPrefsHelper.getInstance(context).putStringSet(Constants.KEY_ADDED_SHOW, stringSet);

        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof UpcomingFragment) {
                    ((UpcomingFragment) fragment).removeFavUpcomingShow(event.getId());
                } else if (fragment instanceof PreviouslyFragment) {
                    ((PreviouslyFragment) fragment).removeFavPrevShow(event.getId());
                }
            }
        }

        CouchBaseLiteHelper.clearWatchStatus(context, event.getId());
        CouchBaseLiteHelper.removeShowFromCache(context, event.getId());
        CouchBaseLiteHelper.removeShowContainsSpecialEpisodeFromCache(context, event.getId());
        // Each cache store written for a show is cleared: plain, enriched, episodes and, below,
        // the indeterminate entry.
        CouchBaseLiteHelper.removeShowEpisodesFromCache(context, event.getId());

        // now remove indeterminate from cache
        CouchBaseLiteHelper.removeIndeterminateShowFromCache(context, event.getId());
        checkFavShowBlankVisibility();
    }

    @Subscribe
    public void onFavShowsRefresh(RefreshFavoriteShowEvent event) {
        // This reloads through the same path as view creation. A network reload starts a new
        // counter round, and any round still in flight is ignored.
        bindDataWithUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    private void showLoading() {
        // Turns the spinner on in each child tab, mirroring removeRefreshing.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof UpcomingFragment) {
                ((UpcomingFragment) fragment).setRefreshing(true);
            } else if (fragment instanceof PreviouslyFragment) {
                ((PreviouslyFragment) fragment).setRefreshing(true);
            }
        }
    }

    private void checkFavShowBlankVisibility() {
        Set<String> stringSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
        if (stringSet.size() > 0) {
            linBlankMessage.setVisibility(View.GONE);
        } else {
            linBlankMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline data goes through the same completion methods as network data, so the lists are
     * built the same way and the cache is written back from its own contents.
     */
    private void retrieveDataFromCache() {
        List<Show> showListFromCache = CouchBaseLiteHelper.getShowsFromCache(context);
        if(SPECIAL_EPISODES_INCLUDED) {
            List<Show> showListFromCacheContainsSpecialEpisode = CouchBaseLiteHelper.getShowsContainsSpecialEpisodeFromCache(context);
            onResponsesCompleted(showListFromCache, showListFromCacheContainsSpecialEpisode);
        } else {
            onResponsesCompleted(showListFromCache);
        }
    }

    private void bindDataWithUi() {
        // With no network, no request is made and the tabs come only from the cache.
        if (CommonUtils.isNetworkAvailable(context)) {
            callAddedShowService();
        } else {
            retrieveDataFromCache();
        }
    }

    private void requestNewBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        // The banner is made visible only in onAdLoaded. If the load fails, the banner keeps the
        // visibility set by the layout.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }
}
