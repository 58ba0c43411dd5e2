/*
 * Declares what a complaint subject provides: a complaint id and type, added to the content fields
 * of BiContent and the target-user fields of BiTarget, and it must be Parcelable. The int
 * constants are the complaint type codes. typeMap labels types 1 to 7; TYPE_GAME has no entry, so
 * looking it up returns null.
 */
package com.galtenor.kxqp.community.track;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public interface BiComplain extends Parcelable, BiContent, BiTarget {

    /**
     * 投诉类型：游戏评价
     */
    int TYPE_APP_COMMENT = 1;
    /**
     * 投诉类型：游戏评价回复
     */
    int TYPE_APP_COMMENT_REPLY = 2;
    /**
     * 投诉类型：帖子
     */
    int TYPE_ARTICLE = 3;
    /**
     * Type codes for a post's comments and for replies to them; typeMap has labels for both.
     */
    int TYPE_ARTICLE_COMMENT = 4;
    int TYPE_ARTICLE_COMMENT_REPLY = 5;
    /**
     * 投诉类型：用户昵称、个人签名、头像、背景
     */
    int TYPE_USER = 6;
    /**
     * 投诉类型：头像，背景
     */
    int TYPE_CHAT = 7;
    /**
     * 投诉类型：游戏
     */
    int TYPE_GAME = 11;

    /**
     * 类型描述
     */
    Map<Integer, String> typeMap = new HashMap<Integer, String>(){
        {
            put(TYPE_APP_COMMENT, "游戏评价");
            put(TYPE_APP_COMMENT_REPLY, "游戏评价回复");
            put(TYPE_ARTICLE, "帖子");
            put(TYPE_ARTICLE_COMMENT, "帖子评价");
            put(TYPE_ARTICLE_COMMENT_REPLY, "帖子回复");
            put(TYPE_USER, "用户昵称、个人签名、头像、背景");
            put(TYPE_CHAT, "头像，背景");
        }
    };

    /**
     * 投诉 id
     */
    int getComplainId();

    /**
     * 投诉类型
     */
    int getComplainType();

}
