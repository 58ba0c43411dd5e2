/*
 * Wraps one VipGoodsBean, which may be null, in an immutable value.
 */
package com.galtenor.kxqp.gs.bean

data class CDKVipGoods(val vipGoods: VipGoodsBean?)
