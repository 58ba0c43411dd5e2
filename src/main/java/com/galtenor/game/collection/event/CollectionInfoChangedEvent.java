package com.galtenor.game.collection.event;

/**
 * The cover, title or privacy of a collection changed.
 */
public class CollectionInfoChangedEvent {
    public final long collectionId;
    public final String iconUrl;
    public final String title;
    public final boolean isPrivate;

    public CollectionInfoChangedEvent(long collectionId, String iconUrl, String title, boolean isPrivate) {
        this.collectionId = collectionId;
        this.iconUrl = iconUrl;
        this.title = title;
        this.isPrivate = isPrivate;
    }
}
