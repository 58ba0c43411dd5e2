/*
 * Pays with diamonds and no external app. The charge only totals the price, and bindCharge reports
 * the provider's result right away.
 */
package com.mibelor.payment.b

import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannel
import com.mibelor.payment.PaymentManager

object DiamondPayProvider : PayChannel<IRequest, DiamondCharge> {


    override fun createCharge(params: IRequest): DiamondCharge? {
        val goods = params.goods
        if (goods.diamond < 0) {
            return null
        }
        // A negative unit price gives null, while zero is allowed. For example, 10 diamonds with
        // count 3 gives 30.
        return DiamondCharge(goods.diamond * goods.count)
    }

    override fun bindCharge(params: IRequest, charge: DiamondCharge) {
        //钻石支付，直接获取支付结果进行回调
        val result = PaymentManager.chargeProvider?.createQuickPayer(params)
        result?.apply {
            // Code 1 is success, and code 10 sends diffDiamond as the message. A null result
            // triggers no callback.
            when (code) {
                1 -> params.callback.onSuccess()
                10 -> params.callback.onError(code, "$diffDiamond")
                else -> params.callback.onError(code)
            }
        }
    }
}
