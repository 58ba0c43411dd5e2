package com.galtenor.game.collection.bean;

/**
 * A collection in the user's lists (created or followed).
 */
public class CollectionMineBean {
    public long cid;
    public String title;
    public String iconUrl;
    public int count;
    public int isPrivate;
    /**
     * 1 for the default "watch later" collection.
     */
    public int isDefault;

    public boolean isPrivate() {
        return isPrivate == 1;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate ? 1 : 0;
    }

    public boolean isDefault() {
        return isDefault == 1;
    }
}
