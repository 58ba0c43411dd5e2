package com.galtenor.kxqp.gs.ui.pay.member.card

import com.galtenor.kxqp.gs.bean.VipGoodsBean

/**
 * One VIP package row of the goods adapters: the package and whether it is the selected one.
 * A row is known by its package's goods id.
 */
data class VipGoodsItem(val goods: VipGoodsBean, var selected: Boolean) {
    val id: String?
        get() = goods.id
}
