/*
 * Formats in-development rows with the base layout, then blanks the status label and day count.
 * The button's background drawable is left as the only status cue.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public class InDevelopmentSectionDataFormatter extends BaseSectionDataFormatter {

    public InDevelopmentSectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerInDevelopment;
        this.sectionColorId = R.color.headerInDevelopment;
        this.sectionImageResId = R.drawable.indevelopment;
    }

    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        // The base call must come first, because the two clears below overwrite what it wrote.
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);

        holder.episodeStatusTextView.setText("");
        holder.episodeStatusButton.setText("");
    }
}
