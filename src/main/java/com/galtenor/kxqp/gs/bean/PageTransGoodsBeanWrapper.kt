/*
 * A list of goods plus activity price fields. The getters for the activity price and original
 * price return diamond counts while DiamondManager reports diamonds shown, and these getters have
 * no raw-value bypass. Equality covers is_discount only.
 */
package com.galtenor.kxqp.gs.bean

import com.galtenor.kxqp.gs.diamond.DiamondManager

data class PageTransGoodsBeanWrapper(
    var is_discount: Int
) {
    // 活动备注文案
    var remark: String = ""
    //活动价
    var with_vip_dis_price = 0f
        get() {
            return if (DiamondManager.getInstance().isDiamondShown()) with_vip_dis_diamond.toFloat() else field
        }
    // 标题底部提示文字
    var with_vip_remark: String = ""
    //原价
    var with_vip_original_price = 0f
        get() {
            return if (DiamondManager.getInstance().isDiamondShown()) with_vip_original_diamond.toFloat() else field
        }
    var list: List<PageTransGoodsBean>? = null

    var with_vip_dis_diamond = 0
    var with_vip_original_diamond = 0
}
