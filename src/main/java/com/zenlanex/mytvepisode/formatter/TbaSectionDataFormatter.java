/*
 * Formats to-be-announced rows. After the base layout, when a previous episode exists it shows
 * episode one of the following season and hides the date and status texts.
 */
package com.zenlanex.mytvepisode.formatter;

import android.content.Context;
import android.view.View;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;

import java.text.SimpleDateFormat;

public class TbaSectionDataFormatter extends BaseSectionDataFormatter {

    public TbaSectionDataFormatter(int priority) {
        super(priority);
        this.sectionTextId = R.string.headerTba;
        this.sectionColorId = R.color.headerTba;
        this.sectionImageResId = R.drawable.tba;
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {
        super.formatSectionDataView(holder, favUpcomingShowListItem, sourceDtfm);
        // The same unchecked DataItem cast as the base method.
        FavUpcomingShow show = ((FavUpcomingShowListItem.DataItem) favUpcomingShowListItem).data;
        Context context = holder.itemView.getContext();

        /*Show the first episode of the following season; its air date is not known yet.*/
        Episode prevEpisode = show.getPreviousEpisode();

        // Without a previous episode the base output stays as is, including any next-episode date
        // and day count.
        if (prevEpisode != null) {
            // Example: a previous episode in season 3 gives season 4, episode 1, through the
            // seasonAndNumber format.
            holder.showNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndNumber), prevEpisode.season+1,1));
            holder.showDateTextView.setVisibility(View.GONE);
            holder.episodeStatusButton.setText("");
            holder.episodeStatusTextView.setText("");
        }
    }
}
