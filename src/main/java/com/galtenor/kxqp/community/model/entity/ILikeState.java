package com.galtenor.kxqp.community.model.entity;

import android.os.Parcelable;

import com.galtenor.kxqp.community.track.BiContent;

/**
 * 可点赞的内容：帖子、评论、回复
 */
public interface ILikeState extends Parcelable, BiContent {
    boolean isDeleted();

    /** 点赞对象 id */
    int getAnchorId();

    /** 点赞对象类型 */
    int getAnchorType();

    /** 所属上级内容 id */
    int getParentId();

    int getLikeCount();

    int getLikeState();

    void setLikeCount(int likeCount);

    void setLikeState(int likeState);
}
