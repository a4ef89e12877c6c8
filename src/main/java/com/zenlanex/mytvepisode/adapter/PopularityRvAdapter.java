/*
 * Lists top-ranked shows in a RecyclerView, each row with an image, rank, name, genres, rate and
 * an add button. A set of already added show ids, stored as strings, is read from
 * SharedPrefsHelper when the adapter is built. Binding checks the set to choose the button's look
 * and action. An added show is dimmed and posts AlreadyInFavoritesEvent when tapped. Any other
 * show, when tapped, has its id added to the set, posts AddFavoriteShowEvent and schedules an
 * air-date alarm. Row taps pass the id and name to OnItemClickListener.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.AlreadyInFavoritesEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnItemClickListener;
import com.zenlanex.mytvepisode.model.TopTen;
import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PopularityRvAdapter extends RecyclerView.Adapter<PopularityRvAdapter.ViewHolder> {

    private Context context;
    private List<TopTen> topTenList;
    private Typeface semiBoldTypeface;
    private Typeface regularTypeface;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds show ids as strings, for example 42 as "42", matching the key form used in the lookups
     * and adds below.
     */
    private Set<String> addedShowIdSet;

    public PopularityRvAdapter(Context context, List<TopTen> topTenList) {
        this.context = context;
        this.topTenList = topTenList;
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        addedShowIdSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView showImageView;
        TextView sequenceTextView;
        TextView showNameTextView;
        TextView genresTextView;
        TextView rateTextView;
        ImageView addImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            showImageView = itemView.findViewById(R.id.showImageView);
            sequenceTextView = itemView.findViewById(R.id.sequenceTextView);
            showNameTextView = itemView.findViewById(R.id.showNameTextView);
            genresTextView = itemView.findViewById(R.id.genresTextView);
            rateTextView = itemView.findViewById(R.id.rateTextView);
            addImageView = itemView.findViewById(R.id.addImageView);

            sequenceTextView.setTypeface(semiBoldTypeface);
            showNameTextView.setTypeface(semiBoldTypeface);
            genresTextView.setTypeface(regularTypeface);
            rateTextView.setTypeface(semiBoldTypeface);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_topten, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TopTen topTen = topTenList.get(position);

        // A null image URL shows the blankshow placeholder instead of loading.
        if (topTen.imageUrl != null) {
            Picasso.with(context).load(topTen.imageUrl).resize(Constants.MAX_SCALED_SHOW_WIDTH_MEDIUM, Constants.MAX_SCALED_SHOW_HEIGHT_MEDIUM).onlyScaleDown().into(holder.showImageView);
        } else {
            holder.showImageView.setImageResource(R.drawable.blankshow);
        }

        // The rank comes from the position: position 0 shows "1. ", so it follows the list order
        // and not a field of the show.
        holder.sequenceTextView.setText(String.valueOf(position + 1) + ". ");
        holder.showNameTextView.setText(topTen.showName);
        holder.genresTextView.setText(topTen.genres);
        holder.rateTextView.setText(String.valueOf(topTen.rate));

        // The look and action are chosen at bind time. After an add, the button keeps its full
        // alpha and add action until this row is bound again.
        if (addedShowIdSet.contains(String.valueOf(topTen.id))) {
            holder.addImageView.setAlpha(0.5f);
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topTenShowIsAlreadyInFavorites(topTen.id, topTen.showName);
                }
            });
        } else {
            holder.addImageView.setAlpha(1.0f);
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTopTenShowToFavorites(topTen.id, topTen.showName);
                }
            });
        }

        // Row taps are ignored while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(topTen.id, topTen.showName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topTenList.size();
    }

    /**
     * Appends to the current list in place, then sorts by TopTen's natural ordering, so the list
     * must be mutable. It does not notify the RecyclerView.
     */
    public void addTopTenList(List<TopTen> newTopTenList) {
        topTenList.addAll(newTopTenList);
        Collections.sort(topTenList);
    }

    /**
     * Replaces the list without notifying; the caller must refresh the view.
     */
    public void setTopTenList(List<TopTen> topTenList) {
        this.topTenList = topTenList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Lets the caller swap in a fresh set, for example after favorites change elsewhere, so the
     * next binds see it.
     */
    public void setAddedShowIdSet(Set<String> addedShowIdSet) {
        this.addedShowIdSet = addedShowIdSet;
    }

    /**
     * The id goes into the set before the event is posted, so a rebind that follows sees the show
     * as added.
     */
    private void addTopTenShowToFavorites(int showId, String showName) {
        addedShowIdSet.add(String.valueOf(showId));
        BusProvider.getInstance().post(new AddFavoriteShowEvent(showId));
        AirDateAlarmReceiver.setShowAlarm(context, String.valueOf(showId));
    }

    private void topTenShowIsAlreadyInFavorites(int showId, String showName) {
        BusProvider.getInstance().post(new AlreadyInFavoritesEvent(showId));
    }
}
