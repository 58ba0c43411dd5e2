/*
 * Carries a page of mainland games and a maxId; the list stays null until set.
 */
package com.galtenor.kxqp.gs.bean

import com.galtenor.kxqp.bean.Game

/**
 * 大陆游戏列表
 */
data class MainlandGameList(val maxId: Int) {
    var list: List<Game>? = null
}
