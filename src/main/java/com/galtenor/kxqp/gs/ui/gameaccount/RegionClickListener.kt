/*
 * Called when a region is picked, with its price bean and position.
 */
package com.galtenor.kxqp.gs.ui.gameaccount

import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean

interface RegionClickListener {
    fun onRegionSelected(regionBean: RiotAccountPriceBean?, position: Int)
}
