/*
 * Formats to-be-determined rows by running the base layout, then hiding the episode number and
 * date and clearing both status texts. Name, image and button background are all that remain.
 */
package com.zenlanex.mytvepisode.formatter;

import android.view.View;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;
import com.zenlanex.mytvepisode.util.Constants;

import java.text.SimpleDateFormat;

public class ToBeDeterminedSectionDataFormatter extends BaseSectionDataFormatter {

    public ToBeDeterminedSectionDataFormatter(int priority) {
        super(priority);
        // Overwrites the base format, though the date view is hidden after formatting anyway.
        this.airDateFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_1, MyTvEpisodesApplication.getLocale());
        this.sectionTextId = R.string.headerToBeDetermined;
        this.sectionColorId = R.color.headerToBeDetermined;
        this.sectionImageResId = R.drawable.tobedetermined;
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
        holder.episodeStatusTextView.setText("");
        holder.episodeStatusButton.setText("");
        // Hiding after the base call overrides the VISIBLE state the base method may set.
        holder.showNumberTextView.setVisibility(View.GONE);
        holder.showDateTextView.setVisibility(View.GONE);
    }
}
