package com.galtenor.kxqp.community.model.entity;

/**
 * 用户发帖数与回复数
 */
public class ArticleAndReplyCount {
    public int articleCount;
    public int replyCount;
}
