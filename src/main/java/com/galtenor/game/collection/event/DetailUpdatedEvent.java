package com.galtenor.game.collection.event;

/**
 * Posted by the edit screen after a save; carries the introduction besides the info change.
 */
public class DetailUpdatedEvent extends CollectionInfoChangedEvent {
    public final String cover;
    public final String introduction;

    public DetailUpdatedEvent(long collectionId, String cover, String title, String introduction, boolean isPrivate) {
        super(collectionId, cover, title, isPrivate);
        this.cover = cover;
        this.introduction = introduction;
    }
}
