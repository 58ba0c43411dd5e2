/*
 * Checks whether a launch request's package has a dual-channel configuration and, if it does,
 * starts a named service through GameLibManager. getDualChannel first checks the helper's enable
 * flag and only then reads the bean from the app repository's extra data.
 */
package com.galtenor.kxqp.gs.launch

import android.util.Log
import com.galtenor.kxqp.bean.DualChannel
import com.galtenor.kxqp.gamelib.GameLibManager
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.ui.accelerate.DualChannelHelper
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * 双通道进程管理类
 */
object DualChannelLauncher {

    @JvmStatic
    val serviceName = AppContext.application.packageName + "-dualchan-service"

    @JvmStatic
    fun startIfDualChannel(request: Request2?) {
        val pkg = request?.appInfo?.appPackageName
        if (getDualChannel(pkg) != null) {
            startDualChanService()
        }
    }

    @JvmStatic
    fun getDualChannel(pkg : String?) : DualChannel? {
        if (!DualChannelHelper.isDualChannelEnabled(pkg)) {
            return null
        }
        return queryDualChannel(pkg)
    }

    @JvmStatic
    fun queryDualChannel(pkg : String?) : DualChannel? {
        val appExtraBean = AppRepository.getInstance(AppContext.application).getAppExtra(pkg)
        return appExtraBean?.dualChannelBean
    }

    @JvmStatic
    fun startDualChanService() : Boolean {
        val start2 =
            GameLibManager.getInstance().startService(0, serviceName, 0)
        Log.e("DualChannel", "startDualChanService: $start2")
        // Only a return code of 0 counts as success; any other code is logged and reported as
        // false.
        return start2 == 0
    }

}
