package com.zenlanex.mytvepisode.event;

/**
 * Carries the id of the show to add to the favourites.
 */
public class AddFavoriteShowEvent {

    private int id;

    public AddFavoriteShowEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
