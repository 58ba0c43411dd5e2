package com.galtenor.kxqp.ui.comment.mine;

import com.galtenor.kxqp.ui.detail.comment.Comment;

/**
 * One of the user's own comments on the "my comments" page: the comment itself plus the game it
 * was written on (name, icon, cover, package, the two star scores the row shows).
 */
public class MyComment extends Comment {
    public String pkgName;
    public String gameName;
    public String gameIcon;
    public String coverUrl;
    public String xsstar;
    public String gpStar;

    public MyComment() {
    }
}
