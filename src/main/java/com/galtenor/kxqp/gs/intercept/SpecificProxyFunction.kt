/*
 * Turns a launch request into an RxJava ObservableSource. apply may first wait on a language
 * change for one hard-coded package, then wraps the request in a ProxySubscriber. Subscribing
 * fills the singleton's shared fields and then runs the observer notifier, so those fields hold
 * only the most recently subscribed request.
 */
package com.galtenor.kxqp.gs.intercept

import android.os.ConditionVariable
import android.text.TextUtils
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.game.GameAttributesHelper
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository
import com.galtenor.kxqp.gs.launch.ObserverNotifier
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction as ProxyLaunchHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager
import com.galtenor.kxqp.gs.util.AppConfig
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function

object SpecificProxyFunction : Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    /**
     * Shared across every request because the enclosing type is an object; each subscribe
     * overwrites these fields.
     */
    private var request: Interceptor2.Request2? = null
    private var callback: ObserverNotifier? = null
    private var proxyArea: String? = null
    private var appInfo: GaltenorAppInfo? = null
    //是否需要切换节点
    private var needsSwitch: Boolean = false


    override fun apply(request: Interceptor2.Request2): ObservableSource<Interceptor2.Request2> {
        LogUtil2.d(
            "SpecificProxyFunctionV2",
            String.format("NEW_GAME_ACC SpecificProxyFunctionV2/apply:thread(%s)", Thread.currentThread().name)
        )
        val info = request.appInfo()
        if (info != null) {
            val packageName: String = info.getAppPackageName()
            val language = LanguageChangeRepository.languageLoading
            // compareAndSet(true, false) clears the loading flag if it was set, and this branch is
            // then skipped; the branch runs only when the flag was already false.
            if (TextUtils.equals(packageName, "com.ea.gp.apexlegendsmobilefps")
                && !language.compareAndSet(true, false)
            ) {
                val times =
                    LanguageChangeRepository.getInstance(request.context()).getTimes(packageName)
                // For example, times 0 or 1 triggers the forced language change, while times 2
                // skips it and only logs.
                if (times <= 1) {
                    val condition = ConditionVariable()
                    GameAttributesHelper.getInstance().executeAutoLanguageSinicization2(
                        request.context(), packageName,
                        condition, true
                    )
                    // Waits with no timeout until the ConditionVariable handed to the helper is
                    // opened, so apply does not return before that.
                    condition.block()
                    LogUtil2.d("SpecificProxyFunctionV2", "apex need force retry change language $times")
                }
                LogUtil2.d("SpecificProxyFunctionV2", "apex launch times $times")
            }
        }
        return ProxySubscriber(request)
    }

    private class ProxySubscriber constructor(private val request: Interceptor2.Request2) :
        ObservableSource<Interceptor2.Request2> {
        override fun subscribe(observer: Observer<in Interceptor2.Request2>) {
            LogUtil2.d(
                "SpecificProxyFunctionV2",
                String.format("NEW_GAME_ACC SpecificProxyFunctionV2/subscribe:thread(%s)", Thread.currentThread().name)
            )
            SpecificProxyFunction.request = request
            // With a null context it returns before the notifier is created or run, though request
            // has already been stored.
            val cxt = request.context() ?: return
            callback = ObserverNotifier(observer, SpecificProxyFunction.request)
            // A missing package name falls back to an empty key, and a null proxy area is stored
            // as an empty string.
            proxyArea = AccNodeStore.getOrCreateGameNode(SpecificProxyFunction.request?.appInfo()?.appPackageName ?: "").getProxyArea() ?: ""
            appInfo = request.appInfo()

            // Short-circuits: needAccelerate is called only when the AppConfig flag check is true.
            needsSwitch = AppConfig.isFlagV(cxt.applicationContext) && AccelerateManager.needAccelerate(cxt.applicationContext, appInfo)

            ProxyLaunchHelper.shouldSkipSpecificProxy(request.context(), appInfo, proxyArea, appInfo?.getAppPackageName())

            callback!!.run()
        }
    }
}
