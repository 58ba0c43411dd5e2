/*
 * Watches the whole process coming to the foreground and, on each resume, checks inside
 * ThreadPool.statistic whether the notification permission is held. The result is stored as 1 or 0
 * in status, and only a change from the last stored value sets two analytics preset params and
 * posts the new value to notificationLiveData. notifyNotificationPermissionChanged lets other code
 * push a value into the same LiveData. init must be called before the first resume, because app is
 * lateinit and is read by the check.
 */
package com.android.spush

import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.mibelor.bytedancebi.manager.BiManager
import com.mibelor.permissions.core.PermissionRequest
import com.galtenor.kxqp.gs.thpool.ThreadPool

/**
 * 进程回到前台时检查通知权限，变化时上报并通知监听者
 */
internal object NotificationPermissionTask : LifecycleEventObserver {

    private lateinit var app: Application
    private var initialized = false
    /**
     * Starts at -1, which matches neither 1 nor 0, so the first check always counts as a change:
     * for example, a first resume with permission granted compares -1 with 1 and reports it.
     */
    private var status = -1

    @JvmField
    val notificationLiveData = MutableLiveData<Boolean>()

    @JvmStatic
    fun init(app: Application) {
        // Later calls only log, so the observer is added once and app keeps the first Application
        // passed in.
        if (initialized) {
            Log.e("NotificationPermission", "initialized")
            return
        }
        this.app = app
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initialized = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                ThreadPool.statistic {
                    val cur = if (PermissionRequest.hasPermissions(app, "android.permission.NOTIFICATION_SERVICE")) {
                        1
                    } else {
                        0
                    }
                    if (status != cur) {
                        status = cur
                        val yesOrNo = if (cur == 1) "是" else "否"
                        BiManager.setPublicPresetParam("is_notice_permissions_event", yesOrNo)
                        BiManager.setUserPresetParam("is_notice_permissions", yesOrNo)
                        // postValue is used because LiveData allows it from any thread, while
                        // setValue must run on the main thread.
                        notificationLiveData.postValue(cur == 1)
                    }
                }
            }
            else -> {}
        }
    }

    @JvmStatic
    fun notifyNotificationPermissionChanged(isGranted: Boolean) {
        // Null until a value has been set, so the first call always posts, whether the value is
        // true or false.
        val current = notificationLiveData.value
        if (current != isGranted) {
            notificationLiveData.postValue(isGranted)
        }
    }

}
