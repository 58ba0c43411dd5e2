/*
 * Builds a fresh start chain of ValidateHandler, BiReporter and NetworkHandler, in that order, on
 * each test call and runs it over the constructor's request, returning its result; the argument t
 * is not read. In ABIAGameHelper's skipWhile, true drops the request.
 */
package com.galtenor.kxqp.gs.ab.abContent

import acceleration.BiReporter
import io.reactivex.functions.Predicate
import com.android.app.util.log.AppLogger
import startchain.NetworkHandler
import startchain.StartChainRunner
import startchain.StartRequest
import startchain.ValidateHandler

class AccAppInfoPredicate(val request: StartRequest.StartRequestBuilder) : Predicate<StartRequest.StartRequestBuilder> {

    override fun test(t: StartRequest.StartRequestBuilder): Boolean {
        AppLogger.e("ABIAGameHelper", "Thread name" + " accAppInfo 当前线程 " + Thread.currentThread().name)
        kotlin.run {
            val chain: MutableList<StartRequest> = ArrayList()
            chain.add(ValidateHandler())
            chain.add(BiReporter)
            chain.add(NetworkHandler())
            val runner = StartChainRunner(chain, 0, request)
            return runner.proceed(request)
        }
    }
}
