package com.galtenor.game.collection.event;

/**
 * Posted when the user follows or unfollows a collection; an unfollowed one leaves the followed
 * list.
 */
public class FavouriteChangedEvent extends CollectionDeletedEvent {
    public final boolean isFavourited;

    public FavouriteChangedEvent(boolean isFavourited, long collectionId) {
        super(collectionId, !isFavourited);
        this.isFavourited = isFavourited;
    }
}
