package com.galtenor.kxqp.gs.discover.model;

/**
 * A reply under a comment: who wrote it, to whom it answers, and the text.
 */
public class SubCommentItem {
    public String subCommentId;
    public String userId;
    public String userName;
    /** The user the reply answers; empty when it answers the comment itself. */
    public String targetId;
    public String targetName;
    public String comment;
    /** Posting time in seconds. */
    public String time;
}
