package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 个人社区页：最近常逛与特色推荐
 */
public class PersonalCommunitiesResult {
    public List<RecommendCommunity> accessList;
    public List<RecommendCommunity> lifeList;
}
