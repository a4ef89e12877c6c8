/*
 * Fills one row of the upcoming-shows list for a section: subclass constructors set the header
 * string, color and status-button background, and formatSectionDataView reads them. The row takes
 * the show's next episode, falling back to the previous one. It parses that episode's air stamp
 * with the caller's source format and shows a reformatted date plus a day count on the status
 * button. Every subclass calls this method first and then overwrites the views its section treats
 * differently.
 */
package com.zenlanex.mytvepisode.formatter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.adapter.UpcomingRvAdapter;
import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;
import com.zenlanex.mytvepisode.model.Episode;
import com.zenlanex.mytvepisode.model.FavUpcomingShow;
import com.zenlanex.mytvepisode.model.FavUpcomingShowListItem;
import com.zenlanex.mytvepisode.util.AppUtils;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseSectionDataFormatter implements SectionDataFormatter {

    public int priority;
    /**
     * String resource id of the section header, set by each subclass constructor.
     */
    public int sectionTextId;
    /**
     * Color resource used for both the date text and the status label.
     */
    public int sectionColorId;
    /**
     * Background for the status button; a value of zero reaches setBackgroundResource unchanged.
     */
    protected int sectionImageResId;
    /**
     * Output format for the shown air date; subclass constructors may replace it after super().
     */
    protected SimpleDateFormat airDateFormat;

    /**
     * Builds the default date format; the section fields stay unset until the subclass constructor
     * assigns them.
     */
    public BaseSectionDataFormatter(int priority) {
        this.priority = priority;
        this.airDateFormat = new SimpleDateFormat(Constants.EPISODE_DATE_FORMAT_2, MyTvEpisodesApplication.getLocale());
    }

    @Override
    public void formatSectionDataView(UpcomingRvAdapter.ViewHolder holder, FavUpcomingShowListItem favUpcomingShowListItem, SimpleDateFormat sourceDtfm) {

        // Casts without a check, so the item must be a DataItem; any other item type throws
        // ClassCastException.
        FavUpcomingShow show = ((FavUpcomingShowListItem.DataItem) favUpcomingShowListItem).data;
        Context context = holder.itemView.getContext();
        int titleThemeColor = ContextCompat.getColor(context, sectionColorId);
        int defaultThemeColor = ContextCompat.getColor(context, R.color.defaultTextColor);

        holder.showNameTextView.setText(show.getShowName());

        String airStamp = null;
        // The next episode wins over the previous one, and only this branch marks specials; the
        // previous-episode branch always shows season and number.
        if (show.getNextEpisode() != null) {
            airStamp = show.getNextEpisode().airStamp;

            Episode episode = show.getNextEpisode();

            holder.showNumberTextView.setVisibility(View.VISIBLE);
            if (AppUtils.isEpisodeSpecial(episode)) {
                holder.showNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndSpecialEpisode), episode.season));
            } else {
                holder.showNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndNumber), episode.season, episode.number));
            }
        } else if (show.getPreviousEpisode() != null) {
            airStamp = show.getPreviousEpisode().airStamp;

            Episode episode = show.getPreviousEpisode();

            holder.showNumberTextView.setVisibility(View.VISIBLE);
            holder.showNumberTextView.setText(String.format(context.getResources().getString(R.string.seasonAndNumber), episode.season, episode.number));
        } else {
            holder.showNumberTextView.setVisibility(View.GONE);
        }

        if (airStamp != null) {
            try {
                // The stamp is normalized by AppUtils before parsing, so sourceDtfm must match
                // that normalized form; a mismatch lands in the catch below.
                Date date = sourceDtfm.parse(AppUtils.getFormattedAirStampStr(airStamp));
                String dateStr = airDateFormat.format(date);
                Calendar calendarRelease = Calendar.getInstance();
                calendarRelease.setTime(date);
                Calendar calendarToday = Calendar.getInstance();
                int dayDiff = DateUtils.getDayDifference(calendarToday, calendarRelease);

                /*If episode is today, don't show the number*/
                if (dayDiff == 0 && DateUtils.isToday(calendarRelease)) {
                    holder.episodeStatusButton.setText("");
                }else{
                    holder.episodeStatusButton.setText(String.valueOf(dayDiff));
                }
                holder.showDateTextView.setVisibility(View.VISIBLE);
                holder.showDateTextView.setTextColor(titleThemeColor);
                holder.showDateTextView.setText(dateStr);
            } catch (ParseException e) {
                // On a parse failure the date is hidden and the button emptied, as in the
                // no-episode case, and formatting goes on.
                e.printStackTrace();
                holder.showDateTextView.setVisibility(View.GONE);
                holder.episodeStatusButton.setText("");
            }
        } else {
            holder.showDateTextView.setVisibility(View.GONE);
            holder.episodeStatusButton.setText("");
        }

        // These lines run for every row whatever the date outcome, so subclasses that blank the
        // status text must do it after this method returns.
        holder.episodeStatusTextView.setText(context.getResources().getString(R.string.remainsDayTxt));
        holder.episodeStatusTextView.setTextColor(titleThemeColor);
        holder.episodeStatusButton.setBackgroundResource(sectionImageResId);

        // Network images are scaled down to the medium bound but never up; shows without a URL get
        // the bundled placeholder.
        if (show.getImageUrl() != null) {
            Picasso.with(context)
                    .load(show.getImageUrl())
                    .resize(Constants.MAX_SCALED_SHOW_WIDTH_MEDIUM, Constants.MAX_SCALED_SHOW_HEIGHT_MEDIUM)
                    .onlyScaleDown()
                    .into(holder.showImageView);
        } else {
            Picasso.with(context)
                    .load(R.drawable.blankshow)
                    .into(holder.showImageView);
        }
    }
}
