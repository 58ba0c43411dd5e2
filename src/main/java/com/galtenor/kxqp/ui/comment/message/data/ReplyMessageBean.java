package com.galtenor.kxqp.ui.comment.message.data;

/**
 * A reply to one of the user's comments: who replied, when (seconds), the reply and the comment.
 */
public class ReplyMessageBean {
    public int commentId;
    public String pkgName;
    public String icon;
    public String nickName;
    public String reply;
    public String content;
    public long time;
}
