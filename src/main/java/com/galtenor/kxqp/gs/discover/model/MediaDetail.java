package com.galtenor.kxqp.gs.discover.model;

/**
 * A media item (article or video post) of the discover media server, as its detail request answers it.
 * Counts and flags come as strings; "0" in liked/collected means not liked/collected.
 */
public class MediaDetail {
    public String title;
    public String userId;
    public String userName;
    public String header;
    public String signature;
    public int vipTag;
    public String lookNum;
    public String commentNum;
    public String likeNum;
    public String collectNum;
    public String liked;
    public String collected;
    /** Posting time in seconds. */
    public String time;
    /** "0": the body is native blocks; "1": the body is the web page. */
    public String webTag;
    /** The body: a sequence of &lt;p&gt;, &lt;img&gt; and &lt;video&gt; elements, each holding its text or URL. */
    public String content;
    public int shareTag;
    public String shareDescript;
    /** The game the item is about, if any. */
    public String appId;
    public String appPackageName;
    public String rankName;
    public String rankIcon;
    public String rankStar;
    public String publisher;
}
