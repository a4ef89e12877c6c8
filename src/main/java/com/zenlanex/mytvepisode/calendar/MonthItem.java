/*
 * One cell of the month grid: a day label and its episodes; the no-argument constructor's empty
 * label marks a padding cell outside the month.
 */
package com.zenlanex.mytvepisode.calendar;

import com.zenlanex.mytvepisode.model.EpisodeCalendarItem;

import java.util.ArrayList;
import java.util.List;

public class MonthItem {
    public String day;
    public List<EpisodeCalendarItem> episodeCalendarItemList;

    public MonthItem() {
        this.day = "";
        episodeCalendarItemList = new ArrayList<>();
    }

    public MonthItem(String day) {
        this.day = day;
        episodeCalendarItemList = new ArrayList<>();
    }
}
