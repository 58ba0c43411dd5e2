package com.galtenor.kxqp.gs.discover.model;

import java.io.Serializable;
import java.util.List;

/**
 * A topic (post) of a discover forum, as the forum server answers it: picture-and-text or video.
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The topic's id on the server. */
    public String newsid;
    public String forumId;
    /** 1: picture and text, 2: video. */
    public int type;
    public String title;
    public String content;
    public List<String> images;
    public String videoUrl;
    public String thumbUrl;
    public String userId;
    public String userName;
    /** Posting time in seconds. */
    public String time;
}
