/*
 * Stores a show as a row of the ActiveAndroid table AAShows, copying id, name, weight, average
 * rating and medium image link from a parsed CachedShow; the copying constructor and updateWith
 * both go through setData.
 */
package com.zenlanex.mytvepisode.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AAShows")
public class AAShow extends Model {
    @Column(name = "ShowId")
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "Rating")
    public double rating;

    @Column(name = "Weight")
    public int weight;

    @Column(name = "MediumImageUrl")
    public String mediumImageUrl;

    public AAShow() {
        super();
    }

    public AAShow(CachedShow show) {
        setData(show);
    }

    public void updateWith(CachedShow show) {
        setData(show);
    }

    /**
     * Rating and image are optional: when either is null the matching field keeps its current
     * value, so updateWith on a row with rating 7.5 and a null rating leaves 7.5.
     */
    private void setData(CachedShow show) {
        id = show.id;
        name = show.name;
        if (show.rating != null) {
            rating = show.rating.average;
        }
        weight = show.weight;
        if (show.image != null) {
            mediumImageUrl = show.image.medium;
        }
    }
}
