package com.galtenor.kxqp.ui.comment.message.data;

/**
 * One of the user's comments chosen as excellent, with the notice title.
 */
public class ExcellentCommentBean {
    public int commentId;
    public String pkgName;
    public String title;
    public String content;
}
