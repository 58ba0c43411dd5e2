package com.galtenor.game.collection.event;

import java.util.List;

/**
 * Posted when games were removed from a collection, from the detail or the manage screen; the
 * list screens receive it as a games change.
 */
public class CollectionChangedEvent extends CollectionGamesChangedEvent {

    public CollectionChangedEvent(long collectionId, List<Integer> games) {
        super(collectionId, games);
    }
}
