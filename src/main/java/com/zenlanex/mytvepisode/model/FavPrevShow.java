/*
 * A favourite show entry that also keeps the previous episode taken from the show's embedded
 * episodes.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

// Previous episode aired show
public class FavPrevShow extends FavoriteShow implements Parcelable {
    public FavPrevShow() {}

    /**
     * previousEpisode stays null when the show has no embedded episodes or no previous one; the
     * episode object is shared with show, not copied.
     */
    public FavPrevShow(Show show) {
        super(show);
        if (show.embeddedEpisode != null && show.embeddedEpisode.previousEpisode != null) {
            previousEpisode = show.embeddedEpisode.previousEpisode;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields, so parcelling is all done by FavoriteShow and the Parcel constructor
        // reads only what it wrote.
        super.writeToParcel(dest, flags);
    }

    protected FavPrevShow(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FavPrevShow> CREATOR = new Parcelable.Creator<FavPrevShow>() {
        @Override
        public FavPrevShow createFromParcel(Parcel source) {
            return new FavPrevShow(source);
        }

        @Override
        public FavPrevShow[] newArray(int size) {
            return new FavPrevShow[size];
        }
    };
}
