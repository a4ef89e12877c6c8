/*
 * Wraps the show object found under the JSON key show, for responses that embed a show, and
 * carries it through Parcels.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmbeddedShow implements Parcelable {
    @JsonProperty("show")
    public Show show;

    public EmbeddedShow() {}

    /**
     * Takes its own copy through the Show copy constructor; a null source leaves show null.
     */
    public EmbeddedShow(EmbeddedShow embeddedShow) {
        if (embeddedShow != null) {
            show = new Show(embeddedShow.show);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written and read as one nested Parcelable, with Show's class loader used on the reading
        // side.
        dest.writeParcelable(this.show, 0);
    }

    protected EmbeddedShow(Parcel in) {
        this.show = in.readParcelable(Show.class.getClassLoader());
    }

    public static final Parcelable.Creator<EmbeddedShow> CREATOR = new Parcelable.Creator<EmbeddedShow>() {
        @Override
        public EmbeddedShow createFromParcel(Parcel source) {
            return new EmbeddedShow(source);
        }

        @Override
        public EmbeddedShow[] newArray(int size) {
            return new EmbeddedShow[size];
        }
    };
}
