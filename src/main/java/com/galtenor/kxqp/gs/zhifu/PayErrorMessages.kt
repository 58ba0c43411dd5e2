/*
 * Base payment callback with an empty onPaid, plus a helper that picks the failure text. A
 * non-blank errorMessage is returned as is; otherwise the helper returns a generic error text when
 * connected and a no-network text when offline.
 */
package com.galtenor.kxqp.gs.zhifu

import android.content.Context
import com.mibelor.payment.AbstractPayCallback
import com.galtenor.user.account.binding.NetworkUtils
import kotlin.jvm.JvmStatic

abstract class PayErrorMessages : AbstractPayCallback() {

    override fun onPaid() {

    }

    companion object {
        @JvmStatic
        fun getErrorMessage(context: Context, errorMessage: String?): String? {
            var errorMessage = errorMessage
            if (errorMessage == null || errorMessage.isBlank()) {
                errorMessage = if (NetworkUtils.isNetworkConnected(context)) {
                    "抱歉，支付异常"
                } else {
                    "当前网络不可用，请稍后再试"
                }
            }
            return errorMessage
        }
    }
}
