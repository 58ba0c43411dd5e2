package com.mibelor.payment

/**
 * A payment channel reports through this: it attaches the request and charge, then signals
 * success, error, cancellation or a result check.
 */
interface PayCallback {
    fun attachRequest(request: IRequest)
    fun attachCharge(charge: Charge)
    fun onSuccess()
    fun onError(code: Int, message: String? = null)
    fun onCancel()

    //查询支付结果，已支付则回调成功
    fun confirm()

    fun isPaying():Boolean
}
