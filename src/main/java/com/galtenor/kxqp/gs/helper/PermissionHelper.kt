/*
 * Builds and runs permission requests for groups of permissions, skipping any already held and
 * calling onGranted at once when none are missing. Each request method checks current grants with
 * PermissionRequest.hasPermissions, adds only the missing entries with a title and an explanation
 * string, then calls request with either the caller's callback or a wrapping callback. Wrappers
 * for storage, installed apps and notifications call the caller first, then clear virtual SD
 * directories, send BI reports, or start post-grant initialization on an IO task. The public
 * methods at the end only forward to these under other names.
 */
package com.galtenor.kxqp.gs.helper

import android.Manifest
import android.content.Context
import android.os.Build
import com.android.spush.NotificationPermissionTask
import com.mibelor.bytedancebi.bean.BiEventPermission
import com.mibelor.ggspace.main.R
import com.mibelor.permissions.core.PermissionCallback
import com.mibelor.permissions.core.PermissionRequest
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.gs.main.InitObserver
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.helper.HomeBiHelper
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.AppContext
import kotlin.jvm.JvmStatic

/**
 * 权限申请入口：按需组合申请各类权限，并上报申请结果。
 */
object PermissionHelper {

    /**
     * 电话 + 定位 + 短信
     */
    @JvmStatic
    fun requestPhoneLocationSmsPermissions(context: Context, callback: PermissionCallback) {
        // Each permission is checked on its own so that only missing ones are added below; when
        // all three are held, the callback gets onGranted and no request is built.
        val hasPhone = PermissionRequest.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)
        val hasLoc = PermissionRequest.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val hasSms = PermissionRequest.hasPermissions(context, Manifest.permission.READ_SMS)
        if (hasPhone && hasLoc && hasSms) {
            callback.onGranted(); return
        }
        val req = PermissionRequest.create(context).apply {
            if (!hasPhone) addPermission(
                context.getString(R.string.zm_permission_phone),
                context.getString(R.string.phone_permission_content),
                Manifest.permission.READ_PHONE_STATE
            )
            if (!hasLoc) addPermission(
                context.getString(R.string.zm_permission_location),
                context.getString(R.string.user_for_login_google_account),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (!hasSms) addPermission(
                context.getString(R.string.zm_permission_sms),
                context.getString(R.string.sms_permission_content),
                Manifest.permission.READ_SMS
            )
            // Only this request sets a PermissionPromptController; the other methods here never
            // call setPrompt.
            setPrompt(PermissionPromptController())
        }
        req.request(callback)
    }

    /**
     * 话筒 + 存储
     */
    @JvmStatic
    fun requestMicrophoneStoragePermissions(context: Context, callback: PermissionCallback) {
        val hasMic = PermissionRequest.hasPermissions(context, Manifest.permission.RECORD_AUDIO)
        // Storage here means MANAGE_EXTERNAL_STORAGE, whose title comes from getAllPermissionName
        // and so changes at API 30.
        val hasStorage = PermissionRequest.hasPermissions(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        if (hasMic && hasStorage) {
            callback.onGranted(); return
        }
        val req = PermissionRequest.create(context).apply {
            if (!hasMic) addPermission(
                context.getString(R.string.zm_permission_microphone),
                context.getString(R.string.authority_microphone_content),
                Manifest.permission.RECORD_AUDIO
            )
            if (!hasStorage) addPermission(
                getAllPermissionName(context),
                context.getString(R.string.authority_microphone_content),
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
        req.request(callback)
    }

    /**
     * 相机
     */
    @JvmStatic
    fun requestCameraPermission(context: Context, callback: PermissionCallback) {
        // A single permission, so the held check decides everything; the caller's callback is
        // passed straight to request, with no wrapper and no BI report.
        if (PermissionRequest.hasPermissions(context, Manifest.permission.CAMERA)) {
            callback.onGranted(); return
        }
        PermissionRequest.create(context).apply {
            addPermission(
                context.getString(R.string.zm_permission_camera),
                context.getString(R.string.camera_permission_content),
                Manifest.permission.CAMERA
            )
        }.request(callback)
    }

    /**
     * 存储 + 已安装应用
     */
    @JvmStatic
    fun requestStorageAndInstalledApps(
        context: Context,
        contentResId: Int = 0,
        callback: PermissionCallback
    ) {
        // Both flags are taken before the request and read again inside the callbacks to tell
        // which permission was missing at the start. The installed-apps permission is checked by
        // its literal name string.
        val hasStorage = PermissionRequest.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasInstalledApps = PermissionRequest.hasPermissions(context, "com.android.permission.GET_INSTALLED_APPS")
        if (hasStorage && hasInstalledApps) {
            callback.onGranted(); return
        }
        val req = PermissionRequest.create(context).apply {
            if (!hasStorage) {
                // A nonzero contentResId wins; the default 0 falls back to the switcher
                // preference. Boolean.parseBoolean is true only for "true" in any letter case, so
                // a missing key, "1" or "yes" all pick the _on text, while "TRUE" picks _off.
                val resId = contentResId.takeIf { it != 0 } ?: run {
                    val isClosed = java.lang.Boolean.parseBoolean(
                        SharedPrefsHelper.open(context, "switcher").getString("switcher", "false")
                    )
                    if (isClosed) R.string.permission_external_storage_content_off
                    else R.string.permission_external_storage_content_on
                }
                addPermission(
                    context.getString(R.string.zm_permission_storage),
                    context.getString(resId),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            if (!hasInstalledApps) {
                addPermission(
                    context.getString(R.string.zm_permission_get_installed_apps),
                    context.getString(R.string.use_for_import_acc),
                    "com.android.permission.GET_INSTALLED_APPS"
                )
            }
        }
        // The caller's callback always runs first. Follow-up work is limited to what was missing
        // before the request: storage cleanup and a storage report only if storage was missing,
        // and post-grant initialization and an installed-apps report only if installed apps was
        // missing.
        req.request(object : PermissionCallback {
            override fun onGranted() {
                callback.onGranted()
                if (!hasStorage) {
                    PlatSdk.removeAllVirtualSdDir(AppContext.getApplication())
                    recordStoragePermissionBi("成功")
                }
                if (!hasInstalledApps) {
                    initAfterFirstGrant()
                    HomeBiHelper.reportInstalledAppsPermission(true)
                }
            }

            override fun onDenied() {
                callback.onDenied()
                // Branch order matters. If storage was held from the start, the refusal can only
                // be for installed apps, which had to be missing to get this far. Otherwise a
                // fresh check shows whether storage was granted in this round despite the overall
                // refusal, and that is still recorded as a storage success. Only when storage is
                // still missing is a failure recorded, and then no installed-apps result is
                // reported.
                when {
                    hasStorage -> HomeBiHelper.reportInstalledAppsPermission(false)
                    PermissionRequest.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) -> {
                        PlatSdk.removeAllVirtualSdDir(AppContext.getApplication())
                        recordStoragePermissionBi("成功")
                        HomeBiHelper.reportInstalledAppsPermission(false)
                    }
                    else -> recordStoragePermissionBi("失败")
                }
            }
        })
    }

    /**
     * 已安装应用首次授予后的初始化逻辑
     */
    private fun initAfterFirstGrant() {
        LogUtil.i("PermissionHelper", "doAfterFirstGrantedGetInstalledAppList: doing.")
        // All the work below uses the application context, not the caller's context.
        val context = AppContext.getApplication()
        val initObserver = InitObserver(context)
        // The InitObserver is built on the calling thread; its steps and the preset-params report
        // then run one after another, in the written order, inside a single ThreadPool.io task.
        ThreadPool.io {
            initObserver.loadNativeWhiteAppInfo(context)
            initObserver.logStartPageNav(context)
            initObserver.uploadNativeAppList(context)
            initObserver.fetchRemoteUpdateList()
            initObserver.initAccountSync(context)
            initObserver.loadNativeAppInfo(context)
            BiUploadHelper.reportPresetParams(context)
        }
    }

    /**
     * 所有文件访问；contentResId 为 0 时使用默认说明文案
     */
    @JvmStatic
    fun requestAllFileAccess(
        context: Context,
        contentResId: Int = 0,
        callback: PermissionCallback
    ) {
        if (PermissionRequest.hasPermissions(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            callback.onGranted(); return
        }
        // Unlike the write-storage path, a 0 here always means the _on text and the switcher
        // preference is never read.
        val resId = if (contentResId == 0) R.string.permission_external_storage_content_on else contentResId
        PermissionRequest.create(context).apply {
            addPermission(
                getAllPermissionName(context),
                context.getString(resId),
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }.request(callback)
    }

    /**
     * 文件访问
     */
    @JvmStatic
    fun requestFileAccessDefault(
        context: Context,
        callback: PermissionCallback
    ) {
        // Kotlin default arguments are not visible from Java without @JvmOverloads, so this fixed
        // signature lets Java callers get the default explanation text.
        requestAllFileAccess(context, callback = callback)
    }

    /**
     * 写存储
     */
    @JvmStatic
    fun requestWriteStoragePermission(
        context: Context,
        contentResId: Int = 0,
        callback: PermissionCallback
    ) {
        if (PermissionRequest.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onGranted(); return
        }
        val req = PermissionRequest.create(context).apply {
            val resId = contentResId.takeIf { it != 0 } ?: run {
                val isClosed = java.lang.Boolean.parseBoolean(
                    SharedPrefsHelper.open(context, "switcher").getString("switcher", "false")
                )
                if (isClosed) R.string.permission_external_storage_content_off
                else R.string.permission_external_storage_content_on
            }
            addPermission(
                context.getString(R.string.zm_permission_storage),
                context.getString(resId),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        // Storage is the only permission asked here, so a grant always clears the virtual SD
        // directories and records a success, and any refusal records a failure.
        req.request(object : PermissionCallback {
            override fun onGranted() {
                callback.onGranted()
                PlatSdk.removeAllVirtualSdDir(AppContext.getApplication())
                recordStoragePermissionBi("成功")
            }

            override fun onDenied() {
                callback.onDenied()
                recordStoragePermissionBi("失败")
            }
        })
    }

    /**
     * Same pattern as requestFileAccessDefault: contentResId stays 0, so the text follows the
     * switcher preference.
     */
    @JvmStatic
    fun requestWriteStorage(
        context: Context,
        callback: PermissionCallback
    ) {
        requestWriteStoragePermission(context, callback = callback)
    }

    /**
     * 存储 + 通知（一次性申请）。
     *
     * @param forceClose 传给 [com.galtenor.kxqp.gs.util.PermissionHelper.shouldShowPermissionDialog]，
     *   用于判断是否需要申请通知权限。
     */
    @JvmStatic
    fun requestStorageAndNotification(
        context: Context,
        forceClose: Boolean,
        callback: PermissionCallback
    ) {
        val hasStorage = PermissionRequest.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The utility PermissionHelper decides, from forceClose, whether notification is needed;
        // when it is not, notification counts as held and is never requested, so the outcome
        // depends on storage alone.
        val needNotification = com.galtenor.kxqp.gs.util.PermissionHelper
            .shouldShowPermissionDialog(context, forceClose)
        val hasNotification = !needNotification
            || PermissionRequest.hasPermissions(context, "android.permission.NOTIFICATION_SERVICE")
        if (hasStorage && hasNotification) {
            callback.onGranted(); return
        }
        val req = PermissionRequest.create(context).apply {
            if (!hasStorage) {
                // This path takes no contentResId; the text always follows the switcher
                // preference, parsed the same way as in requestWriteStoragePermission.
                val isClosed = java.lang.Boolean.parseBoolean(
                    SharedPrefsHelper.open(context, "switcher").getString("switcher", "false")
                )
                val msgRes = if (isClosed) R.string.permission_external_storage_content_off
                             else R.string.permission_external_storage_content_on
                addPermission(
                    context.getString(R.string.zm_permission_storage),
                    context.getString(msgRes),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            if (!hasNotification) {
                addPermission(
                    context.getString(R.string.zm_permission_allow_notifications),
                    context.getString(R.string.notify_for_game_download_progress),
                    "android.permission.NOTIFICATION_SERVICE"
                )
            }
        }
        // As in requestStorageAndInstalledApps, the follow-up after the caller's callback covers
        // only the permissions that were missing before the request.
        req.request(object : PermissionCallback {
            override fun onGranted() {
                callback.onGranted()
                if (!hasStorage) {
                    PlatSdk.removeAllVirtualSdDir(AppContext.getApplication())
                    recordStoragePermissionBi("成功")
                }
                if (!hasNotification) {
                    notifyPushPermissionResult(true)
                }
            }

            override fun onDenied() {
                callback.onDenied()
                when {
                    // Storage held from the start means notification must have been the missing
                    // entry, or the method would have returned early. Both refusal branches where
                    // notification was asked make the same pair of calls:
                    // setNotificationPermissionGranted, then a false push report.
                    hasStorage && needNotification -> {
                        com.galtenor.kxqp.gs.util.PermissionHelper.setNotificationPermissionGranted(context)
                        notifyPushPermissionResult(false)
                    }
                    // Storage was granted in this request, so the refusal came from notification.
                    // It is reported as a failed push result.
                    PermissionRequest.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) -> {
                        PlatSdk.removeAllVirtualSdDir(AppContext.getApplication())
                        recordStoragePermissionBi("成功")
                        com.galtenor.kxqp.gs.util.PermissionHelper.setNotificationPermissionGranted(context)
                        notifyPushPermissionResult(false)
                    }
                    else -> {
                        // Storage is still missing: only the storage failure is recorded, with no
                        // push report and no setNotificationPermissionGranted call, whether or not
                        // notification was also asked.
                        recordStoragePermissionBi("失败")
                    }
                }
            }
        })
    }

    private fun getAllPermissionName(context: Context): String {
        // API 30 is Android 11. Below it, the request is labelled as plain storage; from it
        // onward, as all-file access.
        return if (Build.VERSION.SDK_INT < 30) {
            context.getString(R.string.zm_permission_storage)
        } else {
            context.getString(R.string.zm_permission_all_file_access)
        }
    }

    /**
     * result is sent unchanged as is_succeed under a fixed storage permission type; the callers
     * here pass only "成功" or "失败".
     */
    private fun recordStoragePermissionBi(result: String) {
        BiUploadHelper.getInstance().reportPermission(
            BiEventPermission().apply {
                permission_type = "存储权限"
                is_succeed = result
            }
        )
    }

    /**
     * 上报 push 通知权限结果到 BI，并通知 NotificationPermissionTask 权限变化。
     */
    @JvmStatic
    fun notifyPushPermissionResult(granted: Boolean) {
        // The BI report is sent before NotificationPermissionTask is told. granted maps to the
        // same two result strings used for storage.
        BiUploadHelper.getInstance().reportPermission(
            BiEventPermission().apply {
                permission_type = "push通知权限"
                is_succeed = if (granted) "成功" else "失败"
            }
        )
        NotificationPermissionTask.notifyNotificationPermissionChanged(granted)
    }

    // ---- other names the callers use ----

    @JvmStatic
    fun requestStoragePermission(context: Context, callback: PermissionCallback) {
        // Forwards with contentResId 0, so it behaves exactly like requestWriteStorage.
        requestWriteStoragePermission(context, callback = callback)
    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE, through requestWriteStoragePermission with the default
     * explanation text.
     */
    @JvmStatic
    fun requestPermission(context: Context, callback: PermissionCallback) {
        requestWriteStoragePermission(context, callback = callback)
    }

    /**
     * Passes forceClose through to the combined storage and notification request.
     */
    @JvmStatic
    fun requestPermissions(context: Context, forceClose: Boolean, callback: PermissionCallback) {
        requestStorageAndNotification(context, forceClose, callback)
    }

    /**
     * Asks for phone state and fine location as well as SMS, each only if missing, not for SMS
     * alone.
     */
    @JvmStatic
    fun requestSmsPermissions(context: Context, callback: PermissionCallback) {
        requestPhoneLocationSmsPermissions(context, callback)
    }

    /**
     * Forwards to requestAllFileAccess with contentResId 0, so the explanation is always the _on
     * storage text.
     */
    @JvmStatic
    fun requestManageExternalStorage(context: Context, callback: PermissionCallback) {
        requestAllFileAccess(context, callback = callback)
    }
}
