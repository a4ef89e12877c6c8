/*
 * Shows a ranked list of TopTen shows in a RecyclerView, each row with poster, rank number, name,
 * genres, rate and an add button. The set of added show ids, read from shared preferences at
 * construction, decides per row whether the add button is dimmed and which event a tap posts on
 * the bus; adding a show puts its id into that same set and schedules its air date alarm. Row taps
 * go to an optional OnItemClickListener. addTopTenList merges and sorts in place, while
 * setTopTenList and setAddedShowIdSet swap the references the binding reads.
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

public class CastCreditsRvAdapter extends RecyclerView.Adapter<CastCreditsRvAdapter.ViewHolder> {

    private List<TopTen> topTenList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    /**
     * Loaded once per adapter and shared by every row; the ViewHolder constructor reads these
     * fields, so they must be set before any holder is created.
     */
    private Typeface semiBoldTypeface, regularTypeface;

    /**
     * Holds show ids as strings, matched with String.valueOf of TopTen.id.
     */
    private Set<String> addedShowIdSet;

    public CastCreditsRvAdapter(Context context, List<TopTen> topTenList) {
        this.context = context;
        this.topTenList = topTenList;

        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        addedShowIdSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_topten, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final TopTen topTen = topTenList.get(position);

        if (topTen.imageUrl != null) {
            // onlyScaleDown keeps images smaller than the medium bounds at their own size and
            // shrinks only larger ones.
            Picasso.with(context).load(topTen.imageUrl).resize(Constants.MAX_SCALED_SHOW_WIDTH_MEDIUM, Constants.MAX_SCALED_SHOW_HEIGHT_MEDIUM).onlyScaleDown().into(holder.showImageView);
        } else holder.showImageView.setImageResource(R.drawable.blankshow);

        // Rank comes from the position, so index 0 shows "1. "; after addTopTenList sorts, the
        // numbers follow the sorted order.
        holder.sequenceTextView.setText(String.valueOf(position + 1) + ". ");
        holder.showNameTextView.setText(topTen.showName);
        holder.genresTextView.setText(topTen.genres);
        holder.rateTextView.setText(String.valueOf(topTen.rate));


        // Already added: the button is drawn at half opacity and a tap only posts
        // AlreadyInFavoritesEvent. Both branches set alpha and listener so a recycled row never
        // keeps the other state.
        if (addedShowIdSet.contains(String.valueOf(topTen.id))) {
            holder.addImageView.setAlpha((float) 0.50);
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topTenShowIsAlreadyInFavorites(topTen.id, topTen.showName);

                }
            });
        } else {
            holder.addImageView.setAlpha((float) 1.0);
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTopTenShowToFavorites(topTen.id, topTen.showName);
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with none set, row taps do nothing.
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

    //Creating ViewHolder object to decrease the number of findViewById calls.
    //Instead of calling findViewById every time getView() is called, we will only call it when the viewholder is null.
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView showImageView;
        ImageView addImageView;
        TextView showNameTextView;
        TextView genresTextView;
        TextView rateTextView;
        TextView sequenceTextView;

        public ViewHolder(View v) {
            super(v);
            showImageView = v.findViewById(R.id.showImageView);
            sequenceTextView = v.findViewById(R.id.sequenceTextView);
            showNameTextView = v.findViewById(R.id.showNameTextView);
            genresTextView = v.findViewById(R.id.genresTextView);
            rateTextView = v.findViewById(R.id.rateTextView);
            addImageView = v.findViewById(R.id.addImageView);

            sequenceTextView.setTypeface(semiBoldTypeface);
            showNameTextView.setTypeface(semiBoldTypeface);
            genresTextView.setTypeface(regularTypeface);
            rateTextView.setTypeface(semiBoldTypeface);
        }
    }


    /**
     * Appends then sorts the whole list by TopTen's natural ordering, so new entries can land
     * anywhere in the ranking.
     */
    public void addTopTenList(List<TopTen> topTenList) {
        this.topTenList.addAll(topTenList);
        Collections.sort(this.topTenList);
    }


    public void setTopTenList(List<TopTen> topTenList) {
        this.topTenList = topTenList;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Replaces the reference that onBindViewHolder and the add click both use.
     */
    public void setAddedShowIdSet(Set<String> addedShowIdSet) {
        this.addedShowIdSet = addedShowIdSet;
    }

    /**
     * Marks the id as added in the shared set first, so the row is drawn dimmed when it is next
     * bound, then posts the add event and schedules the alarm keyed by the id string.
     */
    private void addTopTenShowToFavorites(int showId, String showName) {
        addedShowIdSet.add(String.valueOf(showId));
        BusProvider.getInstance().post(new AddFavoriteShowEvent(showId));

        // Schedule the air date alarm for this show
        AirDateAlarmReceiver.setShowAlarm(context, String.valueOf(showId));
    }

    private void topTenShowIsAlreadyInFavorites(int showId, String showName) {
        BusProvider.getInstance().post(new AlreadyInFavoritesEvent(showId));
    }
}
