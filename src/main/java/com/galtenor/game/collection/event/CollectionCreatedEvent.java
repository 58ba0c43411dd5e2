package com.galtenor.game.collection.event;

/**
 * A collection was created; id is the new collection's id.
 */
public class CollectionCreatedEvent {
    public final long id;

    public CollectionCreatedEvent(long id) {
        this.id = id;
    }
}
