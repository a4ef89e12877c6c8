/*
 * Base data for a favourite show: id, name, medium image link, status and previous episode, copied
 * out of a Show and sent through Parcels. Subclasses fill previousEpisode and append their own
 * fields after the five written here.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoriteShow implements Parcelable {
    protected int id;
    protected String showName;
    protected String imageUrl;
    protected String status;
    protected Episode previousEpisode;

    public FavoriteShow() {}

    /**
     * A null image leaves imageUrl null; previousEpisode is left for subclasses to set.
     */
    public FavoriteShow(Show show) {
        id = show.id;
        if (show.image != null) {
            imageUrl = show.image.medium;
        }
        showName = show.name;
        status = show.status;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShowName() {
        return showName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Episode getPreviousEpisode() {
        return previousEpisode;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Image link is written before name; the Parcel constructor follows the same order, and
        // subclasses write their own fields after calling this.
        dest.writeInt(this.id);
        dest.writeString(this.imageUrl);
        dest.writeString(this.showName);
        dest.writeString(this.status);
        dest.writeParcelable(this.previousEpisode, 0);
    }

    protected FavoriteShow(Parcel in) {
        this.id = in.readInt();
        this.imageUrl = in.readString();
        this.showName = in.readString();
        this.status = in.readString();
        this.previousEpisode = in.readParcelable(Episode.class.getClassLoader());
    }

}
