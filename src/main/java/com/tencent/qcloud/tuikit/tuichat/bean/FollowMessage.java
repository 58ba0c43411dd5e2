package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/**
 * Gson payload of a follow message: its text and the link it opens.
 */
public class FollowMessage implements Serializable {
    public String text;

    public String link;
}
