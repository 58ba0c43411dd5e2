/*
 * Holds two app-wide ZmLiveData channels: postRefresh sets true on refreshEvent as a bare signal,
 * and postUser publishes a User that may be null.
 */
package com.galtenor.kxqp.community.helper

import com.galtenor.kxqp.community.model.entity.User

/**
 * 社区业务通用事件。
 * 用于发送刷新事件和用户数据事件。
 */
object CommunityEvents {

    /** 刷新事件 */
    @JvmField
    val refreshEvent = ZmLiveData<Any>()

    /** 用户数据事件 */
    @JvmField
    val userEvent = ZmLiveData<User?>()

    @JvmStatic
    fun postRefresh() {
        refreshEvent.setValue(true)
    }

    @JvmStatic
    fun postUser(user: User?) {
        userEvent.setValue(user)
    }
}
