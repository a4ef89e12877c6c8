/*
 * Shows a ranked list of shows in a RecyclerView. Each row has an image, rank, name, genres,
 * rating and an add button. The button's look and click action depend on whether the show's id is
 * in a set of added ids read from shared preferences. Adding a show updates and saves that set,
 * posts an AddFavoriteShowEvent, shows a toast, increments a count through FirebaseHelper and sets
 * an air-date alarm. Neither the setters nor addTopTenList call any notify method, so the caller
 * has to trigger a redraw itself.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.event.AddFavoriteShowEvent;
import com.zenlanex.mytvepisode.event.AlreadyInFavoritesEvent;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.OnItemClickListener;
import com.zenlanex.mytvepisode.model.TopTen;
import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.FirebaseHelper;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TopTenRvAdapter extends RecyclerView.Adapter<TopTenRvAdapter.ViewHolder> {

    private Context context;
    private List<TopTen> topTenList;
    private Typeface semiBoldTypeface;
    private Typeface regularTypeface;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds ids as strings, so every lookup converts the int show id with String.valueOf first.
     */
    private Set<String> addedShowIdSet;

    public TopTenRvAdapter(Context context, List<TopTen> topTenList){
        this.context = context;
        this.topTenList = topTenList;
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
        // Read only once, here. Later changes to the stored set are not seen unless
        // setAddedShowIdSet is called.
        addedShowIdSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_topten,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final TopTen topTen = topTenList.get(position);
        // A null URL shows the bundled placeholder drawable instead of loading an image.
        if(topTen.imageUrl != null) {
            Picasso.with(context).load(topTen.imageUrl).into(holder.showImageView);
        } else {
            holder.showImageView.setImageResource(R.drawable.blankshow);
        }
        // The rank comes from the adapter position, not from the item, so position 0 shows "1. ".
        // It matches the show's real rank only while the list stays in sorted order.
        holder.sequenceTextView.setText(String.valueOf(position + 1) + ". ");
        holder.showNameTextView.setText(topTen.showName);
        holder.genresTextView.setText(topTen.genres);
        holder.rateTextView.setText(String.valueOf(topTen.rate));
        // Both branches set the alpha and the listener because holders are recycled. Otherwise a
        // holder dimmed to 0.5 for an added show would stay dimmed, and keep the wrong click
        // action, when it is reused for a show that is not added.
        if(addedShowIdSet.contains(String.valueOf(topTen.id))) {
            holder.addImageView.setAlpha(.5f);
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topTenShowIsAlreadyInFavorites(topTen.id,topTen.showName);
                }
            });
        } else {
            holder.addImageView.setAlpha(1f);
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTopTenShowToFavorites(topTen.id, topTen.showName);
                }
            });
        }
        // The listener field is checked when the row is tapped, not when it is bound. So a
        // listener set after binding still receives the show's id and name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(topTen.id,topTen.showName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topTenList.size();
    }

    /**
     * Declared as an inner, non-static class so its constructor can reach the adapter's typeface
     * fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView showImageView;
        TextView sequenceTextView;
        TextView showNameTextView;
        TextView genresTextView;
        TextView rateTextView;
        ImageView addImageView;
        public ViewHolder(@NonNull View itemView) {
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

    /**
     * Appends the new items to the current list in place, then sorts the whole list by TopTen's
     * natural ordering. This changes the list object that was passed in by the caller.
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

    public void setAddedShowIdSet(Set<String> addedShowIdSet) {
        this.addedShowIdSet = addedShowIdSet;
    }

    private void addTopTenShowToFavorites(int id, String showName) {
        // Adding an id that is already present leaves the set unchanged. The set is saved only
        // after the in-memory copy is updated, so later binds and the stored value agree.
        addedShowIdSet.add(String.valueOf(id));
        SharedPrefsHelper.getInstance(context).putStringSet(Constants.KEY_ADDED_SHOW,addedShowIdSet);
        BusProvider.getInstance().post(new AddFavoriteShowEvent(id));
        // The string resource is a format pattern; the show name is filled into its placeholder.
        String message = String.format(context.getResources().getString(R.string.addedSuccessfully),showName);
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
        FirebaseHelper.incrementShowCount(id);
        AirDateAlarmReceiver.setShowAlarm(context,String.valueOf(id));
    }

    /**
     * Only tells the user and posts an AlreadyInFavoritesEvent with the id. The stored set, the
     * count and the alarms are left unchanged.
     */
    private void topTenShowIsAlreadyInFavorites(int id,String showName) {
        String message = String.format(context.getResources().getString(R.string.alreadyInFavorites),showName);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        BusProvider.getInstance().post(new AlreadyInFavoritesEvent(id));
    }
}
