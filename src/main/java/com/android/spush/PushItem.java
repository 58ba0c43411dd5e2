package com.android.spush;

/**
 * One message of the message center, as the push server sends it and the local store keeps it.
 */
public class PushItem {
    public long id;
    public String category;
    public int type;
    public int subType;
    public String title;
    public String content;
    public String actionUrl;
    /**
     * Seconds since the epoch.
     */
    public long createTime;
    /**
     * 1 once the user has read it.
     */
    public int read;
    public Remark remark;
    public TargetUser targetUser;

    public static class Remark {
        public String contentImg;
        public String contentActionText;
        public String detail;
        public String detailActionText;
        public String detailActionUrl;
        /**
         * 1 keeps the message out of the message center.
         */
        public int hideMsgCenter;
    }

    /**
     * The user the message is meant for; rid 0 means every user.
     */
    public static class TargetUser {
        public int rid;
    }

    @Override
    public String toString() {
        return "PushItem{id=" + id + ", category='" + category + "', type=" + type + ", subType=" + subType
                + ", title='" + title + "', actionUrl='" + actionUrl + "', createTime=" + createTime + ", read=" + read + '}';
    }
}
