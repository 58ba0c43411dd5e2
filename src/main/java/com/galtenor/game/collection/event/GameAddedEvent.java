package com.galtenor.game.collection.event;

/**
 * A game was added to a collection; iconUrl is the game's icon.
 */
public class GameAddedEvent {
    public final long collectionId;
    public final String iconUrl;
    public final long appId;

    public GameAddedEvent(long collectionId, String iconUrl, long appId) {
        this.collectionId = collectionId;
        this.iconUrl = iconUrl;
        this.appId = appId;
    }
}
