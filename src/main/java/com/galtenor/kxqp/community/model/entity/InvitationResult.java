package com.galtenor.kxqp.community.model.entity;

/**
 * 游戏结束时的社区邀请弹窗数据
 */
public class InvitationResult {
}
