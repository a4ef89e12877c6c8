/*
 * Formats rows of the catch-all section with the base layout, clearing only the status label so
 * the day count stays.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public class OthersSectionDataFormatter extends BaseSectionDataFormatter {

    public OthersSectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerOthers;
        this.sectionColorId = R.color.headerOthers;
        // Zero makes setBackgroundResource in the base method remove the button's background.
        this.sectionImageResId = 0;
    }

    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
        holder.episodeStatusTextView.setText("");
    }
}
