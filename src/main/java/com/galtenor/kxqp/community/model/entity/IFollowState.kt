package com.galtenor.kxqp.community.model.entity

/**
 * 带关注关系的内容作者，状态值见 FriendSate
 */
interface IFollowState : IArticleHeader {
    var followState: Int
}
