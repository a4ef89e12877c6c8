/*
 * Formats rows in the ended section. Dates use EPISODE_DATE_FORMAT_1 instead of the base format.
 * After the base method runs, the day count and status label are cleared, so only name, episode
 * number, date and image remain.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;
import com.zenlanex.mytvepisode.util.Constants;

import java.text.SimpleDateFormat;

public class EndedSectionDataFormatter extends BaseSectionDataFormatter {

    public EndedSectionDataFormatter(int priority) {
        super(priority);
        // Replaces the format the base constructor built, so it has to come after super().
        this.airDateFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_1, MyTvEpisodesApplication.getLocale());
        this.sectionTextId = R.string.headerEnded;
        this.sectionColorId = R.color.headerEnded;
        this.sectionImageResId = R.drawable.ended;
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
        holder.episodeStatusButton.setText("");
        holder.episodeStatusTextView.setText("");
    }
}
