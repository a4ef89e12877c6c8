/*
 * Holds a show's previous and next episodes from the JSON keys previousepisode and nextepisode and
 * moves them through Parcels.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmbeddedEpisode implements Parcelable {
    @JsonProperty("previousepisode")
    public Episode previousEpisode;

    @JsonProperty("nextepisode")
    public Episode nextEpisode;

    public EmbeddedEpisode() {
    }

    /**
     * Each side is copied via the Episode copy constructor, which turns a null episode into an
     * Episode with default fields, so a copy has no null episodes even when the source did; a null
     * source itself leaves both null.
     */
    public EmbeddedEpisode(EmbeddedEpisode embeddedEpisode) {
        if (embeddedEpisode != null) {
            nextEpisode = new Episode(embeddedEpisode.nextEpisode);
            previousEpisode = new Episode(embeddedEpisode.previousEpisode);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Next is written before previous, the same order the Parcel constructor reads them back.
        dest.writeParcelable(this.nextEpisode, 0);
        dest.writeParcelable(this.previousEpisode, 0);
    }

    protected EmbeddedEpisode(Parcel in) {
        this.nextEpisode = in.readParcelable(Episode.class.getClassLoader());
        this.previousEpisode = in.readParcelable(Episode.class.getClassLoader());
    }

    public static final Creator<EmbeddedEpisode> CREATOR = new Creator<EmbeddedEpisode>() {
        @Override
        public EmbeddedEpisode createFromParcel(Parcel source) {
            return new EmbeddedEpisode(source);
        }

        @Override
        public EmbeddedEpisode[] newArray(int size) {
            return new EmbeddedEpisode[size];
        }
    };
}
