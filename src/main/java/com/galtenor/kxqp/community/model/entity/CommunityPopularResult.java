package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 社区热门页：分类 index、社区、话题与帖子
 */
public class CommunityPopularResult {
    public int index;
    public List<Community> communityList;
    public List<Topic> topicList;
    public List<PopularArticle> postList;
}
