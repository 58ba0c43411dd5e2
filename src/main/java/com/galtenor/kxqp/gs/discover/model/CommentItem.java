package com.galtenor.kxqp.gs.discover.model;

/**
 * A first-level comment on a media item of the discover server, as its comment requests answer it.
 */
public class CommentItem {
    public String commentId;
    public String userId;
    public String userName;
    public String userImage;
    public String userSignature;
    /** Posting time in seconds. */
    public String time;
    /** "0" when the author is no member. */
    public String vipTag;
    /** The text; may hold &lt;img&gt; tags. */
    public String comment;
    /** 0 when the current user has not liked it. */
    public int likeTag;
    public String likedNum;
    /** The comment with its images laid out, once parsed; not part of the answer. */
    public transient CharSequence spanComment;
}
