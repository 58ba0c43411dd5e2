package com.galtenor.game.collection.bean;

/**
 * A game suggested when adding games to a collection.
 */
public class CollectionSearchRecommendBean {
    public int appId;
    public String name;
    public String imageUrl;
}
