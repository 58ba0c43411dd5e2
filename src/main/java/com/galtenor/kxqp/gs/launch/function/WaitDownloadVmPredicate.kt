/*
 * Decides whether a launch request can start the game now or must wait for the VM download tracked
 * in SwitchStateHolder. It waits only when notifyPending is set, lastNodeName equals this package,
 * and the ':lebian' process check passes. In that case it stores the package as pendingTag and
 * returns false. Every other non-null case clears the shared pending state and returns true.
 */
package com.galtenor.kxqp.gs.launch.function

import android.util.Log
import com.galtenor.kxqp.GameUtil
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.ui.home.helper.SwitchStateHolder
import com.zero.support.core.AppContext
import io.reactivex.functions.Predicate

class WaitDownloadVmPredicate : Predicate<Any> {
    override fun test(t: Any): Boolean {
        // Unchecked cast: an element that is not a Request2 throws ClassCastException.
        return canProceedWithRequest(t as Interceptor2.Request2)
    }

    fun canProceedWithRequest(request: Interceptor2.Request2): Boolean {
        val appInfo = request.appInfo()
        if (appInfo == null) {
            return false
        }
        val packageName = appInfo.appPackageName ?: return false//检查包名是否为空
        val needDownloadVm = SwitchStateHolder.notifyPending
        val lastInstallPkg = SwitchStateHolder.lastNodeName
        var waitDownloadVM =
            (needDownloadVm && packageName == lastInstallPkg)
        // 如果正在安装虚拟机，则检查乐变虚拟机是否已启动
        if (waitDownloadVM && !isLeBianProcessRunning()) {
            waitDownloadVM = false
        }
        Log.d(
            "WaitDownloadVMPredicate",
            "VM_ waitDownloadVm : $waitDownloadVM " +
                    "packageName : $packageName " +
                    "needDownloadVm : $needDownloadVm " +
                    "lastInstallPkg : $lastInstallPkg"
        )

        if (waitDownloadVM) {
            //需虚拟机下载启动，游戏延迟启动
            SwitchStateHolder.pendingTag = packageName
            return false
        }
        // Clearing all three fields means a later request for the same package is no longer held
        // back.
        SwitchStateHolder.pendingTag = ""
        SwitchStateHolder.lastNodeName = ""
        SwitchStateHolder.notifyPending = false
        return true
    }



    /**
     * The first call after a reset returns true without checking (retryCount goes 0 to 1). From
     * the second call on it looks up the pid, and a pid of -1 counts as not running and sets
     * retryCount back to 0, so the next call again passes unchecked.
     */
    private fun isLeBianProcessRunning(): Boolean {
        val retryCount = SwitchStateHolder.retryCount
        SwitchStateHolder.retryCount = retryCount + 1
        if (SwitchStateHolder.retryCount <= 1) return true
        //  检查乐变虚拟机是否已启动
        val application = AppContext.getApplication()
        val lebianProcessPid =
            GameUtil.getProcessPid(application, application.packageName + ":lebian")
        Log.d("WaitDownloadVMPredicate", "VM_ lebian pid : $lebianProcessPid")
        if (lebianProcessPid == -1) {
            SwitchStateHolder.retryCount = 0
        }
        return lebianProcessPid != -1
    }


}
