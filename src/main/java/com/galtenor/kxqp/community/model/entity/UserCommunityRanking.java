package com.galtenor.kxqp.community.model.entity;

/**
 * 用户在社区的排名
 */
public class UserCommunityRanking {
    private String ranking;

    public String getRanking() {
        return ranking;
    }
}
