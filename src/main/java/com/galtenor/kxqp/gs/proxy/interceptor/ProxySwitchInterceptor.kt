/*
 * Starts the dual channel service when a dual channel is registered for the request's package,
 * then passes the request on unchanged.
 */
package com.galtenor.kxqp.gs.proxy.interceptor

import com.galtenor.kxqp.gs.launch.DualChannelLauncher

object ProxySwitchInterceptor : InterceptorChain.Interceptor2 {
    override fun intercept2(controller: InterceptorChain): InterceptorChain.Response2 {
        val request = controller.request
        if (DualChannelLauncher.getDualChannel(request?.pkgName) != null) {
            DualChannelLauncher.startDualChanService()
        }

        return controller.proceed(controller.request)
    }
}
