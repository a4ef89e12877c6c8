/*
 * Holds the medium image link read from JSON; any other keys in the image object are ignored.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CachedImage {
    @JsonProperty("medium")
    public String medium;
}
