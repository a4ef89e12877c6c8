/*
 * Formats this-week rows with the base layout alone, using this section's header, color and round
 * button background. Nothing is changed after the base call.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public class ThisWeekSectionDataFormatter extends BaseSectionDataFormatter{
    public ThisWeekSectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerThisWeek;
        this.sectionColorId = R.color.headerThisWeek;
        this.sectionImageResId = R.drawable.round_button_thisweek;
    }

    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
    }

}
