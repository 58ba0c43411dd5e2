package com.galtenor.kxqp.gs.discover.model;

import java.io.Serializable;
import java.util.List;

/**
 * A discover forum (a game's board), as the forum server's detail answers it.
 */
public class Forum implements Serializable {
    private static final long serialVersionUID = 1L;

    public String forumId;
    public String name;
    public String iconUrl;
    public int followCount;
    public int cardCount;
    public int readerCount;
    public int essenceCount;
    /** 1 when the current user follows the forum. */
    public int islike;
    /** The game the forum belongs to; empty when none. */
    public String appid;
    /** 1 hides the posting buttons. */
    public int ishide;
    /** The moderators. */
    public List<Owner> ownerlist;

    /** A moderator. */
    public static class Owner implements Serializable {
        private static final long serialVersionUID = 1L;

        public String userId;
        public String name;
        /** Avatar URL. */
        public String header;
    }
}
