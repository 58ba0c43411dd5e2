package com.galtenor.kxqp.gs.discover.model.request;

import com.google.gson.annotations.SerializedName;

/** Body naming a target user and the current user. */
public class UserIdRequestData {
    @SerializedName("targetid")
    public String targetId;
    @SerializedName("userid")
    public String userId;

    public UserIdRequestData(String targetId, String userId) {
        setData(targetId, userId);
    }

    public void setData(String targetId, String userId) {
        this.targetId = targetId;
        this.userId = userId;
    }
}
