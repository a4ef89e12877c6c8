/*
 * Builds a month calendar of favourite shows' episodes and shows it once the data has arrived.
 * After the enter transition, a posted runnable picks a source: online, it fetches each saved show
 * ID, then, if special episodes are enabled, fetches each show's episode list; offline, it reads
 * shows from the local cache. Both paths end in onResponsesCompleted, which puts the next (or else
 * the previous) episode of each show onto its air date and then reveals the calendar. The
 * nSuccess/nFailure counters are shared fields, reset at the start of each network phase. The
 * isViewDestroyed flag keeps late callbacks from touching a torn-down view.
 */
package com.zenlanex.mytvepisode.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.calendar.MyCalendarView;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.EpisodeCalendarItem;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is where app calculates and displays the upcoming or past episodes calendar from favorite shows.
 */

public class CalendarFragment extends BaseFragment {

    private static final String TAG = "CalendarFragment";
    /**
     * Read once from Constants when the class loads; it chooses whether the online path adds the
     * episode-list phase and whether the cache path merges shows stored with special episodes.
     */
    private static boolean SPECIAL_EPISODES_INCLUDED = Constants.SPECIAL_EPISODES_INCLUDED;

    private MyCalendarView myCalendarView;
    private LinearLayout linMyCalendarView;
    private ProgressBar progressBar;
    /**
     * Set in onDestroyView and checked before async results touch the views, since network
     * callbacks can arrive after the view is gone.
     */
    private boolean isViewDestroyed;
    private Handler viewSetHandler;

    /**
     * Posted with a delay from onViewCreated so loading starts only after the transition animation
     * has played.
     */
    private Runnable viewSetRunnable = new Runnable() {
        @Override
        public void run() {
            bindDataWithUi();
        }
    };

    /**
     * Counters for the current batch of calls; callAddedShowService creates new ones and
     * checkSpecialEpisodes replaces them, so each phase counts only its own calls.
     */
    AtomicInteger nSuccess;
    AtomicInteger nFailure;
    /**
     * Rebuilt on each onResponsesCompleted from the time-zone-correction preference, so a changed
     * setting takes effect on the next load.
     */
    SimpleDateFormat airStampFormat;
    /**
     * True once at least one episode has been placed on the calendar; it decides whether the
     * adapter is notified.
     */
    boolean sizeIsGreaterThanZero = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainLayout = inflater.inflate(R.layout.fragment_calendar, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        myCalendarView = new MyCalendarView(mainLayout, MyTvEpisodesApplication.getLocale());
        linMyCalendarView = mainLayout.findViewById(R.id.myCalendarView);
        linMyCalendarView.setVisibility(View.INVISIBLE);
        progressBar = mainLayout.findViewById(R.id.progressBar);
        myCalendarView.setCurrentMonthFormat(new SimpleDateFormat("MMMM", MyTvEpisodesApplication.getLocale()));
        myCalendarView.setCurrentYearFormat(new SimpleDateFormat("yyyy", MyTvEpisodesApplication.getLocale()));
        isViewDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar tmpCal = Calendar.getInstance();
        myCalendarView.setCurrentMonth(tmpCal);
        myCalendarView.setCurrentYear(tmpCal);

        viewSetHandler = new Handler();
        // The delay is the transition duration plus 25 ms; for example, a 300 ms transition starts
        // loading at 325 ms.
        viewSetHandler.postDelayed(viewSetRunnable, context.getResources().getInteger(R.integer.transitionAnimDuration) + 25);
    }

    public CalendarFragment() {

    }

    /**
     * First network phase: one request per saved show ID, all in flight together, with results
     * gathered in a shared list.
     */
    private void callAddedShowService() {
        nSuccess = new AtomicInteger(0);
        nFailure = new AtomicInteger(0);

        Set<String> addedShowList = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
        final int totalResponse = addedShowList.size();

        final List<Show> responseShowList = new ArrayList();

        Api api = RestClient.get().create(Api.class);
        // Each stored ID must parse as an int for its request to be built.
        for (String showId : addedShowList) {
            Call<Show> showCall = api.getEmbeddedShowById(Integer.parseInt(showId));
            showCall.enqueue(new Callback<Show>() {
                @Override
                public void onResponse(Call<Show> call, Response<Show> response) {
                    // A reply counts as a success even with a null body or an id of 0 or less;
                    // such a show is simply not added.
                    nSuccess.getAndIncrement();
                    Show show = response.body();
                    if (show != null && show.id > 0) {
                        responseShowList.add(show);
                    }
                    // Each callback, whether success or failure, asks
                    // CommonUtils.isServiceResponsesCompleted whether the batch of totalResponse
                    // calls is done, and only then does the next phase run, so partial failures
                    // still reach the calendar.
                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                        if (SPECIAL_EPISODES_INCLUDED) {
                            checkSpecialEpisodes(responseShowList);
                        } else {
                            onResponsesCompleted(responseShowList);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Show> call, Throwable t) {
                    nFailure.incrementAndGet();

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                        if (SPECIAL_EPISODES_INCLUDED) {
                            checkSpecialEpisodes(responseShowList);
                        } else {
                            onResponsesCompleted(responseShowList);
                        }
                    }
                    Log.e(TAG, t.toString());
                }
            });
        }

        // With no saved shows no callback will ever fire, so the calendar is revealed empty right
        // away.
        if (addedShowList.size() == 0) {
            onMyCalendarVisible();
        }
    }

    /**
     * Second network phase: for each show, fetches its episodes and builds a show carrying an
     * embedded episode through AppUtils.getShowWithEmbeddedEpisode.
     */
    private void checkSpecialEpisodes(final List<Show> shows) {
        nSuccess = new AtomicInteger(0);
        nFailure = new AtomicInteger(0);

        final int totalResponse = shows.size();

        final SimpleDateFormat airStampFormat;
        if (SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true)) {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        } else {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
        }

        // The list starts with every show from the first phase, and a show whose built version has
        // a next episode is appended a second time. With 3 shows, one of which qualifies,
        // onResponsesCompleted receives 4 entries.
        final List<Show> responseShowList = new ArrayList();
        responseShowList.addAll(shows);

        Api api = RestClient.get().create(Api.class);
        for (int i = 0; i < shows.size(); i++) {
            final Show show = shows.get(i);
            Call<List<Episode>> episodeListCall = api.getEpisodesByShowId(show.id, show.id);
            episodeListCall.enqueue(new Callback<List<Episode>>() {
                @Override
                public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
                    nSuccess.incrementAndGet();
                    List<Episode> episodeList = response.body();

                    Show showWithEmbeddedEpisode = AppUtils.getShowWithEmbeddedEpisode(show, episodeList, airStampFormat);
                    if (showWithEmbeddedEpisode.embeddedEpisode != null && showWithEmbeddedEpisode.embeddedEpisode.nextEpisode != null) {
                        responseShowList.add(showWithEmbeddedEpisode);
                    }

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                        onResponsesCompleted(responseShowList);
                    }
                }

                @Override
                public void onFailure(Call<List<Episode>> call, Throwable t) {
                    nFailure.incrementAndGet();

                    if (CommonUtils.isServiceResponsesCompleted(nSuccess, nFailure, totalResponse)) {
                        onResponsesCompleted(responseShowList);
                    }

                    Log.e(TAG, t.toString());
                }
            });
        }

        // Zero shows means no callbacks, so the empty calendar is revealed here, unless the view
        // is already gone.
        if (shows.size() == 0 && !isViewDestroyed) {
            onMyCalendarVisible();
        }
    }

    /**
     * Online state is checked once per load; offline, the calendar is built from cache with no
     * network calls.
     */
    private void bindDataWithUi() {
        if (CommonUtils.isNetworkAvailable(context)) {
            callAddedShowService();
        } else {
            retrieveDataFromCache();
        }
    }

    /**
     * Cached shows go through the same placement step as network results; with special episodes
     * enabled, cached special-episode shows are added to the list.
     */
    private void retrieveDataFromCache() {

        List<Show> cachedShows = CouchBaseLiteHelper.getShowsFromCache(context);
        if (SPECIAL_EPISODES_INCLUDED) {
            List<Show> cachedSpecialEpisodeShow = CouchBaseLiteHelper.getShowsContainsSpecialEpisodeFromCache(context);
            cachedShows.addAll(cachedSpecialEpisodeShow);
        }

        onResponsesCompleted(cachedShows);
    }

    /**
     * Places each show on the calendar. It uses the next episode if there is one, else the
     * previous one, and parses its air stamp with the format chosen by the time-zone-correction
     * preference (default on).
     */
    private void onResponsesCompleted(List<Show> shows) {
        sizeIsGreaterThanZero = false;
        if (SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true)) {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        } else {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
        }

        for (Show show : shows) {
            FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show);

            Date airDate = null;
            Episode episode = null;

            if (favUpcomingShow.getNextEpisode() != null) {
                episode = favUpcomingShow.getNextEpisode();
                // A stamp that fails to parse leaves airDate null, so that show is skipped without
                // stopping the loop.
                try {
                    airDate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(episode.airStamp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (favUpcomingShow.getPreviousEpisode() != null) {
                episode = favUpcomingShow.getPreviousEpisode();
                try {
                    airDate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(episode.airStamp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (airDate != null) {
                Calendar showEpisodeDate = Calendar.getInstance(MyTvEpisodesApplication.getLocale());
                showEpisodeDate.setTime(airDate);
                // Shows without an image URL are not placed, even when their date parses.
                if (favUpcomingShow.getImageUrl() != null) {
                    if (!sizeIsGreaterThanZero) {
                        sizeIsGreaterThanZero = true;
                    }
                    myCalendarView.addEpisodeCalendarItemToDate(showEpisodeDate, new EpisodeCalendarItem(episode, favUpcomingShow.getShowName(), favUpcomingShow.getImageUrl()));
                }
            }
        }

        // Results arriving after onDestroyView are dropped here. The adapter is notified only if
        // something was added.
        if (!isViewDestroyed) {
            onMyCalendarVisible();
            if (sizeIsGreaterThanZero) {
                myCalendarView.notifyAdapter();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnable stops a load from starting after the view is gone; the
        // flag covers requests already in flight.
        if (viewSetHandler != null) {
            viewSetHandler.removeCallbacks(viewSetRunnable);
        }
        isViewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Hides the spinner, fades the calendar container in over 500 ms from its initial INVISIBLE
     * state, and initialises the calendar with the child fragment manager.
     */
    private void onMyCalendarVisible() {
        progressBar.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(linMyCalendarView);
        linMyCalendarView.setVisibility(View.VISIBLE);
        myCalendarView.init(getChildFragmentManager());
    }
}
