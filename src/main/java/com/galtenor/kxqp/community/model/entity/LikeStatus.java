package com.galtenor.kxqp.community.model.entity;

/**
 * 点赞接口的结果；id、pid、index 由请求方写入，便于找到对应条目
 */
public class LikeStatus {
    public int id;
    public int pid;
    public int index;
    public int likeStatus;
    public int likeNum;
    public PlanetExpToast toast;
}
