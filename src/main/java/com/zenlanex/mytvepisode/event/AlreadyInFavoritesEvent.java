package com.zenlanex.mytvepisode.event;

/**
 * Carries the id of a picked show that is already a favourite.
 */
public class AlreadyInFavoritesEvent {

    private int id;

    public AlreadyInFavoritesEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
