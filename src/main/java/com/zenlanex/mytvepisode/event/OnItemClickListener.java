/*
 * Callback receiving a clicked item's position and a transition name.
 */
package com.zenlanex.mytvepisode.event;

public interface OnItemClickListener {

    void onItemClick(int position, String transitionName);
}
