/*
 * Receives show fields from JSON for caching; unknown keys are ignored, a missing id or weight
 * stays 0, and a missing rating or image stays null, which AAShow checks before use.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CachedShow {
    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("rating")
    public Rating rating;

    @JsonProperty("weight")
    public int weight;

    @JsonProperty("image")
    public CachedImage image;
}
