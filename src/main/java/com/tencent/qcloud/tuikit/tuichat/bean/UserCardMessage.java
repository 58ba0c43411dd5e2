/*
 * JSON payload of a user card message; theSameTags and tags hold comma-separated lists that
 * UserCardMessageBean splits into lists.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class UserCardMessage implements Serializable {
    public int version = 0;

    public String businessID = "user_card";

    public boolean showtime;

    public String avatar;

    public int gender;

    public String nickname;

    public String games;

    public String intro;

    public String theSameTags;
    public String tags;
}
