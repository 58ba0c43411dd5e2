package com.galtenor.game.collection.bean;

/**
 * A banner of the collection store page.
 */
public class CollectionBannerBean {
    public long id;
    public int type;
    public String name;
    public String content;
    public String imgUrl;
    public String intentUrl;
}
