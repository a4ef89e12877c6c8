/*
 * Jackson-bound holder for the href link of a JSON object; any other properties are ignored.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviousEpisode {
    @JsonProperty("href")
    public String href;

    public PreviousEpisode() {
    }
}
