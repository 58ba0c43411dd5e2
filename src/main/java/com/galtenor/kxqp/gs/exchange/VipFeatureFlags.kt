package com.galtenor.kxqp.gs.exchange

/**
 * Switches of the VIP page's variants. Project Moon is the variant of the page's first tab with
 * its own tab background and gold cursor; like AbTestConfig's switches that no entry of the A/B
 * manager defines, it answers the control branch.
 */
class VipFeatureFlags private constructor() {

    fun isProjectMoon(): Boolean = false

    companion object {
        @JvmField
        val instance = VipFeatureFlags()
    }
}
