/*
 * Pays through the Alipay SDK: createCharge fetches an SdkCharge from
 * PaymentManager.chargeProvider, then bindCharge passes its appPayRequest to PayTask and reports
 * the returned status to request.callback.
 */
package com.mibelor.payment.alipay

import android.util.Log
import com.alipay.sdk.app.PayTask
import com.mibelor.payment.Charge
import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannel
import com.mibelor.payment.PaymentManager
import com.mibelor.payment.sdk.SdkCharge

object AlipayPayment : PayChannel<IRequest, Charge> {

    override fun createCharge(request: IRequest): Charge? {
        return fetchCharge(request)
    }

    /**
     * Only an SdkCharge is accepted here; any other Charge makes the cast throw.
     */
    override fun bindCharge(request: IRequest, charge: Charge) {
        startPay(request, charge as SdkCharge)
    }

    fun fetchCharge(request: IRequest): SdkCharge? {
        return PaymentManager.chargeProvider?.createPayer(request)
    }

    fun startPay(request: IRequest, unpaid: SdkCharge) {
        val payResult: Map<String, String> =
            PayTask(request.context).payV2(unpaid.appPayRequest, true)
        val resultStatus = payResult["resultStatus"]
        // A missing or non-numeric status becomes -1, so "abc" ends in onError(3), while "9000"
        // gives onSuccess and "6001" gives onCancel.
        val result = resultStatus?.toIntOrNull() ?: -1
        Log.e("ZMPayment", "payResult: $result")
        when (result) {
            6001 -> request.callback.onCancel()
            9000 -> request.callback.onSuccess()
            else -> request.callback.onError(3)
        }
    }
}
