/*
 * Wraps the show a cast credit refers to, taken from the JSON _embedded object, and carries it
 * through Parcels.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CastCredit implements Parcelable {
    @JsonProperty("_embedded")
    public EmbeddedShow embeddedShow;

    public CastCredit() {
    }

    /**
     * Builds its own EmbeddedShow copy; a null source leaves embeddedShow null.
     */
    public CastCredit(CastCredit castCredit) {
        if (castCredit != null) {
            embeddedShow = new EmbeddedShow(castCredit.embeddedShow);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single nested value is written as a Parcelable and read back with EmbeddedShow's
        // class loader in the Parcel constructor.
        dest.writeParcelable(this.embeddedShow, 0);
    }

    protected CastCredit(Parcel in) {
        this.embeddedShow = in.readParcelable(EmbeddedShow.class.getClassLoader());
    }

    public static final Creator<CastCredit> CREATOR = new Creator<CastCredit>() {
        @Override
        public CastCredit createFromParcel(Parcel source) {
            return new CastCredit(source);
        }

        @Override
        public CastCredit[] newArray(int size) {
            return new CastCredit[size];
        }
    };
}
