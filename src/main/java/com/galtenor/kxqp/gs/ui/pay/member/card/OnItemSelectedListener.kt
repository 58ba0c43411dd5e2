package com.galtenor.kxqp.gs.ui.pay.member.card

import com.galtenor.kxqp.gs.bean.VipGoodsBean

/**
 * Told when the user picks (or un-picks) a package row of a goods list.
 */
interface OnItemSelectedListener {
    fun setSelectedGoods(bean: VipGoodsBean?, selected: Boolean, memberType: String)
}
