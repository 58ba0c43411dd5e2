package com.galtenor.kxqp.community.track;

/**
 * Function: target
 */
public interface BiTarget {

    /**
     * 目标用户 rid
     */
    String getTargetRid();

    /**
     * 目标用户昵称
     */
    String getTargetNickname();
}
