/*
 * Holds a network name from JSON and carries it through Parcels as a single string.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Network implements Parcelable {
    @JsonProperty("name")
    public String name;

    public Network() {}

    /**
     * A null source leaves name null.
     */
    public Network(Network network) {
        if (network != null) {
            name = network.name;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The one value written here is the one the Parcel constructor reads, so any new field
        // must be added to both in the same order.
        dest.writeString(this.name);
    }

    protected Network(Parcel in) {
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel source) {
            return new Network(source);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };
}
