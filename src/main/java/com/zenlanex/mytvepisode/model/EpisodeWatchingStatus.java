/*
 * Pairs a show id with a map from episode keys, held as strings, to watched flags; the map is
 * stored as given, not copied.
 */
package com.zenlanex.mytvepisode.model;

import java.util.Map;

public class EpisodeWatchingStatus {
    public int showId;
    public Map<String, Boolean> episodeStatusMap;

    public EpisodeWatchingStatus() {}

    public EpisodeWatchingStatus(int showId, Map<String, Boolean> episodeStatusMap) {
        this.showId = showId;
        this.episodeStatusMap = episodeStatusMap;
    }
}
