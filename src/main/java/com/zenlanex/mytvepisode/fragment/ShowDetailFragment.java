/*
 * Shows one TV show's detail screen: a header image above tabs whose pages come from
 * ShowDetailPagerAdapter. onViewCreated posts viewSetRunnable to run just after the enter
 * transition. That runnable builds the adapter and fills it from two Retrofit calls (show details
 * and episode list), or, when offline, from the CouchBase Lite cache. Episodes are grouped into
 * per-season parent items, each with a watch flag, before they reach the adapter. onDestroyView
 * cancels the pending runnable and sets isViewDestroyed, so network replies that arrive later skip
 * all view work.
 */
package com.zenlanex.mytvepisode.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.adapter.ShowDetailPagerAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.EpisodeChildItem;
import com.zenlanex.mytvepisode.model.SeasonParentItem;
import com.zenlanex.mytvepisode.model.Show;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.CommonUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The expand and collapse callbacks are left empty, and the click listener is attached only to the
 * header image.
 */
public class ShowDetailFragment extends BaseFragment implements ExpandableRecyclerAdapter.ExpandCollapseListener,
		View.OnClickListener {

	private static final String TAG = ShowDetailFragment.class.getSimpleName();
	private TabLayout showDetailTabLayout;
	private ImageView showImageView;
	private ViewPager showDetailViewPager;
	private AppBarLayout appBarLayout;
	private ShowDetailPagerAdapter adapter;
	/**
	 * Set false when the views are bound and true in onDestroyView; network callbacks check it
	 * before touching views or the adapter, because Retrofit can answer after the view is gone.
	 */
	private boolean isViewDestroyed;

	/**
	 * Created in onViewCreated, so viewSetRunnable runs on that thread; it is kept as a field so
	 * onDestroyView can remove the runnable if the view dies before it fires.
	 */
	private Handler viewSetHandler;
	/**
	 * Does all setup that needs the adapter; adapter stays null until this runs, so setDetailData
	 * and setEpisodesBySeason are reached only from here or from the calls it starts.
	 */
	private Runnable viewSetRunnable = new Runnable() {
		@Override
		public void run() {
			adapter = new ShowDetailPagerAdapter(context, getChildFragmentManager());
			showDetailViewPager.setAdapter(adapter);
			showDetailTabLayout.setupWithViewPager(showDetailViewPager);
			// Must follow setupWithViewPager, which creates the tabs from the adapter's pages;
			// before that call there are no tabs to restyle.
			setupTabView();

			Bundle args = getArguments();
			// Without both the show id and the name nothing is loaded and the layout is never made
			// visible.
			if (args != null && args.containsKey(Constants.ARG_SHOW_ID) && args.containsKey(Constants.ARG_SHOW_NAME)) {
				final int showId = args.getInt(Constants.ARG_SHOW_ID);
				final String showName = args.getString(Constants.ARG_SHOW_NAME);
				adapter.setShowId(showId);
				adapter.setShowName(showName);
				// The cached show provides the header image at once in both branches; when online,
				// callShowService later replaces it with the fetched one.
				final Show cachedShow = CouchBaseLiteHelper.getShowFromCache(context, showId);
				setShowImage(cachedShow);
				// Online, both requests start together and may finish in either order; each one
				// updates only its own part of the adapter.
				if (CommonUtils.isNetworkAvailable(context)) {
					callShowService(showId);
					callEpisodeService(showId);
				} else {
					setDetailData(cachedShow);
					List<Episode> cachedEpisodes = CouchBaseLiteHelper.getShowEpisodesFromCache(context, showId);
					if (cachedEpisodes != null && cachedEpisodes.size() > 0) {
						setEpisodesBySeason(showId, cachedEpisodes);
					}
				}
				// Present only when the three-argument newInstance was used; it opens the episode
				// screen on top, from the cached episode if one is found, otherwise from its id
				// alone.
				if (args.containsKey(Constants.ARG_EPISODE_ID)) {
					int episodeId = args.getInt(Constants.ARG_EPISODE_ID);
					Episode cachedEpisode = CouchBaseLiteHelper.getEpisodeFromCacheById(context, showId, episodeId);
					if (cachedEpisode != null) {
						mainActivity.addFragmentNoEnterAnimation(EpisodeDetailFragment.newInstance(cachedEpisode, showName), true);
					} else {
						mainActivity.addFragmentNoEnterAnimation(EpisodeDetailFragment.newInstance(episodeId, showName), true);
					}
					// In this branch the show layout is revealed 250 ms later, after the episode
					// fragment has been added, rather than at once.
					setLayoutVisibility(View.VISIBLE, true);
				} else {
					setLayoutVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Read from preferences in onViewCreated with a default of true; it picks the air-stamp
	 * pattern that setEpisodesBySeason uses.
	 */
	private boolean isTimeZoneCorrection;

	public static ShowDetailFragment newInstance(int showId, String showName) {
		ShowDetailFragment fragment = new ShowDetailFragment();
		Bundle args = new Bundle();
		args.putInt(Constants.ARG_SHOW_ID, showId);
		args.putString(Constants.ARG_SHOW_NAME, showName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The extra episode id makes viewSetRunnable open that episode's detail screen over this one.
	 */
	public static ShowDetailFragment newInstance(int showId, String showName, int formerEpisodeId) {
		ShowDetailFragment fragment = new ShowDetailFragment();
		Bundle args = new Bundle();
		args.putInt(Constants.ARG_SHOW_ID, showId);
		args.putInt(Constants.ARG_EPISODE_ID, formerEpisodeId);
		args.putString(Constants.ARG_SHOW_NAME, showName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainLayout = inflater.inflate(R.layout.fragment_show_detail, container, false);
		initViews();
		return mainLayout;
	}

	@Override
	protected void initViews() {
		appBarLayout = mainLayout.findViewById(R.id.appBarLayout);
		showImageView = mainLayout.findViewById(R.id.showImageView);
		showDetailViewPager = mainLayout.findViewById(R.id.showDetailViewPager);
		showDetailTabLayout = mainLayout.findViewById(R.id.showDetailTabLayout);
		isViewDestroyed = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		isTimeZoneCorrection = SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true);

		viewSetHandler = new Handler();
		// The delay is the transition animation length plus 25 ms, so the pager setup and network
		// work start after the fragment's enter animation.
		viewSetHandler.postDelayed(viewSetRunnable, context.getResources().getInteger(R.integer.transitionAnimDuration) + 25);
	}

	/**
	 * Fetches every episode of the show; a null or empty body, or a destroyed view, leaves the
	 * seasons page unchanged, and failures are only logged.
	 */
	private void callEpisodeService(final int showId) {
		RestClient.get().create(Api.class).getEpisodesByShowId(showId, showId)
				.enqueue(new Callback<List<Episode>>() {
					@Override
					public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
						List<Episode> episodes = response.body();
						if (episodes != null && episodes.size() > 0 && !isViewDestroyed) {
							setEpisodesBySeason(showId, episodes);

							// Episodes are written to the cache only while
							// SPECIAL_EPISODES_INCLUDED is false.
							if (!Constants.SPECIAL_EPISODES_INCLUDED) {
								//Add show episodes to cache.
								CouchBaseLiteHelper.addShowEpisodesToCache(context, showId, episodes);
							}
						}
					}

					@Override
					public void onFailure(Call<List<Episode>> call, Throwable t) {
						Log.e(TAG, t.toString());
					}
				});
	}

	/**
	 * Fetches the show with its embedded data; a null body clears the image click listener and
	 * leaves the detail data untouched, because both setters handle null.
	 */
	private void callShowService(final int showId) {
		RestClient.get().create(Api.class).getEmbeddedShowById(showId)
				.enqueue(new Callback<Show>() {
					@Override
					public void onResponse(Call<Show> call, Response<Show> response) {
						if (!isViewDestroyed) {
							setShowImage(response.body());
							setDetailData(response.body());
						}
					}

					@Override
					public void onFailure(Call<Show> call, Throwable t) {
						Log.e(TAG, t.toString());
					}
				});
	}

	/**
	 * Expects specials, as judged by AppUtils.isEpisodeSpecial, at the front of the list, followed
	 * by regular episodes grouped by season. It builds one parent item for each run of equal
	 * season numbers, adds a specials item at the end and pushes the list into the pager adapter.
	 */
	private void setEpisodesBySeason(int showId, List<Episode> episodes) {

		SimpleDateFormat airDateFormat;
		if (isTimeZoneCorrection) {
			airDateFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_TZC,
					MyTvEpisodesApplication.getLocale());
		} else {
			airDateFormat = new SimpleDateFormat(Constants.AIR_STAMP_FORMAT_NON_TZC,
					MyTvEpisodesApplication.getLocale());
		}

		// Counts the leading special episodes: the loop stops at the first regular episode, or
		// through the exception from get past the end when every episode is special.
		int specialEpisodesLastIndex = 0;
		try {
			while (AppUtils.isEpisodeSpecial(episodes.get(specialEpisodesLastIndex))) {
				specialEpisodesLastIndex++;
			}
		} catch (Exception e) {
			//Reached the end of the list
		}

		SeasonParentItem specialsSeasonParentItem = getSpecialsSeasonParentItem(showId,
				episodes.subList(0, specialEpisodesLastIndex),
				airDateFormat);

		Map<String, Boolean> cachedWatchStatusMap = CouchBaseLiteHelper.getWatchStatusMapByShowId(context, showId);

		String parentText = context.getResources().getString(R.string.seasonParentTxt);

		List<EpisodeChildItem> episodeChildItems = new ArrayList<>();
		// For each new run of seasons, holds the index where it starts, counted from the first
		// regular episode.
		List<Integer> diffIndexes = new ArrayList<>();
		int lastSeason = -1;
		// Example: with 2 specials followed by seasons 1,1,2,2,2, specialEpisodesLastIndex is 2,
		// episodeChildItems ends with 5 items and diffIndexes becomes [0, 2].
		for (int i = specialEpisodesLastIndex; i < episodes.size(); i++) {
			if (lastSeason != episodes.get(i).season) {
				diffIndexes.add(i - specialEpisodesLastIndex);
				lastSeason = episodes.get(i).season;
			}

			boolean isWatched = false;
			if (cachedWatchStatusMap != null) {
				Boolean isWatchedTmp;
				// Looks up the watch map by episode id; a missing entry or a null map counts as
				// unwatched.
				if ((isWatchedTmp = cachedWatchStatusMap.get(episodes.get(i).id)) != null) {
					isWatched = isWatchedTmp;
				}
			}
			episodeChildItems.add(new EpisodeChildItem(episodes.get(i), isWatched, airDateFormat));
		}

		int diffStartIndex = 0;
		int diffEndIndex = 0;
		int i;
		ArrayList<SeasonParentItem> seasonParentItems = new ArrayList<>();
		// Each run except the last becomes a parent that covers children from diffIndexes[i] up to
		// diffIndexes[i+1]; in the example, i=0 covers items 0 and 1 and is labelled 1.
		for (i = 0; i < diffIndexes.size() - 1; i++) {
			diffStartIndex = diffIndexes.get(i);
			diffEndIndex = diffIndexes.get(i + 1);

			SeasonParentItem seasonParentItem = new SeasonParentItem();
			// The label uses the run's position (i + 1), not the episodes' season field, so the
			// runs are numbered 1, 2, and so on whatever season values they hold.
			seasonParentItem.setParentText(String.format(parentText, i + 1));
			// Child lists are subList views of episodeChildItems.
			seasonParentItem.setChildItemList(episodeChildItems.subList(diffStartIndex, diffEndIndex));
			seasonParentItems.add(seasonParentItem);
		}
		// The last run, from diffEndIndex to the end, is added after the loop; in the example i is
		// 1, so it covers items 2 to 4 and is labelled 2. If every episode is special, diffIndexes
		// is empty, the loop never runs, and one empty parent labelled 1 is still added.
		SeasonParentItem seasonParentItem = new SeasonParentItem();
		seasonParentItem.setParentText(String.format(parentText, i + 1));
		seasonParentItem.setChildItemList(episodeChildItems.subList(diffEndIndex, episodeChildItems.size()));
		seasonParentItems.add(seasonParentItem);

		// Specials are placed last, and only when there is at least one.
		if (specialsSeasonParentItem.getChildItemList() != null && specialsSeasonParentItem.getChildItemList().size() > 0) {
			seasonParentItems.add(specialsSeasonParentItem);
		}

		adapter.setSeasonParentItemList(seasonParentItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Wraps the leading special episodes into one parent labelled with specialsSeasonParentTxt,
	 * looking up watch status the same way as for regular episodes; an empty list gives a parent
	 * with no children.
	 */
	private SeasonParentItem getSpecialsSeasonParentItem(int showId, List<Episode> episodes, SimpleDateFormat airDateFormat) {
		SeasonParentItem seasonParentItem = new SeasonParentItem();
		List<EpisodeChildItem> episodeChildItems = new ArrayList<>();
		Map<String, Boolean> cachedWatchStatusMap = CouchBaseLiteHelper.getWatchStatusMapByShowId(context, showId);
		for (int i = 0; i < episodes.size(); i++) {
			boolean isWatched = false;
			if (cachedWatchStatusMap != null) {
				Boolean isWatchedTmp;
				if ((isWatchedTmp = cachedWatchStatusMap.get(episodes.get(i).id)) != null) {
					isWatched = isWatchedTmp;
				}
			}
			episodeChildItems.add(new EpisodeChildItem(episodes.get(i), isWatched, airDateFormat));
		}
		seasonParentItem.setParentText(context.getResources().getString(R.string.specialsSeasonParentTxt));
		seasonParentItem.setChildItemList(episodeChildItems);
		return seasonParentItem;
	}

	private void setDetailData(Show show) {
		// A null show is ignored, so offline with no cached show the info page keeps whatever the
		// adapter already had.
		if (show != null) {
			adapter.setShowDetailInfo(show);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces each tab's default view with an inflated TextView in the bundled OpenSans Bold font
	 * and copies the tab's title into it.
	 */
	private void setupTabView() {
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
		for (int i = 0; i < showDetailTabLayout.getTabCount(); i++) {
			TextView tabText = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_show_detail, null);
			tabText.setTypeface(font);
			tabText.setText(showDetailTabLayout.getTabAt(i).getText());
			showDetailTabLayout.getTabAt(i).setCustomView(tabText);
		}
	}

	@Override
	public void onDestroyView() {
		// Removing the callback keeps viewSetRunnable from running on a torn-down view; the flag
		// then silences any network reply still on its way.
		if (viewSetHandler != null) {
			viewSetHandler.removeCallbacks(viewSetRunnable);
		}
		isViewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onListItemExpanded(int position) {
	}

	@Override
	public void onListItemCollapsed(int position) {
	}

	@Override
	public void onClick(View view) {
		// Only showImageView reaches here, and its listener is attached only after an image has
		// loaded, so the fullscreen view gets the loaded drawable.
		switch (view.getId()) {
			case R.id.showImageView:
				CommonUtils.openFullscreenImage(context, showImageView.getDrawable());
				break;
		}
	}

	/**
	 * A show with no image, or a failed load, leaves the image without a click listener; a
	 * successful load makes this fragment the listener.
	 */
	private void setShowImage(Show show) {
		if (show == null || show.image == null) {
			showImageView.setOnClickListener(null);
			return;
		}
		// Because of onlyScaleDown, the resize bound shrinks only images larger than the maximum
		// size; smaller images keep their own size.
		Picasso.with(context)
				.load(show.image.original)
				.placeholder(R.drawable.blank_show_rect)
				.resize(Constants.MAX_SCALED_SHOW_WIDTH_ORIGINAL, Constants.MAX_SCALED_SHOW_HEIGHT_ORIGINAL)
				.onlyScaleDown()
				.into(showImageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						showImageView.setOnClickListener(ShowDetailFragment.this);
					}

					@Override
					public void onError() {
						showImageView.setOnClickListener(null);
					}
				});
	}

	/**
	 * When delayed is true, the change runs 250 ms later through a new Handler bound to the
	 * calling thread.
	 */
	private void setLayoutVisibility(final int visibility, boolean delayed) {
		if (delayed) {
			android.os.Handler handler = new android.os.Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setLayoutVisibility(visibility);
				}
			}, 250);
		} else {
			setLayoutVisibility(visibility);
		}
	}

	/**
	 * Switches the app bar and the pager to the same visibility together.
	 */
	private void setLayoutVisibility(int visibility) {
		appBarLayout.setVisibility(visibility);
		showDetailViewPager.setVisibility(visibility);
	}
}
