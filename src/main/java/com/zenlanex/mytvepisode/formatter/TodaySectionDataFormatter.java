/*
 * Formats today's rows. After the base layout, the day count is cleared, and the status label that
 * the base filled with remaining-days text is replaced by the air time in HH:mm. The episode is
 * chosen as in the base method, next before previous.
 */
package com.zenlanex.mytvepisode.formatter;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;
import com.zenlanex.mytvepisode.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TodaySectionDataFormatter extends BaseSectionDataFormatter {

    public TodaySectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerToday;
        this.sectionColorId = R.color.headerToday;
        this.sectionImageResId = R.drawable.today;
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
        FavUpcomingShow show = ((FavUpcomingShowListItem.DataItem) favUpcomingShowListItem).data;
        // Built on each call, so no formatter state is shared between rows; the locale comes from
        // the application.
        SimpleDateFormat targetDtfm = new SimpleDateFormat("HH:mm", MyTvEpisodesApplication.getLocale());

        /*Instead of the remaining days, the status text shows the air time.*/

        holder.episodeStatusButton.setText("");

        String airStamp = null;
        if (show.getNextEpisode() != null) {
            airStamp = show.getNextEpisode().airStamp;
        } else if (show.getPreviousEpisode() != null) {
            airStamp = show.getPreviousEpisode().airStamp;
        }
        // If no stamp exists or parsing fails, the label keeps the remaining-days text the base
        // method set.
        if (airStamp != null) {
            try {
                // Parses the same normalized stamp the base method parsed, with the same source
                // format.
                Date date = sourceDtfm.parse(AppUtils.getFormattedAirStampStr(airStamp));
                holder.episodeStatusTextView.setText(targetDtfm.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
