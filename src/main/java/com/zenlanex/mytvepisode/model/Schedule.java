/*
 * Jackson-mapped airing schedule, made of a time string and a list of day names, that can also be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor form
 * a pair whose field order must match, because a Parcel is read back by position. The copy
 * constructor gives the new object its own days list.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule implements Parcelable {

    @JsonProperty("time")
    public String time;

    @JsonProperty("days")
    public List<String> days;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeStringList(days);
    }

    public Schedule() {
    }

    /**
     * A null source leaves both fields null; days is copied into a new list, so later edits to
     * either object's list do not affect the other.
     */
    public Schedule(Schedule other) {
        if (other != null) {
            time = other.time;
            if (other.days != null)
                days = new ArrayList<>(other.days);
        }
    }

    protected Schedule(Parcel in) {

        time = in.readString();
        days = in.createStringArrayList();
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
