package com.galtenor.kxqp.gs.ab

import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.bean.VipGoodsBean

/**
 * The A/B promotion popup a VIP purchase on the accelerate page may open instead of the CDK
 * dialog. This build's A/B configuration (AbTestConfig) has no group for it, so no popup is
 * available: the purchase goes on to the CDK dialog.
 */
object ABPromotionHelper {

    /** Whether the promotion popup took over after the purchase of [vip]; never, here. */
    @JvmStatic
    fun showAfterPurchase(activity: FragmentActivity?, vip: VipGoodsBean): Boolean = false
}
