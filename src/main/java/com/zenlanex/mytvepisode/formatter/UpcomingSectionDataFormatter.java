/*
 * Formats upcoming rows with the base layout unchanged, so the reformatted date, day count and
 * remaining-days label all show in this section's color with its round button background.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public class UpcomingSectionDataFormatter extends BaseSectionDataFormatter {

    public UpcomingSectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerUpcoming;
        this.sectionColorId = R.color.headerUpcoming;
        this.sectionImageResId = R.drawable.round_button_upcoming;
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
    }
}
