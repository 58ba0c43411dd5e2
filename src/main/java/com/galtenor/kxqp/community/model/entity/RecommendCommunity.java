package com.galtenor.kxqp.community.model.entity;

/**
 * 推荐社区条目，按推荐样式显示
 */
public class RecommendCommunity extends Community {
    @Override
    public int getItemViewType() {
        return 18;
    }
}
