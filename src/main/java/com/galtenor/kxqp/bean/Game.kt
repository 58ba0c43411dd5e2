/*
 * Plain game record whose type field holds GAME_TYPE_MAINLAND or GAME_TYPE_OVERSEA.
 */
package com.galtenor.kxqp.bean

class Game {
    companion object {
        /**
         * 大陆游戏
         */
        const val GAME_TYPE_MAINLAND = 0

        /**
         * 海外游戏
         */
        const val GAME_TYPE_OVERSEA = 1
    }

    var id = 0
    var type = 0
    var apkPkg = ""
    var apkName = ""
}
