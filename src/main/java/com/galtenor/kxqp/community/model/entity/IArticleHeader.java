package com.galtenor.kxqp.community.model.entity;

import android.os.Parcelable;

import com.galtenor.kxqp.community.track.BiContent;

/**
 * 内容头部展示的作者信息：头像、昵称、身份、所属社区等
 */
public interface IArticleHeader extends Parcelable, BiContent {
    int getRid();

    String getAvatar();

    String getAvatarFrame();

    String getNickname();

    String getUserTitle();

    String getUserTags();

    String getMedals();

    int getUserLevel();

    int getCommunityId();

    String getCommunity();

    String getCommunityIcon();

    String getCommunityRole();

    int getIdentityId();

    void setIdentityId(int identityId);

    void setIdentityName(String identityName);

    String getLastModifyTime();

    int getRanking();

    boolean isAmazing();

    boolean isDeleted();
}
