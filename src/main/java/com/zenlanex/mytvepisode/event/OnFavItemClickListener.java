package com.zenlanex.mytvepisode.event;

public interface OnFavItemClickListener extends OnItemClickListener {

    /**
     * Adds episodeId to the inherited callback; implementers must also supply the two-argument
     * onItemClick.
     */
    void onItemClick(int position, String transitionName, int episodeId);
}
