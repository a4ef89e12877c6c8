/*
 * Flattens a Show into a ranking row of display strings and a popularity score, and orders rows
 * from the highest score to the lowest.
 */
package com.zenlanex.mytvepisode.model;

import android.text.TextUtils;

import com.zenlanex.mytvepisode.util.Constants;

public class TopTen implements Comparable<TopTen>
{
    public int id;

    public String imageUrl;

    public String showName;

    public String genres;

    public String rate;

    public double popularity;

    /**
     * show must not be null. genres becomes a comma-joined string such as "Drama,Crime", and
     * missing genres or a missing rating become "-".
     */
    public TopTen(Show show)
    {
        this.id = show.id;
        this.imageUrl = show.image != null ? show.image.medium : null;
        this.showName = show.name;

        if (show.genres != null && !show.genres.isEmpty())
            this.genres = TextUtils.join(",", show.genres);
        else
            this.genres = "-";

        if (show.rating != null)
            this.rate = String.valueOf(show.rating.average);
        else
            this.rate = "-";

        calculatePopularity(show.weight, show.rating);
    }


    @Override
    public int compareTo(TopTen that)
    {
        // The comparison is reversed to give descending order: a row scoring 8.5 compared with one
        // scoring 6.0 returns -1, so the 8.5 row sorts first.
        if (this.popularity > that.popularity)
            return -1;
        if (this.popularity < that.popularity)
            return 1;
        return 0;
    }

    private void calculatePopularity(int weight, Rating rating)
    {
        // Without a rating only the weighted weight counts, so unrated shows rank on weight alone.
        if (rating != null)
            this.popularity = weight * Constants.COEFFICIENT_WEIGHT + rating.average * Constants.COEFFICIENT_RATING;
        else
            this.popularity = weight * Constants.COEFFICIENT_WEIGHT;
    }


}
