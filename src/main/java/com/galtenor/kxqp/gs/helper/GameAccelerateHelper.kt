package com.galtenor.kxqp.gs.helper

/**
 * 游戏加速状态
 */
class GameAccelerateHelper {
    companion object {
        /** Last known game acceleration state; 0 until one is recorded. */
        @Volatile
        var accelerateStatus: Int = 0
    }
}
