package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 社区消息分页结果
 */
public class CommunityMsgResult {
    public List<CommunityMsgInfo> list;
}
