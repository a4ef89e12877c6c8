/*
 * Backs a month calendar grid with one cell per MonthItem. Each cell shows the day number and a
 * ViewFlipper holding one Picasso-loaded image per episode on that day. Cells with more than one
 * episode cycle through their images. Cell height comes from setItemHeight, which starts at 0.
 * Tapping a cell reports the episode whose image is showing at that moment. Recycled cells keep
 * their ViewHolder in the view tag.
 */
package com.zenlanex.mytvepisode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.calendar.MonthItem;
import com.zenlanex.mytvepisode.event.OnEpisodeClickListener;
import com.zenlanex.mytvepisode.model.EpisodeCalendarItem;
import com.zenlanex.mytvepisode.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MonthDaysGridAdapter extends BaseAdapter {

    private static final String TAG = "MonthDaysGridAdapter";
    private Context context;
    private List<MonthItem> monthItemList;
    private Typeface semiBoldTypeface;
    private OnEpisodeClickListener onEpisodeClickListener;
    /**
     * Applied to every cell on bind; stays 0 until setItemHeight is called.
     */
    private int itemHeight;

    public MonthDaysGridAdapter(Context context, List<MonthItem> monthItemList) {
        this.context = context;
        this.monthItemList = monthItemList;
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        itemHeight = 0;
    }

    /**
     * Images slide in and out and change every 2500 ms once flipping starts.
     */
    public class ViewHolder {
        TextView dayTextView;
        ViewFlipper imageFlipper;

        public ViewHolder(View view) {
            dayTextView = view.findViewById(R.id.dayTextView);
            dayTextView.setTypeface(semiBoldTypeface);

            imageFlipper = view.findViewById(R.id.imageFlipper);
            imageFlipper.setInAnimation(context, R.anim.slide_in_right);
            imageFlipper.setOutAnimation(context, R.anim.slide_out_right);
            imageFlipper.setFlipInterval(2500);
        }
    }

    @Override
    public int getCount() {
        return monthItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return monthItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are not stable when the list is replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MonthItem monthItem = monthItemList.get(position);

        ViewHolder viewHolder;

        // A new cell is inflated only when there is nothing to reuse. A recycled cell already
        // carries its holder in the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.days_of_month_grid_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The height is set on every bind, so a later setItemHeight reaches recycled cells too.
        // The layout request makes the new height take effect.
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.height = itemHeight;
        viewHolder.dayTextView.requestLayout();

        viewHolder.dayTextView.setText(String.valueOf(monthItem.day));

        // Images from the cell's previous day are removed first. Without this, a recycled cell
        // would keep piling up old images.
        viewHolder.imageFlipper.removeAllViews();
        for (int i = 0; i < monthItem.episodeCalendarItemList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // onlyScaleDown shrinks large images to the medium bounds but never enlarges small
            // ones.
            Picasso.with(context).load(monthItem.episodeCalendarItemList.get(i).imageUrl).resize(Constants.MAX_SCALED_SHOW_WIDTH_MEDIUM, Constants.MAX_SCALED_SHOW_HEIGHT_MEDIUM).onlyScaleDown().into(imageView);
            viewHolder.imageFlipper.addView(imageView);
        }
        // For example, a day with 3 episodes cycles through 3 images, and a day with 1 or 0 stays
        // still. stopFlipping also halts a recycled cell that was flipping for its previous day.
        if (monthItem.episodeCalendarItemList.size() > 1) {
            viewHolder.imageFlipper.startFlipping();
        } else {
            viewHolder.imageFlipper.stopFlipping();
        }

        final ViewHolder viewHolder1 = viewHolder;
        viewHolder.imageFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed child index matches the episode index because images are added in
                // list order. The size check keeps an empty day from being read.
                int index = viewHolder1.imageFlipper.getDisplayedChild();
                Log.d(TAG, "Current Index : " + index);
                if (onEpisodeClickListener != null && monthItem.episodeCalendarItemList.size() > 0) {
                    EpisodeCalendarItem episodeCalendarItem = monthItem.episodeCalendarItemList.get(index);
                    onEpisodeClickListener.onEpisodeClick(episodeCalendarItem.episode, episodeCalendarItem.showName);
                }
            }
        });

        return convertView;
    }

    /**
     * Takes effect the next time cells are bound.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Only replaces the list; the caller must notify the grid for the new days to show.
     */
    public void setMonthItemList(List<MonthItem> monthItemList) {
        this.monthItemList = monthItemList;
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener onEpisodeClickListener) {
        this.onEpisodeClickListener = onEpisodeClickListener;
    }
}
