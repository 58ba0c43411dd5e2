/*
 * Bundles everything one payment needs, and is itself an observer of the given lifecycle.
 */
package com.mibelor.payment

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

interface IRequest : LifecycleEventObserver {
    val context: Activity
    val channel: Int        //渠道
    val payType: Int        //支付类型
    val payMethod: Int      //支付方式
    val goods: Goods        //商品
    val orderId: String?    //订单号（若有）
    val callback: PayCallback
    val lifecycle: Lifecycle
}
