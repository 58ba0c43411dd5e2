/*
 * Turns a payment request into an H5 charge and opens it in PaymentWebActivity; bindCharge takes
 * the charge that createCharge returns. createCharge first checks for the package com.tencent.mm,
 * and if it is missing it reports error -3 with the not_install_wechat text through the request
 * callback and returns null.
 */
package com.mibelor.payment.h5

import android.content.Context
import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannel
import com.mibelor.payment.PaymentManager
import com.mibelor.payment.R

/**
 * H5 支付渠道，启动 PaymentWebActivity 由 WebView 完成支付。
 */
object H5Channel : PayChannel<IRequest, H5Charge> {

    override fun createCharge(request: IRequest): H5Charge? {
        val isInstalled = PaymentManager.isAppInstalled(request.context, "com.tencent.mm")
        if (!isInstalled) {
            request.callback.onError(-3, request.context.getString(R.string.not_install_wechat))
            return null
        }
        // Returns null when no chargeProvider is registered, and in that case no error callback is
        // made here.
        return PaymentManager.chargeProvider?.createH5Payer(request)
    }

    override fun bindCharge(request: IRequest, charge: H5Charge) {
        val context = request.context
        PaymentWebActivity.startActivity(context, request.channel, charge.url)
        // Only payType 9 sets sp_had_start_friend_pay in sp_config, and only resetFriendPayFlag
        // clears it.
        if (request.payType == 9) {
            context.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_had_start_friend_pay", true).apply()
        }
    }

    fun resetFriendPayFlag(context: Context) {
        context.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit()
            .putBoolean("sp_had_start_friend_pay", false).apply()
    }
}
