package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A person or a character of a cast entry: id, name and image. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Person implements Parcelable {
    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    public Person() {
    }

    /**
     * A null source gives an empty Person. The image is copied only when the source has one, so a
     * missing image stays null.
     */
    public Person(Person person) {
        if (person != null) {
            id = person.id;
            name = person.name;
            if (person.image != null)
                image = new Image(person.image);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id, name, then image. The Parcel constructor reads them in this same order.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.image, 0);
    }

    protected Person(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
