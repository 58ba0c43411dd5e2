/*
 * Base PayCallback that turns outcome calls into subclass hooks run on the main thread.
 * attachCharge stores the charge, clears finished and schedules onChargeReady. After that, the
 * first of onSuccess, onError or onCancel sets finished and schedules onPaid, onFail or
 * onCancelled, and later calls are skipped. confirm runs checkResult on the IO dispatcher and, on
 * true, goes through onSuccess, so it obeys the same guard.
 */
package com.mibelor.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class AbstractPayCallback : PayCallback {
    protected lateinit var request: IRequest
    protected lateinit var charge: Charge

    @Volatile
    protected var finished = false

    @Volatile
    private var verifying = false

    final override fun attachRequest(request: IRequest) {
        this.request = request
    }

    final override fun attachCharge(charge: Charge) {
        this.charge = charge
        finished = false
        GlobalScope.launch(Dispatchers.Main) {
            onChargeReady()
        }
    }

    final override fun onSuccess() {
        if (!finished) {
            finished = true
            GlobalScope.launch(Dispatchers.Main) {
                onPaid()
            }
        }
    }

    final override fun onError(code: Int, message: String?) {
        if (!finished) {
            finished = true
            GlobalScope.launch(Dispatchers.Main) {
                onFail(code, message)
            }
        }
    }

    final override fun onCancel() {
        if (!finished) {
            finished = true
            GlobalScope.launch(Dispatchers.Main) {
                onCancelled()
            }
        }
    }

    final override fun confirm() {
        if (!finished && !verifying) {
            verifying = true
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // A false result leaves finished clear, so confirm may be called again later.
                    if (checkResult()) {
                        onSuccess()
                    }
                } finally {
                    verifying = false
                }
            }
        }
    }

    override fun isPaying(): Boolean = finished

    abstract fun onChargeReady()
    abstract fun onPaid()
    abstract fun checkResult(): Boolean
    abstract fun onFail(code: Int, message: String?)
    abstract fun onCancelled()
}
