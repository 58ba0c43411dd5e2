package com.galtenor.kxqp.gs.discover.model.request;

import com.google.gson.annotations.SerializedName;

/** Body of a page request of a media item's comments. */
public class CommentListRequestData {
    @SerializedName("userid")
    public String userId;
    @SerializedName("mediaId")
    public String mediaId;
    /** 11: newest first, 12: hottest first. */
    @SerializedName("filterType")
    public int filterType;
    /** How many comments a page holds. */
    @SerializedName("type")
    public int type;
    @SerializedName("page")
    public int page;

    public CommentListRequestData(String userId, String mediaId, int filterType, int type, int page) {
        setData(userId, mediaId, filterType, type, page);
    }

    public void setData(String userId, String mediaId, int filterType, int type, int page) {
        this.userId = userId;
        this.mediaId = mediaId;
        this.filterType = filterType;
        this.type = type;
        this.page = page;
    }
}
