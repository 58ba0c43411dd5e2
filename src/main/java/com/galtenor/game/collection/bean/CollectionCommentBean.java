package com.galtenor.game.collection.bean;

/**
 * A comment on a collection.
 */
public class CollectionCommentBean {
    public long ccid;
    /**
     * Account id of the author.
     */
    public long rid;
    public String name;
    public String iconUrl;
    public int isVip;
    public String time;
    public String content;
    public int likeNum;
    public boolean isLiked;
}
