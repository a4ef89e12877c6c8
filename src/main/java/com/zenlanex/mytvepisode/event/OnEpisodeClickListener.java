/*
 * Callback receiving the clicked episode together with an image URL string.
 */
package com.zenlanex.mytvepisode.event;

import com.zenlanex.mytvepisode.model.Episode;

public interface OnEpisodeClickListener {

    void onEpisodeClick(Episode episode, String episodeImageUrl);
}
