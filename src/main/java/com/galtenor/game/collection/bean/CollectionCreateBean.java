package com.galtenor.game.collection.bean;

/**
 * Result of creating a collection: fid is the new collection's id.
 */
public class CollectionCreateBean {
    public long fid;
}
