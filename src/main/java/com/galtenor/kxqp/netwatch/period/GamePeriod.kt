/*
 * Feeds FlowPeriod the first value of the game pair last received for the package. It returns 0
 * for an empty package name or a package not yet seen.
 */
package com.galtenor.kxqp.netwatch.period

import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.netwatch.LocalFlowListener

class GamePeriod(pkg: String) : FlowPeriod(pkg) {
    override fun currentBytes(): Long {
        if (StringUtils.isEmpty(pkg)) {
            return 0
        }
        return LocalFlowListener.getInstance().getPkgFlow(pkg).gameFlow.downFlow
    }

    override fun getLabel(): String {
        return "Game"
    }
}
