package com.galtenor.kxqp.gs.discover.model.request;

import com.google.gson.annotations.SerializedName;

/** Body of a like or collect request on a media item; type tells doing from undoing. */
public class OperationRequestData {
    @SerializedName("mediaId")
    public String mediaId;
    @SerializedName("userid")
    public String userId;
    @SerializedName("type")
    public int type;

    public OperationRequestData(String mediaId, String userId, int type) {
        setData(mediaId, userId, type);
    }

    public void setData(String mediaId, String userId, int type) {
        this.mediaId = mediaId;
        this.userId = userId;
        this.type = type;
    }
}
