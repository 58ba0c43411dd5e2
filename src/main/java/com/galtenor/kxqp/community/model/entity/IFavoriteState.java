package com.galtenor.kxqp.community.model.entity;

/**
 * 可收藏的内容
 */
public interface IFavoriteState {
    /** 收藏对象 id */
    int getAnchorId();

    /** 收藏类型，1 为帖子 */
    int getFavoriteType();
}
