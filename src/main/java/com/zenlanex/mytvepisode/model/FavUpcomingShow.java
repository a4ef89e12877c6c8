/*
 * A favourite show entry for the upcoming list that keeps the next episode, or falls back to the
 * previous one, plus a section formatter set by the caller for grouping. Its parcel layout is the
 * FavoriteShow fields followed by nextEpisode.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanex.mytvepisode.formatter.BaseSectionDataFormatter;

public class FavUpcomingShow extends FavoriteShow implements Parcelable {
    /**
     * Not written to the Parcel, so an instance rebuilt from a Parcel has no formatter until
     * setSectionDataFormatter is called.
     */
    private BaseSectionDataFormatter sectionDataFormatter;
    private Episode nextEpisode;

    /**
     * Only one episode is set: when a next episode exists previousEpisode stays null, and the
     * previous one is used only when no next episode exists; with no embedded episodes both stay
     * null.
     */
    public FavUpcomingShow(Show show) {
        super(show);
        if (show.embeddedEpisode != null && show.embeddedEpisode.nextEpisode != null) {
            nextEpisode = show.embeddedEpisode.nextEpisode;
        }
        else if (show.embeddedEpisode != null && show.embeddedEpisode.previousEpisode != null) {
            previousEpisode = show.embeddedEpisode.previousEpisode;
        }
    }

    public BaseSectionDataFormatter getSectionDataFormatter() {
        return sectionDataFormatter;
    }

    public void setSectionDataFormatter(BaseSectionDataFormatter sectionDataFormatter) {
        this.sectionDataFormatter = sectionDataFormatter;
    }

    public Episode getNextEpisode() {
        return nextEpisode;
    }

    public void setNextEpisode(Episode nextEpisode) {
        this.nextEpisode = nextEpisode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first because the Parcel constructor calls super(in) before
        // reading nextEpisode.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.nextEpisode, 0);
    }

    protected FavUpcomingShow(Parcel in) {
        super(in);
        this.nextEpisode = in.readParcelable(Episode.class.getClassLoader());
    }

    public static final Parcelable.Creator<FavUpcomingShow> CREATOR = new Parcelable.Creator<FavUpcomingShow>() {
        @Override
        public FavUpcomingShow createFromParcel(Parcel source) {
            return new FavUpcomingShow(source);
        }

        @Override
        public FavUpcomingShow[] newArray(int size) {
            return new FavUpcomingShow[size];
        }
    };
}
