package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One element of a show search result: the match score and the show. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowInfo {
    @JsonProperty("score")
    public double score;

    @JsonProperty("show")
    public Show show;
}
