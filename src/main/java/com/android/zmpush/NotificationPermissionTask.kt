/*
 * Watches the whole process coming to the foreground and, on each resume, hands checkPermission to
 * ThreadPool.statistic. checkPermission stores the result as 1 or 0 in status, and on a change
 * sets three analytics params and posts to notificationLiveData. init stores app on every call,
 * but adds the observer only once, and always on the main thread.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.mibelor.bytedancebi.manager.BiManager
import com.mibelor.permissions.core.PermissionRequest
import com.galtenor.kxqp.gs.thpool.ThreadPool

object NotificationPermissionTask : LifecycleEventObserver {

    /**
     * Assigned before the observer is added, so it is already set by the first resume. Every init
     * call replaces it, including repeat calls.
     */
    private var app: Application? = null
    private var initialized = false
    private var status = -1

    @JvmField
    val notificationLiveData = MutableLiveData<Boolean>()

    fun init(app: Application) {
        this.app = app
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Adding an observer to a Lifecycle is only allowed on the main thread, so off-main
            // callers are moved there.
            ThreadPool.mainThread { registerObserver() }
        } else {
            registerObserver()
        }
    }

    private fun registerObserver() {
        if (initialized) {
            // Repeat calls stop here, after init has already replaced app.
            Log.e("NotificationPermission", "SocketKeepAliveTask: initialized")
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initialized = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                ThreadPool.statistic(::checkPermission)
            }
            else -> {}
        }
    }

    private fun checkPermission() {
        val ctx = app ?: return
        val cur = if (PermissionRequest.hasPermissions(ctx, "android.permission.NOTIFICATION_SERVICE")) {
            1
        } else {
            0
        }
        // Example: the permission was granted (status 1) and the user turned it off while the app
        // was away. cur is 0, so all three params switch to their negative values and false is
        // posted. When the value has not changed, nothing happens.
        if (status != cur) {
            status = cur
            val yesOrNo = if (cur == 1) "是" else "否"
            BiManager.setPublicPresetParam("is_notice_permissions_event", yesOrNo)
            BiManager.setUserPresetParam("is_notice_permissions", yesOrNo)
            BiManager.setUserPresetParam(
                "is_user_open_notice",
                if (cur == 1) "打开" else "关闭"
            )
            // postValue is used because LiveData accepts it from any thread.
            notificationLiveData.postValue(cur == 1)
        }
    }

}
