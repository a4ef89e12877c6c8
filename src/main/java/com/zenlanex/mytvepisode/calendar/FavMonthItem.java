/*
 * Groups the episodes that fall on one calendar date, with month as the zero-based Calendar.MONTH
 * value. Equality depends only on day, month and year, so a fresh instance with an empty list
 * works as a lookup key for indexOf and contains on a list of these items. The class is Parcelable
 * so a filtered list can travel inside the Bundle a month page receives.
 */
package com.zenlanex.mytvepisode.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanex.mytvepisode.model.EpisodeCalendarItem;

import java.util.ArrayList;
import java.util.List;

public class FavMonthItem implements Parcelable {
    public int day;
    public int month;
    public int year;
    public List<EpisodeCalendarItem> episodeCalendarItemList;

    public FavMonthItem(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        episodeCalendarItemList = new ArrayList<>();
    }

    /**
     * The episode list is ignored here, so two items for the same date are equal even if their
     * episodes differ.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof FavMonthItem) {
            FavMonthItem that = (FavMonthItem) object;
            if (this.day == that.day &&
                    this.month == that.month &&
                    this.year == that.year) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeInt(this.month);
        dest.writeInt(this.year);
        dest.writeTypedList(this.episodeCalendarItemList);
    }

    protected FavMonthItem(Parcel in) {
        this.day = in.readInt();
        this.month = in.readInt();
        this.year = in.readInt();
        // Builds a new list from the parcel, so the restored item does not share a list with the
        // one that was written.
        this.episodeCalendarItemList = in.createTypedArrayList(EpisodeCalendarItem.CREATOR);
    }

    public static final Creator<FavMonthItem> CREATOR = new Creator<FavMonthItem>() {
        @Override
        public FavMonthItem createFromParcel(Parcel source) {
            return new FavMonthItem(source);
        }

        @Override
        public FavMonthItem[] newArray(int size) {
            return new FavMonthItem[size];
        }
    };
}
