/*
 * Jackson-mapped wrapper for an array of ShowInfo that ignores unknown JSON properties.
 */
package com.zenlanex.mytvepisode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shows {
    private ShowInfo[] showInfoList;

}
