/*
 * Represents one episode as read from JSON: id, link, name, season and number, air timestamp text,
 * image and summary. It can be copied field by field and sent through a Parcel, which writes the
 * eight fields in a fixed order that the Parcel constructor reads back in the same order.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Episode implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("url")
    public String url;

    @JsonProperty("name")
    public String name;

    @JsonProperty("season")
    public int season;

    @JsonProperty("number")
    public int number;

    /**
     * Initialised to a string rather than null so an Episode whose JSON lacks airstamp, or one
     * copied from a null source, still holds a string here.
     */
    @JsonProperty("airstamp")
    public String airStamp ="";

    @JsonProperty("image")
    public Image image;

    @JsonProperty("summary")
    public String summary;

    public Episode() {}

    /**
     * Strings are shared, but image gets a new Image, so the copy and the source can change their
     * images separately; a null image in the source becomes an Image with both links null.
     */
    public Episode(Episode episode) {
        if (episode != null) {
            id = episode.id;
            url = episode.url;
            name = episode.name;
            season = episode.season;
            number = episode.number;
            airStamp = episode.airStamp;
            image = new Image(episode.image);
            summary = episode.summary;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeInt(this.season);
        dest.writeInt(this.number);
        dest.writeString(this.airStamp);
        dest.writeParcelable(this.image, 0);
        dest.writeString(this.summary);
    }

    protected Episode(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.name = in.readString();
        this.season = in.readInt();
        this.number = in.readInt();
        this.airStamp = in.readString();
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.summary = in.readString();
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
