/*
 * Formats next-week rows with this section's header, color and round button background. The
 * override only delegates, so the base method's date, day count and remaining-days label show
 * unchanged.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public class NextWeekSectionDataFormatter extends BaseSectionDataFormatter {

    public NextWeekSectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerNextWeek;
        this.sectionColorId = R.color.headerNextWeek;
        this.sectionImageResId = R.drawable.round_button_nextweek;
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
    }
}
