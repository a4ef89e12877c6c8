/*
 * Holds the "href" link string of a JSON object, and Jackson skips every other key.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Self {
    @JsonProperty("href")
    public String href;
}
