/*
 * Builds an IRequest through Builder and, once every required field is set, starts payment with
 * PaymentManager.pay from a coroutine. As the lifecycle observer added by PayChannel.process, each
 * ON_RESUME after the first schedules a confirm 300 ms later if this callback is still pending.
 * ON_DESTROY stops observing and drops the callback's pending entry.
 */
package com.mibelor.payment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PaymentRequest private constructor(
    override val context: Activity,
    override val channel: Int,        //渠道
    override val payType: Int,        //支付类型
    override val payMethod: Int,      //支付方式
    override val goods: Goods,
    override val orderId: String?,    //订单号（若有）
    override val callback: PayCallback,
    override val lifecycle: Lifecycle
) : IRequest {
    //ON_RESUME时会调用两次，第一次在添加到lifecycle时，第二次才是真正的onResume
    private var firstResume = true
    /**
     * Runs retryTask on the main thread; confirm then moves its own check to the IO dispatcher.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Created once and reused so that removeCallbacks can match the earlier post; NONE skips
     * locking since it is read only from lifecycle events.
     */
    private val retryTask by lazy(LazyThreadSafetyMode.NONE) {
        Runnable {
            // Confirms only while some pending entry still maps to this callback, so nothing runs
            // once ON_DESTROY or another path has removed it.
            for ((_, v) in PaymentManager.pendingPayments) {
                if (v == callback) {
                    callback.confirm()
                    break
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (firstResume) {
                    firstResume = false
                    return
                }
                // Removing before posting merges quick repeated resumes into a single confirm 300
                // ms after the last one.
                handler.removeCallbacks(retryTask)
                handler.postDelayed(retryTask, 300)
            }

            Lifecycle.Event.ON_STOP -> {
                // A stop seen before any resume means the initial resume will not come next, so
                // the flag is cleared and the next ON_RESUME counts as real.
                if (firstResume) firstResume = false
            }
            Lifecycle.Event.ON_DESTROY -> {
                lifecycle.removeObserver(this)
                // Removal goes through the iterator while the scan is open, and the break ends it
                // after the first entry for this callback.
                val iterator = PaymentManager.pendingPayments.entries.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().value == callback) {
                        iterator.remove()
                        break
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Collects fields, where -1 or null means unset; the builder may be reused, each toPay
     * creating a new PaymentRequest from the current values.
     */
    class Builder {
        private var context: Activity? = null
        private var channel: Int = -1
        private var payType: Int = -1
        private var payMethod: Int = -1
        private var goods: Goods? = null
        private var orderId: String? = null
        private var callback: PayCallback? = null
        private var lifecycle: Lifecycle? = null

        fun setContext(context: Activity): Builder {
            this.context = context
            return this
        }

        fun setChannel(channel: Int): Builder {
            this.channel = channel
            return this
        }

        fun setPayType(payType: Int): Builder {
            this.payType = payType
            return this
        }

        fun setPayMethod(payMethod: Int): Builder {
            this.payMethod = payMethod
            return this
        }

        fun setGoods(goods: Goods): Builder {
            this.goods = goods
            return this
        }

        fun setOrderId(orderId: String?): Builder {
            this.orderId = orderId
            return this
        }

        fun setCallback(callback: PayCallback): Builder {
            this.callback = callback
            return this
        }

        fun setLifecycle(lifecycle: Lifecycle): Builder {
            this.lifecycle = lifecycle
            return this
        }

        /**
         * Checks fields in a fixed order, logs the first missing one and returns without touching
         * the callback; orderId alone is optional. For example, a builder lacking only
         * setPayMethod logs "payMethod not set" and starts nothing.
         */
        fun toPay() {
            // Each nullable property is copied to a local so the null check smart-casts it for the
            // constructor call.
            val context = context
            if (context == null) {
                Log.e("ZMPayment", "toPay: context is null")
                return
            }
            if (channel == -1) {
                Log.e("ZMPayment", "toPay: channel not set")
                return
            }
            if (payType == -1) {
                Log.e("ZMPayment", "toPay: payType not set")
                return
            }
            if (payMethod == -1) {
                Log.e("ZMPayment", "toPay: payMethod not set")
                return
            }
            val goods = goods
            if (goods == null) {
                Log.e("ZMPayment", "toPay: goods is null")
                return
            }
            val callback = callback
            if (callback == null) {
                Log.e("ZMPayment", "toPay: callback is null")
                return
            }
            val lifecycle = lifecycle
            if (lifecycle == null) {
                Log.e("ZMPayment", "toPay: lifecycle is null")
                return
            }
            // Runs on the default dispatcher, so toPay returns at once, before the request is
            // built or paid.
            GlobalScope.launch {
                PaymentRequest(
                    context,
                    channel,
                    payType,
                    payMethod,
                    goods,
                    orderId,
                    callback,
                    lifecycle
                ).also {
                    PaymentManager.pay(it, Dispatchers.IO)
                }
            }
        }
    }
}
