package com.galtenor.kxqp.gs.bean

/**
 * @Description SS本地连接状态信息封装
 */
data class SSLocalState(
        @JvmField var canConnect: Boolean,
        @JvmField var connectState: String?,
        @JvmField var address: String?
)
