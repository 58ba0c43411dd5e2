package com.galtenor.kxqp.gs.ui.pay.member.card

import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.util.StringUtils
import com.mibelor.ggspace.main.R
import com.zero.support.core.AppContext

/**
 * One VIP package row of the goods adapters: the package and whether it is the selected one.
 * A row is known by its package's goods id.
 */
data class VipGoodsItem(val goods: VipGoodsBean, var selected: Boolean) {
    val id: String?
        get() = goods.id

    // The texts the all-platform package rows show, as VipPackageAdapter builds them from the goods.
    val title: String?
        get() = goods.title
    val priceUnit: String
        get() = "¥"
    val price: String?
        get() = goods.getUnit_price()
    val dateUnit: String?
        get() = if (goods.unit_flag.isNullOrBlank()) goods.unit_flag else "/${goods.unit_flag}"
    val totalPrice: String
        get() = formatTotalPrice(StringUtils.formatPrice(goods.getPrice()))
    val originPrice: String
        get() = "原价${goods.getOriginal()}元"
    val hasOriginPrice: Boolean
        get() = !goods.getOriginal().isNullOrBlank() && goods.getOriginal() != goods.getPrice()
    val markTitle: String
        get() = goods.corner_mark ?: ""
    /** Pro+ packages are drawn in gold, like the footer's style for them. */
    val isGold: Boolean
        get() = goods.isAllPlatFormProVip()

    /** Custom mark colours (#RRGGBB); empty keeps the default mark. */
    var markTextColor: String = ""
    var markBgColor: String = ""

    /** Seconds left of the package's limited offer; 0 = no countdown. */
    var remainingSeconds: Long = 0
    val hasCountdown: Boolean
        get() = remainingSeconds > 0
    val countdownText: String
        get() = String.format("%02d:%02d:%02d", remainingSeconds / 3600, remainingSeconds / 60 % 60, remainingSeconds % 60)

    fun formatTotalPrice(total: String?): String =
        String.format(AppContext.getContext().getString(R.string.vip_total_price), total)
}
