/*
 * Holds the list found under the JSON key episodes; other keys are ignored and a missing list
 * stays null.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Episodes {

    @JsonProperty("episodes")
    public List<Episode> episodeList;
}
