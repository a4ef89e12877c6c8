/*
 * Maps a show's JSON link set to previous, self and next entries, ignoring other keys; only self
 * has accessor methods, the others are read as fields.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Links {
    @JsonProperty("previousepisode")
    public PreviousEpisode previousEpisode;

    @JsonProperty("self")
    public Self self;

    @JsonProperty("nextepisode")
    public NextEpisode nextEpisode;

    public Self getSelf() {
        return self;
    }

    public void setSelf(Self self) {
        this.self = self;
    }
}
