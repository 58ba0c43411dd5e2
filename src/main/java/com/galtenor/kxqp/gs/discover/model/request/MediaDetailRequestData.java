package com.galtenor.kxqp.gs.discover.model.request;

import com.google.gson.annotations.SerializedName;

/** Body of the media server's requests about one media item (detail, delete). */
public class MediaDetailRequestData {
    @SerializedName("mediaId")
    public String mediaId;
    @SerializedName("userid")
    public String userId;

    public MediaDetailRequestData(String mediaId, String userId) {
        setData(mediaId, userId);
    }

    public void setData(String mediaId, String userId) {
        this.mediaId = mediaId;
        this.userId = userId;
    }
}
