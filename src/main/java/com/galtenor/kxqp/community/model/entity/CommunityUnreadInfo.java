package com.galtenor.kxqp.community.model.entity;

/**
 * Unread community messages of one kind: how many, and the newest one.
 */
public class CommunityUnreadInfo {
    public int count;
    public CommunityMsgInfo msg;
}
