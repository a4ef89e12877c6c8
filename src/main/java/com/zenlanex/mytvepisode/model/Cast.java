/*
 * Pairs a person with the character they play, readable from JSON and passable between Android
 * components as a Parcelable.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cast implements Parcelable {

    @JsonProperty("person")
    public Person person;

    @JsonProperty("character")
    public Person character;

    public Cast() {

    }

    /**
     * Copies each side through the Person copy constructor; a null source leaves both fields null.
     */
    public Cast(Cast cast) {
        if (cast != null) {
            person = new Person(cast.person);
            character = new Person(cast.character);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below, person first then character,
        // or the two values swap on read.
        dest.writeParcelable(this.person, 0);
        dest.writeParcelable(this.character, 0);
    }

    protected Cast(Parcel in) {
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.character = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Creator<Cast> CREATOR = new Creator<Cast>() {
        @Override
        public Cast createFromParcel(Parcel source) {
            return new Cast(source);
        }

        @Override
        public Cast[] newArray(int size) {
            return new Cast[size];
        }
    };
}
