package com.galtenor.kxqp.community.model.entity

/**
 * @Dec 游戏收藏状态
 */
data class GameCollectState(
    val state: Int,
    val pkgName: String,
)
