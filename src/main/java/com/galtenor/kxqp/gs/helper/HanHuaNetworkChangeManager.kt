/*
 * Listens for network-change events on the event bus for as long as a lifecycle owner lives. When
 * an event reports a connection and HanHuaStateStore's flag is not set, it asks the store to
 * request the invalid-message data. The init block registers a destroy observer and subscribes in
 * the same step. The companion handler is static, so it uses only the event and the shared store.
 */
package com.galtenor.kxqp.gs.helper

import android.annotation.SuppressLint
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import bus.EventBus
import common.HanHuaStateStore
import event.NetworkChangeEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.android.app.util.log.AppLogger

class HanHuaNetworkChangeManager(private val owner: LifecycleOwner){

    private val disposables = CompositeDisposable()
    companion object {
        @SuppressLint("CheckResult")
        private fun handleNetworkChange(event: NetworkChangeEvent) {
            val networkChange = event.toString()
            AppLogger.d(
                "HanHuHelper",
                "getZhInvalidMsg: networkChange=${networkChange} , hasRequestInvalidZhMsg=${HanHuaStateStore.hasRequestInvalidZhMsg()} thread=${Thread.currentThread().name}"
            )
            // A request is made only when the event reports a connection and the store's flag
            // reads false; a disconnect event is only logged.
            if (event.isConnected() && !HanHuaStateStore.hasRequestInvalidZhMsg().get()) {
                HanHuaStateStore.requestInvalidZhMsg()
            }
        }
    }

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver{
            override fun onDestroy(owner: LifecycleOwner) {
                // Disposing ends the event subscription, and the store's shared cache is cleared
                // with it.
                disposables.dispose()
                HanHuaStateStore.cache().clear()
                AppLogger.d("HanHuHelper","onDestroy: HanHuaNetworkChangeManager ")
            }
        })
        // The subscription is kept in disposables so onDestroy can cancel it; observeOn runs the
        // handler on an io thread, whose name the log shows.
        disposables.add(EventBus.getInstance().toObservable(NetworkChangeEvent::class.java)
            .observeOn(Schedulers.io())
            .subscribe { t: NetworkChangeEvent -> handleNetworkChange(t) })
    }
}
