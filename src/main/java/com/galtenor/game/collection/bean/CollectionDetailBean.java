package com.galtenor.game.collection.bean;

import java.util.List;

/**
 * A collection's detail: its info, owner, counters and games.
 */
public class CollectionDetailBean {
    public long cid;
    /**
     * Account id of the owner.
     */
    public long rid;
    public String title;
    public String cover;
    public String introduction;
    public int isPrivate;
    public int isLike;
    public int isFavourite;
    public int likeNum;
    public int favouriteNum;
    public int commentNum;
    public User user;
    public List<CollectionGameBean> gameList;

    public boolean isPrivate() {
        return isPrivate == 1;
    }

    public static class User {
        public String name;
        public String header;
    }
}
