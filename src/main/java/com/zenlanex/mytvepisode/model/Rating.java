package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keeps only the average rating. A null or absent "average" leaves it 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rating implements Parcelable {
    @JsonProperty("average")
    public double average;

    public Rating() {
    }

    /**
     * A null source leaves average 0.
     */
    public Rating(Rating rating) {
        if (rating != null) {
            average = rating.average;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field, read back as a single double.
        dest.writeDouble(this.average);
    }

    protected Rating(Parcel in) {
        this.average = in.readDouble();
    }

    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
