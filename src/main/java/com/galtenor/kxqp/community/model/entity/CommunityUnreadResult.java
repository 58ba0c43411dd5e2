package com.galtenor.kxqp.community.model.entity;

/**
 * The unread community replies, likes and mentions of the user.
 */
public class CommunityUnreadResult {
    public CommunityUnreadInfo reply;
    public CommunityUnreadInfo like;
    public CommunityUnreadInfo at;
}
