package com.galtenor.kxqp.gs.exchange

import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil
import com.galtenor.kxqp.gs.util.StringUtils
import config.VipStatus

/**
 * Coupon prices on the all-platform package rows: they come with the v2 purchase footer.
 */
object VipCouponHelper {

    @JvmStatic
    fun isEnabled(): Boolean = VipStatus.isPurchaseFooterV2Enabled()

    /**
     * The row prices with the coupon: first the per-unit price (empty = keep the package's own),
     * second the total after the coupon (empty = keep the package's own). Only the selected package
     * gets the coupon, and only when the coupon applies to it.
     */
    @JvmStatic
    fun calcCouponPrice(goods: VipGoodsBean?, isSelected: Boolean, coupon: CouponBean?): Pair<String, String> {
        if (goods == null || !isSelected || coupon == null) return Pair("", "")
        val handler = CouponUtil.handlerFor(coupon) ?: return Pair("", "")
        if (!handler.isApplicableVip(goods)) return Pair("", "")
        val price = goods.getPrice()?.toDoubleOrNull() ?: return Pair("", "")
        val total = StringUtils.round(handler.applyDiscount(price), 2)
        return Pair("", StringUtils.formatPrice(total.toString()))
    }
}
