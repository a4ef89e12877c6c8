/*
 * Binds a list of seasons, each expandable into its episodes, for the bignerdranch expandable
 * RecyclerView, and shows and edits the watch state kept through CouchBaseLiteHelper. Each season
 * row has a checkbox whose tick and alpha come from a three-way season status. Each episode row
 * shows the name, a season and episode label, the air date and its own watched checkbox. Ticking
 * either box writes a map of episode id to watched flag through
 * CouchBaseLiteHelper.onWatchStatusChange and then posts a WatchStatusChangeEvent on the bus. Call
 * setShowId before rows are bound, because every status read and write uses showId.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnEpisodeClickListener;
import com.zenlanex.mytvepisode.event.WatchStatusChangeEvent;
import com.zenlanex.mytvepisode.model.EpisodeChildItem;
import com.zenlanex.mytvepisode.model.EpisodeWatchingStatus;
import com.zenlanex.mytvepisode.model.SeasonParentItem;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.CouchBaseLiteHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableSeasonRvAdapter
      extends ExpandableRecyclerAdapter<ExpandableSeasonRvAdapter.VerticalParentViewHolder, ExpandableSeasonRvAdapter.VerticalChildViewHolder> {

    /**
     * Show whose watch state is read and written; it stays 0 until setShowId is called.
     */
    private int showId;
    private LayoutInflater mInflater;
    /**
     * Fonts are loaded once in the constructor and applied in the child view holder, so each
     * recycled row reuses them instead of reading the asset again.
     */
    private Typeface boldTypeface;
    private Typeface semiBoldTypeface;
    private Typeface lightTypeface;
    private OnEpisodeClickListener onEpisodeClickListener;
    private SimpleDateFormat airDateFormat;
    /**
     * Label that flashes beside an episode after it is ticked, read once from resources.
     */
    private String watchedText;

    /**
     * Finds the season row views once, so later binds only set their state.
     */
    public class VerticalParentViewHolder extends ParentViewHolder {

        TextView parentTextView;
        CheckBox watchedSeasonCheckBox;

        public VerticalParentViewHolder(View itemView) {
            super(itemView);
            parentTextView = itemView.findViewById(R.id.parentTextView);
            watchedSeasonCheckBox = itemView.findViewById(R.id.watchedSeasonCheckBox);
        }
    }

    /**
     * As an inner class it reads the adapter's typeface fields, which the constructor sets before
     * any holder can be created.
     */
    public class VerticalChildViewHolder extends ChildViewHolder {

        private TextView episodeNameTextView;
        private TextView episodeNumberTextView;
        private TextView episodeDateTextView;
        private CheckBox watchedCheckBox;
        private TextView watchedTextView;

        public VerticalChildViewHolder(View itemView) {
            super(itemView);

            episodeNameTextView = itemView.findViewById(R.id.episodeNameTextView);
            episodeNumberTextView = itemView.findViewById(R.id.episodeNumberTextView);
            episodeDateTextView = itemView.findViewById(R.id.episodeDateTextView);
            watchedCheckBox = itemView.findViewById(R.id.watchedCheckBox);
            watchedTextView = itemView.findViewById(R.id.watchedTextView);

            episodeNameTextView.setTypeface(semiBoldTypeface);
            episodeNumberTextView.setTypeface(boldTypeface);
            episodeDateTextView.setTypeface(lightTypeface);
            watchedTextView.setTypeface(lightTypeface);
        }
    }

    /**
     * Typeface.createFromAsset throws a RuntimeException if a font file is missing from assets, so
     * the adapter cannot be built without all three fonts.
     */
    public ExpandableSeasonRvAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);

        mInflater = LayoutInflater.from(context);
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        // Air dates are formatted with the app's locale, using one formatter shared by all binds.
        airDateFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_1, MyTvEpisodesApplication.getLocale());
        watchedText = context.getResources().getString(R.string.watchedText);
    }

    @Override
    public VerticalParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View parentView = mInflater.inflate(R.layout.season_parent_item, parentViewGroup, false);
        return new VerticalParentViewHolder(parentView);
    }

    @Override
    public VerticalChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View childView = mInflater.inflate(R.layout.episode_child_item, childViewGroup, false);
        return new VerticalChildViewHolder(childView);
    }

    @Override
    public void onBindParentViewHolder(final VerticalParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Assumes every parent item is a SeasonParentItem; any other type fails this cast.
        final SeasonParentItem seasonParentItem = (SeasonParentItem) parentListItem;
        final Context context = parentViewHolder.itemView.getContext();
        parentViewHolder.parentTextView.setText(seasonParentItem.getParentText());

        // The status is read from storage on every bind, so the box reflects the latest write
        // without any cached copy.
        int isContainWatched = CouchBaseLiteHelper.getWatchStatus(context, showId, seasonParentItem);

        // -1 shows an empty box, 0 a ticked box dimmed to half alpha, and any other value a fully
        // opaque ticked box.
        if (isContainWatched == -1) {
            parentViewHolder.watchedSeasonCheckBox.setChecked(false);
            parentViewHolder.watchedSeasonCheckBox.setAlpha(1.0f);
        } else if (isContainWatched == 0) {
            parentViewHolder.watchedSeasonCheckBox.setChecked(true);
            parentViewHolder.watchedSeasonCheckBox.setAlpha(0.5f);
        } else {
            parentViewHolder.watchedSeasonCheckBox.setChecked(true);
            parentViewHolder.watchedSeasonCheckBox.setAlpha(1.0f);
        }

        // The listener is set again on each bind because holders are recycled, and it must capture
        // this bind's season and not a previous one.
        parentViewHolder.watchedSeasonCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EpisodeWatchingStatus episodeWatchingStatus = new EpisodeWatchingStatus();
                episodeWatchingStatus.showId = showId;

                Map<String, Boolean> episodeStatusMap = new HashMap<>();

                // The raw cast treats the child list as episodes. Every episode gets the box's new
                // state: ticking a season of 10 episodes writes 10 entries, all true. Episodes
                // with the same id share one key.
                for (EpisodeChildItem episodeChildItem : (List<EpisodeChildItem>) (List) seasonParentItem.getChildItemList()) {
                    episodeStatusMap.put(String.valueOf(episodeChildItem.episode.id), ((CheckBox)v).isChecked());
                }

                episodeWatchingStatus.episodeStatusMap = episodeStatusMap;

                CouchBaseLiteHelper.onWatchStatusChange(context, episodeWatchingStatus);

                // Refreshing the whole list rebinds both the season row and its episode rows, so
                // they all read the stored state again.
                notifyDataSetChanged();
                BusProvider.getInstance().post(new WatchStatusChangeEvent());
            }
        });
    }

    @Override
    public void onBindChildViewHolder(final VerticalChildViewHolder childViewHolder, int position, Object childListItem) {
        final EpisodeChildItem episodeChildItem = (EpisodeChildItem) childListItem;

        final Context context = childViewHolder.itemView.getContext();

        childViewHolder.episodeNameTextView.setText(episodeChildItem.episode.name);

        String formattedSeason = AppUtils.getFormattedSeason(episodeChildItem.episode.season);
        String formattedEpisodeNumber = AppUtils.getFormattedEpisodeNumber(episodeChildItem.episode.number);

        childViewHolder.episodeNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndNumberFormat),
                formattedSeason, formattedEpisodeNumber));
        if (episodeChildItem.airStamp != null) {
            childViewHolder.episodeDateTextView.setText(airDateFormat.format(episodeChildItem.airStamp));
        } else {
            childViewHolder.episodeDateTextView.setText("-");
        }

        // The watched label is cleared so that a recycled row does not show a label left from the
        // last episode it held.
        childViewHolder.watchedCheckBox.setChecked(CouchBaseLiteHelper.getWatchStatus(context, showId, episodeChildItem.episode.id));
        childViewHolder.watchedTextView.setText("");

        // By the time onClick runs the box has already toggled, so isChecked is the new state the
        // user chose.
        childViewHolder.watchedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isChecked = ((CheckBox) v).isChecked();

                // When ticked, the label fades in over 400 ms and is hidden again 2000 ms later.
                // The list is refreshed only then, so the label stays visible until the refresh.
                if (isChecked) {
                    YoYo.with(Techniques.FadeIn)
                            .duration(400)
                            .playOn(childViewHolder.watchedTextView);

                    childViewHolder.watchedTextView.setText(watchedText);
                    childViewHolder.watchedTextView.setVisibility(View.VISIBLE);

                    // The no-argument Handler uses the looper of the thread that creates it. Here
                    // that is the UI thread running the click, so the Runnable can touch views.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (childViewHolder.watchedTextView != null) {
                                childViewHolder.watchedTextView.setVisibility(View.INVISIBLE);
                                notifyDataSetChanged();
                            }
                        }
                    }, 2000);
                } else {
                    childViewHolder.watchedTextView.setVisibility(View.INVISIBLE);
                    notifyDataSetChanged();
                }

                EpisodeWatchingStatus episodeWatchingStatus = new EpisodeWatchingStatus();
                episodeWatchingStatus.showId = showId;

                // Only this episode's id goes into the map, as a string key, so the write affects
                // no other episode.
                Map<String, Boolean> episodeStatusMap = new HashMap<>();
                episodeStatusMap.put(String.valueOf(episodeChildItem.episode.id), isChecked);

                episodeWatchingStatus.episodeStatusMap = episodeStatusMap;

                CouchBaseLiteHelper.onWatchStatusChange(context, episodeWatchingStatus);

                BusProvider.getInstance().post(new WatchStatusChangeEvent());
            }
        });

        // A tap on the row outside the checkbox opens the episode. An empty show name is passed
        // because rows here only know the episode.
        childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEpisodeClickListener != null) {
                    onEpisodeClickListener.onEpisodeClick(episodeChildItem.episode, "");
                }
            }
        });
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    /**
     * Optional; while it is null, row taps do nothing.
     */
    public void setOnEpisodeClickListener(OnEpisodeClickListener onEpisodeClickListener) {
        this.onEpisodeClickListener = onEpisodeClickListener;
    }
}
