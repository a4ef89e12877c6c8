/*
 * Lists a show's seasons as expandable groups of episodes, using the show id, the show name and a
 * SeasonParentItem list taken from the fragment arguments. onViewCreated gives the recycler its
 * adapter, and tapping an episode opens its detail screen with the stored show name.
 */
package com.zenlanex.mytvepisode.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.ExpandableSeasonRvAdapter;
import com.zenlanex.mytvepisode.event.OnEpisodeClickListener;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.SeasonParentItem;
import com.zenlanex.mytvepisode.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShowDetailSeasonsFragment extends BaseFragment implements ExpandableRecyclerAdapter.ExpandCollapseListener,
		OnEpisodeClickListener {

	private static final String TAG = ShowDetailSeasonsFragment.class.getSimpleName();
	private String showName;
	private RecyclerView seasonsRecyclerView;
	private ExpandableSeasonRvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainLayout = inflater.inflate(R.layout.fragment_show_detail_seasons, container, false);
		initViews();
		return mainLayout;
	}

	@Override
	protected void initViews() {
		seasonsRecyclerView = mainLayout.findViewById(R.id.seasonsRecyclerView);
		// A fixed size lets RecyclerView skip laying itself out again when the adapter content
		// changes.
		seasonsRecyclerView.setHasFixedSize(true);
		seasonsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		// Both the show id and the season list must be present; the name is optional, and
		// Bundle.getString leaves it null if the key is missing.
		if (args != null && args.containsKey(Constants.ARG_SHOW_ID) && args.containsKey(Constants.SHOW_DETAIL_SEASONS)) {
			final int showId = args.getInt(Constants.ARG_SHOW_ID);
			showName = args.getString(Constants.ARG_SHOW_NAME);
			final List<SeasonParentItem> seasonParentItemList = args.getParcelableArrayList(Constants.SHOW_DETAIL_SEASONS);
			adapter = new ExpandableSeasonRvAdapter(context, seasonParentItemList);
			adapter.setShowId(showId);
			adapter.setOnEpisodeClickListener(this);
			adapter.setExpandCollapseListener(this);
		} else {
			// Without these arguments the list is empty and no episode or expand/collapse
			// listeners are attached.
			adapter = new ExpandableSeasonRvAdapter(context, new ArrayList<SeasonParentItem>());
		}

		seasonsRecyclerView.setAdapter(adapter);
	}

	@Override
	public void onListItemExpanded(int position) {
	}

	@Override
	public void onListItemCollapsed(int position) {
	}

	@Override
	public void onEpisodeClick(Episode episode, String imageUrl) {
		mainActivity.addFragment(EpisodeDetailFragment.newInstance(episode, showName), true);
	}
}
