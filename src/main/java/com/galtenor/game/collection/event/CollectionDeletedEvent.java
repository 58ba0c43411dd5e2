package com.galtenor.game.collection.event;

/**
 * A collection left the user's lists (deleted true) or the lists must be reloaded (false).
 */
public class CollectionDeletedEvent {
    public final long collectionId;
    public final boolean deleted;

    public CollectionDeletedEvent(long collectionId, boolean deleted) {
        this.collectionId = collectionId;
        this.deleted = deleted;
    }
}
