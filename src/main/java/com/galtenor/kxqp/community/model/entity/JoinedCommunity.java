package com.galtenor.kxqp.community.model.entity;

/**
 * 已加入的社区条目
 */
public class JoinedCommunity extends Community {
    @Override
    public int getItemViewType() {
        return 19;
    }
}
