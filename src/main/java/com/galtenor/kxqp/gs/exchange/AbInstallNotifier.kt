package com.galtenor.kxqp.gs.exchange

import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher

/**
 * Tells the A/B home that the games of the space changed: its mix card redraws every row, on the
 * main thread.
 */
object AbInstallNotifier {

    @JvmStatic
    fun notifyChanged() {
        ThreadPool.mainThread { AbTestLauncher.refreshMixCard() }
    }
}
