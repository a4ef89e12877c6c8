/*
 * Contract for filling an upcoming-list row holder from a list item, with the caller supplying the
 * source date format.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public interface SectionDataFormatter {

    void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm);
}
