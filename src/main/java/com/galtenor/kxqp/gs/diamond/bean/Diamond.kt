/*
 * Holds one purchasable diamond package with a price for each pay way, and exposes its selection
 * through Checkable2 as an integer flag.
 */
package com.galtenor.kxqp.gs.diamond.bean

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2
import com.galtenor.kxqp.gs.bean.GoodsBean

class Diamond : GoodsBean(), Checkable2 {
    var aliSet: PayWaySet? = null
    var wxSet: PayWaySet? = null
    var title: String = ""
    var cornerMark: String = ""
    var num: Int = 0
    var originPrice: Int = 0
    /**
     * Stores 1 for checked and 0 otherwise. isChecked treats only 1 as checked.
     */
    var isSelected: Int = 0
    var currentPayMethodIsAlipay: Boolean = true
    override fun isChecked(): Boolean {
        return isSelected == 1
    }

    override fun check(checked: Boolean) {
        isSelected = if (checked) 1 else 0
    }

    var checkedBySys: Boolean = true

    /**
     * Gives the price for the current pay way in yuan by dividing it by 100, so 990 becomes 9.9. A
     * missing set gives 0.
     */
    val moneyYuan: Float
        get() {
            val price = if (currentPayMethodIsAlipay) {
                aliSet?.price?.div(100f) ?: 0f
            } else {
                wxSet?.price?.div(100f) ?: 0f
            }
            return price
        }

    data class PayWaySet(val giveNum: Int) {
        var price: Float = 0f
    }
}
