package com.galtenor.kxqp.ui.comment.subscribe;

/**
 * A rating and comment as SubmitCommentActivity collects it: the game, the summary star count and the four
 * individual ratings (all 0 when none were given), the text and whether the device name is shown with it.
 */
public class CommentBean {
    public long gameId;
    public int ratingSummary;
    public int ratingSub1;
    public int ratingSub2;
    public int ratingSub3;
    public int ratingSub4;
    public String content;
    public boolean showDevice;
}
