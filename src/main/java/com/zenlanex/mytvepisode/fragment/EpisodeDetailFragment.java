/*
 * Shows one episode's image, name, season and number, air date and HTML summary. A factory method
 * stores the show name together with either a full Episode or just an episode ID. A runnable
 * posted after the enter transition reads these arguments: it binds the Episode directly, or
 * fetches it by ID and binds the reply. setData fills each view only for the fields that are
 * present.
 */
package com.zenlanex.mytvepisode.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.zenlanex.mytvepisode.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is where app displays an episode detail.
 */
public class EpisodeDetailFragment extends BaseFragment {

    private static final String TAG = "EpisodeDetailFragment";

    private ImageView episodeDetailImageView;
    private CustomTextView showNameTextView, episodeNameTextView, seasonAndEpisodeNumberTextView, episodeDateTextView, summaryTextView;
    /**
     * Set in onDestroyView so that a network reply arriving afterwards is ignored.
     */
    private boolean isViewDestroyed;
    private Handler viewSetHandler;
    /**
     * Does nothing unless the arguments hold a show name. A stored Episode takes priority over an
     * episode ID.
     */
    private Runnable viewSetRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(Constants.ARG_SHOW_NAME)) {
                String showName = bundle.getString(Constants.ARG_SHOW_NAME);
                showNameTextView.setText(showName);
                // The key is present even when a null Episode was passed to newInstance; in that
                // case nothing is shown and no fetch is made.
                if (bundle.containsKey(Constants.ARG_SHOW_EPISODE)) {
                    Episode episode = bundle.getParcelable(Constants.ARG_SHOW_EPISODE);
                    if (episode != null) {
                        setData(episode);
                    }
                } else if (bundle.containsKey(Constants.ARG_EPISODE_ID)) {
                    int episodeId = bundle.getInt(Constants.ARG_EPISODE_ID);
                    callEpisodeService(episodeId);
                }
            }
        }
    };

    /**
     * Use this when the caller already holds the episode, so no network call is made.
     */
    public static EpisodeDetailFragment newInstance(Episode episode, String showName) {
        EpisodeDetailFragment instance = new EpisodeDetailFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_SHOW_NAME, showName);
        args.putParcelable(Constants.ARG_SHOW_EPISODE, episode);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Use this when only the ID is known; the episode is then fetched from the API after the
     * transition delay.
     */
    public static EpisodeDetailFragment newInstance(int episodeId, String showName) {
        EpisodeDetailFragment instance = new EpisodeDetailFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_SHOW_NAME, showName);
        args.putInt(Constants.ARG_EPISODE_ID, episodeId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainLayout = inflater.inflate(R.layout.fragment_episode_detail, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        episodeDetailImageView = mainLayout.findViewById(R.id.episodeDetailImageView);
        showNameTextView = mainLayout.findViewById(R.id.showNameTextView);
        episodeNameTextView = mainLayout.findViewById(R.id.episodeNameTextView);
        seasonAndEpisodeNumberTextView = mainLayout.findViewById(R.id.seasonAndEpisodeNumberTextView);
        episodeDateTextView = mainLayout.findViewById(R.id.episodeDateTextView);
        summaryTextView = mainLayout.findViewById(R.id.episodeSummaryTextView);
        isViewDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewSetHandler = new Handler();
        // Same timing as the calendar screen: binding waits for the transition duration plus 25
        // ms.
        viewSetHandler.postDelayed(viewSetRunnable, context.getResources().getInteger(R.integer.transitionAnimDuration) + 25);
    }

    private void callEpisodeService(int episodeId) {
        Api api = RestClient.get().create(Api.class);
        Call<Episode> episodeCall = api.getEpisodeById(episodeId);
        episodeCall.enqueue(new Callback<Episode>() {
            @Override
            public void onResponse(Call<Episode> call, Response<Episode> response) {


                // A reply with no body, or one that arrives after the view is destroyed, is
                // dropped. A failure is only logged, so the text views keep their layout defaults.
                if (!isViewDestroyed && response.body() != null) {
                    setData(response.body());
                }
            }

            @Override
            public void onFailure(Call<Episode> call, Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * Each part is filled independently, so a missing image, name or summary leaves only its own
     * view untouched.
     */
    private void setData(Episode episode) {
        if (episode.image != null && episode.image.original != null) {
            try {
                String img_url = episode.image.original;
                if (img_url != null && !img_url.isEmpty()) {
                    // The image view is made visible only when loading succeeds; a failed load
                    // leaves it as laid out. Any exception thrown while starting the load is
                    // swallowed.
                    Picasso.with(context).load(img_url).into(episodeDetailImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            episodeDetailImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }

        if (episode.name != null) {
            episodeNameTextView.setText(episode.name);
        }

        // Special episodes show the season alone. Others format both season and number into the
        // seasonAndNumber string.
        if (AppUtils.isEpisodeSpecial(episode)) {
            seasonAndEpisodeNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndSpecialEpisode), episode.season));
        } else {
            seasonAndEpisodeNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndNumber), episode.season, episode.number));
        }

        SimpleDateFormat displayFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_3, MyTvEpisodesApplication.getLocale());
        SimpleDateFormat airStampFormat;
        // The time-zone-correction preference defaults to on and picks which stamp format the air
        // stamp is parsed with. The parsed date is then reformatted for display.
        if (SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true)) {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
        } else {
            airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
        }
        Date airDate;
        // Any parse or format failure leaves the date text unchanged.
        try {
            airDate = airStampFormat.parse(AppUtils.getFormattedAirStampStr(episode.airStamp));
            episodeDateTextView.setText(displayFormat.format(airDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (episode.summary != null) {
            // The summary is rendered as HTML, so tags in it become styling rather than literal
            // text.
            summaryTextView.setText(Html.fromHtml(episode.summary));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending runnable stops argument binding from running against destroyed
        // views.
        if (viewSetHandler != null) {
            viewSetHandler.removeCallbacks(viewSetRunnable);
        }
        isViewDestroyed = true;
        super.onDestroyView();
    }
}
