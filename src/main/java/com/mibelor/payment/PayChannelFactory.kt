package com.mibelor.payment

import com.mibelor.payment.a.AppletCharge
import com.mibelor.payment.b.DiamondResult
import com.mibelor.payment.h5.H5Charge
import com.mibelor.payment.sdk.SdkCharge
import com.mibelor.payment.wechat.WechatCharge

/**
 * Declares creators that each build a channel-specific charge or result from an IRequest; four may
 * return null, while createQuickPayer always returns a value.
 */
interface PayChannelFactory {
    fun createPayer(request: IRequest): SdkCharge?
    fun createStrategy(request: IRequest): WechatCharge?
    fun createBankPayer(request: IRequest): AppletCharge?
    fun createH5Payer(request: IRequest): H5Charge?
    fun createQuickPayer(request: IRequest): DiamondResult
}
