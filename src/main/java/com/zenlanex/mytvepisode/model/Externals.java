/*
 * Holds a show's external IMDb identifier from JSON and carries it through Parcels as one string.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Externals implements Parcelable {
    @JsonProperty("imdb")
    public String imdb;

    public Externals() {}

    /**
     * A null source leaves imdb null rather than failing.
     */
    public Externals(Externals externals) {
        if (externals != null) {
            imdb = externals.imdb;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field, so the Parcel constructor reads just this one string back.
        dest.writeString(this.imdb);
    }

    protected Externals(Parcel in) {
        this.imdb = in.readString();
    }

    public static final Parcelable.Creator<Externals> CREATOR = new Parcelable.Creator<Externals>() {
        @Override
        public Externals createFromParcel(Parcel source) {
            return new Externals(source);
        }

        @Override
        public Externals[] newArray(int size) {
            return new Externals[size];
        }
    };
}
