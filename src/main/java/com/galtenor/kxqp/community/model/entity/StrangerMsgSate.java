package com.galtenor.kxqp.community.model.entity;

/**
 * 已向陌生人发送的消息数
 */
public class StrangerMsgSate {
    public int num;
}
