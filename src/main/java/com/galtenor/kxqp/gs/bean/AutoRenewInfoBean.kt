/*
 * Holds auto-renew state: Int flag, next price, date and goods name.
 */
package com.galtenor.kxqp.gs.bean

data class AutoRenewInfoBean(
    val isAuto: Int,
    val nextAutoPrice: Float,
    val nextAutoDate: String?,
    val autoGoodsName: String?,
)
