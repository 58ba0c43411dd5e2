package com.galtenor.kxqp.community.model.entity;

/**
 * 与对方的关注关系：0 未关注，1 已关注，2 互相关注（玩伴）
 */
public class FriendSate {
    public static final int STATE_NONE = 0;
    public static final int STATE_FOLLOWED = 1;
    public static final int STATE_PLAYMATE = 2;

    public int status;

    public FriendSate() {
    }

    public FriendSate(int status) {
        this.status = status;
    }

    public static boolean isPlaymate(int state) {
        return state == STATE_PLAYMATE;
    }

    public static boolean isFriend(int state) {
        return state == STATE_FOLLOWED;
    }
}
