/*
 * Goods that bundles an optional VIP item and an optional page-transition item.
 */
package com.galtenor.kxqp.gs.bean

import com.mibelor.payment.Goods

/**
 * 组合商品
 */
class CombineGoodsBean: GoodsBean() {
    /**
     * vip
     */
    var vipGoodsBean: VipGoodsBean? = null

    /**
     * 页面转换
     */
    var pageTransGoodsBean: PageTransGoodsBean? = null

    /**
     * If only one part is present, its type is returned; if both are present, the result is 14; if
     * neither is present, the result is 1.
     */
    override val type: Int get() {
        return when {
            vipGoodsBean == null -> pageTransGoodsBean?.type ?: 1
            pageTransGoodsBean == null -> vipGoodsBean?.type ?: 1
            else -> 14
        }
    }

    /**
     * Lists only the non-null parts, so it holds zero to two entries.
     */
    override val multiGoods: List<Goods> get() {
        return listOfNotNull(vipGoodsBean, pageTransGoodsBean)
    }
}
