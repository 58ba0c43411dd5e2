/*
 * Acts as one step in the launch interceptor chain. When the AbTestConfig redirect is on, an
 * activity is present and the app's icon type is 17, it ends the chain with onComplete. Before
 * that it either runs the download button's permission-then-click flow or opens the app detail
 * page. Every other request is passed on unchanged through onNext.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.annotation.MainThreadRuntime
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.download.DownButtonHandler
import com.galtenor.kxqp.gs.launch.function.ThreadDispatchFunction
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.util.SwitchConfig
import io.reactivex.Observer

class DownloadRedirectFunction: ThreadDispatchFunction(){
    @MainThreadRuntime
    override fun onApply(observer: Observer<in Interceptor2.Request2>, request: Interceptor2.Request2) {
        val appInfo = request.appInfo
        if (AbTestConfig.isDownloadRedirectEnabled() && request.activity != null) {
            // icon type 17 is handled here and ends the chain
            if (appInfo != null &&
                appInfo.virtual_DisPlay_Icon_Type == 17) {
                // The download flow runs when the switch config loads true or when buttonStatus is
                // non-zero. Only buttonStatus 0 with the switch off opens AppDetailActivity.
                if (SwitchConfig.getInstance(request.activity).loadGpPgDisplay() ||
                    appInfo.buttonStatus != 0) {
                    DownButtonHandler.getInstance().requestPermissionThenClick(
                        appInfo,
                        request.activity
                    )
                } else {
                    AppDetailActivity.start(request.activity, appInfo.appPackageName, "")
                }
                // Completing without onNext means no later interceptor sees this request.
                observer.onComplete()
                return
            }
        }

        observer.onNext(request)
    }
}
