package com.galtenor.kxqp.gs.ui.accreceive.bean;

import android.text.TextUtils;

/**
 * What a queue-booster share posts: title, text, image and the link (which carries the sharer's
 * rid, so a friend's visit counts for the sharer).
 */
public class BoosterShare {
    public String title;
    public String content;
    public String image;
    public String url;
    public String rid;

    /** True when there is nothing to share: no link or no title. */
    public boolean beanIsNull() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(title);
    }

    @Override
    public String toString() {
        return "BoosterShare{title='" + title + "', url='" + url + "', rid='" + rid + "'}";
    }
}
