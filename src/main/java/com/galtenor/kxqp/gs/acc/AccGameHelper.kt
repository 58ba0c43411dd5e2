package com.galtenor.kxqp.gs.acc

import com.mibelor.ab_builder.config.AbTestConfig

/**
 * Per-game node choices of the acceleration (AccNodeStore), which apply when the AB switch is on.
 */
object AccGameHelper {

    /** The game has its own node choice, the optimal node among them, unless it is disconnected. */
    fun supportsOptimalNode(pkg: String?): Boolean {
        return AbTestConfig.isAccNodeStoreEnabled() && !AccNodeStore.isDisAccGame(pkg)
    }
}
