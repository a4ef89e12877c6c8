/*
 * Wraps an episode with its parsed air date and a watched flag, and travels through Parcels with
 * the date stored as epoch milliseconds.
 */
package com.zenlanex.mytvepisode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanex.mytvepisode.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EpisodeChildItem implements Parcelable {
    public Episode episode;
    public Date airStamp;
    public boolean isWatched;

    /**
     * The episode must not be null since its airStamp is read at once. The text is reformatted by
     * AppUtils.getFormattedAirStampStr before parsing with the given format; a null or empty
     * airStamp, or a parse failure, leaves airStamp null and only prints the stack trace.
     */
    public EpisodeChildItem(Episode episode, boolean isWatched, SimpleDateFormat airStampDateFormat) {
        this.episode = episode;
        try {
            if (episode.airStamp != null && episode.airStamp.length() > 0) {
                airStamp = airStampDateFormat.parse(AppUtils.getFormattedAirStampStr(episode.airStamp));
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        this.isWatched = isWatched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.episode, 0);
        // A null date is written as -1 and the Parcel constructor maps -1 back to null; the flag
        // is stored as one byte, 1 for watched and 0 otherwise.
        dest.writeLong(this.airStamp != null ? this.airStamp.getTime() : -1);
        dest.writeByte(this.isWatched ? (byte) 1 : (byte) 0);
    }

    protected EpisodeChildItem(Parcel in) {
        this.episode = in.readParcelable(Episode.class.getClassLoader());
        long tmpAirStamp = in.readLong();
        this.airStamp = tmpAirStamp == -1 ? null : new Date(tmpAirStamp);
        this.isWatched = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EpisodeChildItem> CREATOR = new Parcelable.Creator<EpisodeChildItem>() {
        @Override
        public EpisodeChildItem createFromParcel(Parcel source) {
            return new EpisodeChildItem(source);
        }

        @Override
        public EpisodeChildItem[] newArray(int size) {
            return new EpisodeChildItem[size];
        }
    };
}
