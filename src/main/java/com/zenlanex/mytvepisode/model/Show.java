/*
 * Jackson-mapped TV show record, with nested schedule, rating, network, image, embedded episode
 * and external-id objects, that can also be deep-copied and passed through a Parcel. The copy
 * constructor duplicates the genres list and builds each nested object through that type's own
 * copy constructor. writeToParcel and the Parcel constructor must list the fields in one shared
 * order, since a Parcel is read by position, not by name.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Show implements Parcelable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("type")
    public String type;

    @JsonProperty("status")
    public String status;

    @JsonProperty("genres")
    public List<String> genres;

    @JsonProperty("premiered")
    public String premiered;

    @JsonProperty("schedule")
    public Schedule schedule;

    @JsonProperty("rating")
    public Rating rating;

    @JsonProperty("weight")
    public int weight;

    @JsonProperty("network")
    public Network network;

    @JsonProperty("webChannel")
    public Network webChannel;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("summary")
    public String summary;

    @JsonProperty("_embedded")
    public EmbeddedEpisode embeddedEpisode;

    @JsonProperty("externals")
    public Externals externals;

    public Show() {
    }

    /**
     * A null source yields a Show with every field at its default. Nested objects are always
     * rebuilt through copy constructors even when the source's are null, so a null schedule, for
     * example, becomes an empty Schedule rather than null.
     */
    public Show(Show other) {
        if (other != null) {
            id = other.id;
            name = other.name;
            type = other.type;
            status = other.status;
            // genres stays null when the source has none; otherwise it is a new list holding the
            // same strings.
            if (other.genres != null)
                genres = new ArrayList<>(other.genres);

            premiered = other.premiered;
            schedule = new Schedule(other.schedule);
            rating = new Rating(other.rating);
            weight = other.weight;

            network = new Network(other.network);
            webChannel = new Network(other.webChannel);
            image = new Image(other.image);
            summary = other.summary;
            embeddedEpisode = new EmbeddedEpisode(other.embeddedEpisode);
            externals = new Externals(other.externals);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, name, type, status, genres, premiered, schedule, rating, weight,
        // network, webChannel, image, summary, embedded episode, externals. A new field must be
        // added at the same position in Show(Parcel).
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeStringList(genres);

        dest.writeString(premiered);
        // Nested objects go through writeParcelable, which records their class so that
        // readParcelable can find the matching CREATOR.
        dest.writeParcelable(schedule, 0);
        dest.writeParcelable(rating, 0);
        dest.writeInt(weight);
        dest.writeParcelable(network, 0);
        dest.writeParcelable(webChannel, 0);
        dest.writeParcelable(image, 0);

        dest.writeString(summary);

        dest.writeParcelable(embeddedEpisode, 0);
        dest.writeParcelable(externals, 0);
    }

    protected Show(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        status = in.readString();
        genres = in.createStringArrayList();
        premiered = in.readString();
        schedule = in.readParcelable(Schedule.class.getClassLoader());
        rating = in.readParcelable(Rating.class.getClassLoader());
        weight = in.readInt();

        network = in.readParcelable(Network.class.getClassLoader());
        // webChannel has the same Network type as network, and the two are told apart only by
        // their position in the Parcel.
        webChannel = in.readParcelable(Network.class.getClassLoader());
        image = in.readParcelable(Image.class.getClassLoader());
        summary = in.readString();

        embeddedEpisode = in.readParcelable(EmbeddedEpisode.class.getClassLoader());
        externals = in.readParcelable(Externals.class.getClassLoader());

    }

    public static final Creator<Show> CREATOR = new Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
}
