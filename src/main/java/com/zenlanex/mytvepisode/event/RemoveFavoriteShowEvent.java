package com.zenlanex.mytvepisode.event;

/**
 * Carries the id of the show to remove from the favourites.
 */
public class RemoveFavoriteShowEvent {

    private int id;

    public RemoveFavoriteShowEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
