package com.galtenor.game.collection.bean;

/**
 * A game found by the collection game search.
 */
public class CollectionSearchGameBean {
    public int appId;
    public String name;
    public String imageUrl;
    public String pkg;
}
