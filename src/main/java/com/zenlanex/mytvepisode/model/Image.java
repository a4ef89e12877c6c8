/*
 * Holds medium and original image links from JSON and carries them through Parcels as two strings.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Image implements Parcelable {
    @JsonProperty("medium")
    public String medium;

    @JsonProperty("original")
    public String original;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Medium then original, the order the Parcel constructor reads them.
        dest.writeString(this.medium);
        dest.writeString(this.original);
    }

    public Image() {
    }

    /**
     * A null source gives an Image with both links null, which is how Episode's copy ends up with
     * a non-null image even when the source had none.
     */
    public Image(Image image) {
        if (image != null) {
            medium = image.medium;
            original = image.original;
        }
    }

    protected Image(Parcel in) {
        this.medium = in.readString();
        this.original = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
