package com.galtenor.kxqp.ui.comment.message.data;

/**
 * A like on one of the user's comments: who liked it, when (seconds), and the comment.
 */
public class LikeMessageBean {
    public int commentId;
    public String pkgName;
    public String icon;
    public String nickName;
    public String content;
    public long time;
}
