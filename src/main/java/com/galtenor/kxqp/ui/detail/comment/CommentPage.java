package com.galtenor.kxqp.ui.detail.comment;

import java.util.List;

/**
 * One page of a game's comments as the comment list server answers it: the comments and how many there are
 * in all.
 */
public class CommentPage {
    public List<Comment> comments;
    public int total;
}
