package com.galtenor.game.collection.event;

import java.util.List;

/**
 * The games of a collection changed; games holds the app ids it keeps.
 */
public class CollectionGamesChangedEvent {
    public final long collectionId;
    public final List<Integer> games;

    public CollectionGamesChangedEvent(long collectionId, List<Integer> games) {
        this.collectionId = collectionId;
        this.games = games;
    }
}
