/*
 * Bundles an episode with its show's name and image link so a calendar entry can show them
 * together and be passed through a Parcel.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EpisodeCalendarItem implements Parcelable {
    public Episode episode;
    public String showName;
    public String imageUrl;

    /**
     * Keeps the given Episode reference as is, with no copy, so later changes to that episode are
     * seen through this item.
     */
    public EpisodeCalendarItem(Episode episode, String showName, String imageUrl) {
        this.episode = episode;
        this.showName = showName;
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The episode goes first, then name and image link, matching the read order in the Parcel
        // constructor.
        dest.writeParcelable(this.episode, 0);
        dest.writeString(this.showName);
        dest.writeString(this.imageUrl);
    }

    protected EpisodeCalendarItem(Parcel in) {
        this.episode = in.readParcelable(Episode.class.getClassLoader());
        this.showName = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Parcelable.Creator<EpisodeCalendarItem> CREATOR = new Parcelable.Creator<EpisodeCalendarItem>() {
        @Override
        public EpisodeCalendarItem createFromParcel(Parcel source) {
            return new EpisodeCalendarItem(source);
        }

        @Override
        public EpisodeCalendarItem[] newArray(int size) {
            return new EpisodeCalendarItem[size];
        }
    };
}
