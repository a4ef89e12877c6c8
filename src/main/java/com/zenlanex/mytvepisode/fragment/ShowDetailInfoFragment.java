/*
 * Fills the show info page from a Show passed as a parcelable argument: name, rating, network,
 * schedule, premiere date, genres, status, next-episode date, summary and an IMDb link.
 * onViewCreated first picks the air-stamp format from the time zone correction preference, then
 * setShowStatusAndNextEpisode parses with it. Missing optional values show "-" or hide their view.
 * The IMDb link opens an app that handles the imdb: scheme when one is installed, and the mobile
 * website otherwise.
 */
package com.zenlanex.mytvepisode.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowDetailInfoFragment extends BaseFragment {

	private static final String TAG = "ShowDetailInfoFragment";
	private TextView showNameTextView, airsOnTextView, premieredTextView,
			nextEpisodeTextView, scheduledTextView,
			genresTextView, summaryTextView, imdbTextView, statusTextView;
	private Button ratingButton;
	/**
	 * Assigned in onViewCreated before setShowStatusAndNextEpisode reads it; its pattern depends
	 * on the time zone correction preference, which is on by default.
	 */
	private SimpleDateFormat airStampFormat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainLayout = inflater.inflate(R.layout.fragment_show_detail_info, container, false);
		initViews();
		return mainLayout;
	}

	@Override
	protected void initViews() {
		ratingButton = mainLayout.findViewById(R.id.ratingButton);
		showNameTextView = mainLayout.findViewById(R.id.showNameTextView);
		airsOnTextView = mainLayout.findViewById(R.id.airsOnTextView);
		premieredTextView = mainLayout.findViewById(R.id.premieredTextView);
		nextEpisodeTextView = mainLayout.findViewById(R.id.nextEpisodeTextView);
		statusTextView = mainLayout.findViewById(R.id.statusTextView);
		genresTextView = mainLayout.findViewById(R.id.genresTextView);
		scheduledTextView = mainLayout.findViewById(R.id.scheduledTextView);
		summaryTextView = mainLayout.findViewById(R.id.showSummaryTextView);
		imdbTextView = mainLayout.findViewById(R.id.imdbTextView);
		// Underlines the IMDb id so that it reads as a link.
		imdbTextView.setPaintFlags(imdbTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Apply time zone correction if enabled
		if (SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true)) {
			airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC, MyTvEpisodesApplication.getLocale());
		} else {
			airStampFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC, MyTvEpisodesApplication.getLocale());
		}

		Bundle args = getArguments();
		// Without the show argument every view keeps the values from its layout.
		if (args != null && args.containsKey(Constants.SHOW_DETAIL_INFO)) {
			final Show show = args.getParcelable(Constants.SHOW_DETAIL_INFO);
			ratingButton.setText(String.valueOf(show.rating.average));
			showNameTextView.setText(show.name);

			// The network takes priority over the webChannel; with neither, the field is left
			// empty rather than showing "-".
			String network = "";
			if (show.network != null) {
				network = show.network.name;
			} else if (show.webChannel != null) {
				network = show.webChannel.name;
			}
			airsOnTextView.setText(network);

			// The schedule is shown only when a time is set; the days are joined with commas, such
			// as "Monday,Thursday", and fill the schedule format string along with the time.
			if (show.schedule.time != null && show.schedule.time.length() > 0) {
				scheduledTextView.setText(String.format(context.getResources().getString(R.string.schedule),
						TextUtils.join(",", show.schedule.days),
						show.schedule.time));
			} else {
				scheduledTextView.setText("-");
			}

			premieredTextView.setText(show.premiered != null ? show.premiered : "-");

			if (show.genres != null && show.genres.size() > 0) {
				genresTextView.setText(TextUtils.join(",", show.genres));
			} else {
				genresTextView.setText("-");
			}

			setShowStatusAndNextEpisode(show);

			// The length test is on the rendered text, whose last two characters are cut, so
			// "<p>Hi</p>" renders as "Hi" plus two line breaks and shows "Hi".
			Spanned summaryText = Html.fromHtml(show.summary);
			if (summaryText.length() > 2) {
				summaryTextView.setText(summaryText
						.subSequence(0, summaryText.length() - 2));
			} else {
				summaryTextView.setVisibility(View.GONE);
			}

			// A missing or empty IMDb id hides the logo and leaves the text without a click
			// action.
			if (show.externals.imdb != null && !show.externals.imdb.isEmpty()) {
				imdbTextView.setText(show.externals.imdb);
				imdbTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses the imdb: scheme when some installed activity resolves it, and the
						// mobile site otherwise; both build the same title path from the id.
						Uri uri = isUriAvailable(getContext(), "imdb:///title/" + show.externals.imdb + "/") ?
								Uri.parse("imdb:///title/" + show.externals.imdb + "/") :
								Uri.parse("http://m.imdb.com/title/" + show.externals.imdb + "/");

						Intent viewIntent = new Intent();
						viewIntent.setAction(Intent.ACTION_VIEW);
						viewIntent.setData(uri);
						getActivity().startActivity(viewIntent);
					}
				});
			} else {
				view.findViewById(R.id.imdbLogoImageView).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true when the package manager finds an activity for a VIEW intent on the given URI.
	 */
	public boolean isUriAvailable(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/**
	 * Maps the status string, ignoring case, to a localized label, and shows "-" for unknown
	 * statuses. The next-episode field starts as "-" and changes only for a running show whose
	 * next episode parses.
	 */
	private void setShowStatusAndNextEpisode(Show show) {
		nextEpisodeTextView.setText("-");
		Resources res = context.getResources();
		FavUpcomingShow favUpcomingShow = new FavUpcomingShow(show);

		if (favUpcomingShow.getStatus().equalsIgnoreCase("Running")) {
			statusTextView.setText(res.getString(R.string.statusRunning));

			// A running show with no next episode is shown as TBA instead of running.
			if (favUpcomingShow.getNextEpisode() != null) {
				try {
					// The air stamp is first normalised by AppUtils, then parsed with
					// airStampFormat and printed again in EPISODE_DATE_FORMAT_1; a parse failure
					// only prints the stack trace and keeps "-".
					Date date = airStampFormat.parse(AppUtils.getFormattedAirStampStr(favUpcomingShow.getNextEpisode().airStamp));
					SimpleDateFormat outputFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_1, MyTvEpisodesApplication.getLocale());
					nextEpisodeTextView.setText(outputFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				statusTextView.setText(res.getString(R.string.statusTba));
			}
		} else if (favUpcomingShow.getStatus().equalsIgnoreCase("Ended")) {
			statusTextView.setText(res.getString(R.string.statusEnded));
		} else if (favUpcomingShow.getStatus().equalsIgnoreCase("To Be Determined")) {
			statusTextView.setText(res.getString(R.string.statusToBeDetermined));
		} else if (favUpcomingShow.getStatus().equalsIgnoreCase("In Development")) {
			statusTextView.setText(res.getString(R.string.statusInDevelopment));
		} else {
			statusTextView.setText("-");
		}
	}
}
