/*
 * Pays through a WeChat mini program. createCharge checks that WeChat is installed and gets an
 * AppletCharge from the shared chargeProvider. bindCharge uses that charge's app id, id and
 * deeplink to send the launch request.
 */
package com.mibelor.payment.a

import android.os.Handler
import android.os.Looper
import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannel
import com.mibelor.payment.PaymentManager
import com.mibelor.payment.R
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Desc: 发起微信小程序支付
 */
internal object AppletPayProvider : PayChannel<IRequest, AppletCharge> {

    override fun createCharge(params: IRequest): AppletCharge? {
        val installed = PaymentManager.isAppInstalled(params.context, "com.tencent.mm")
        // Without WeChat, the callback gets onError(-3) with a localized message and no charge is
        // built.
        if (!installed) {
            params.callback.onError(-3, params.context.getString(R.string.not_install_wechat))
            return null
        }
        // A null chargeProvider also yields null here, and no callback is made.
        return PaymentManager.chargeProvider?.createBankPayer(params)
    }

    override fun bindCharge(params: IRequest, charge: AppletCharge) {
        // The SDK calls are posted to the main thread, so bindCharge returns before the request is
        // sent.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val api = WXAPIFactory.createWXAPI(params.context, charge.appId)
            api.registerApp(charge.appId)

            val req = WXLaunchMiniProgram.Req()
            req.userName = charge.id
            req.path = charge.deeplink
            req.miniprogramType = 2
            api.sendReq(req)
        }
    }

}
