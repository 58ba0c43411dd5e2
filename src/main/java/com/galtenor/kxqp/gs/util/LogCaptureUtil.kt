/*
 * Controls a time-limited log capture session: starting it, stopping it, and handing the saved
 * file to a share chooser. startLogCapture clears old files, fetches a remote switch on an IO
 * thread, then calls openLogger on the main thread. openLogger turns logging on, posts an ongoing
 * notification and arms a 30-minute timer. closeAndShareLog undoes those steps, renames the file
 * and builds the share intent, whether it is called directly or by the timer. The enable flag
 * lives in the "extractInfo" preferences, while the tag and timer live in the singleton's fields.
 */
package com.galtenor.kxqp.gs.util

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.android.app.util.log.AppLogger
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.api.ApiManager
import com.galtenor.kxqp.api.ResponseCallExecutor
import com.galtenor.kxqp.bean.LogSwitchBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager
import com.galtenor.kxqp.util.NotificationHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.util.master.PlatSdkHelper
import com.zero.support.core.AppContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class LogCaptureUtil {
    /**
     * Set only while a capture is running; closeAndShareLog clears it through
     * setAutoCloseTimer(false, 0).
     */
    private var timer: Timer? = null

    /**
     * Empty when no capture is running, so isCurrentTag("") is true before any start and after
     * every close.
     */
    private var currentTag = ""

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller gets the same instance and shares
         * its tag and timer.
         */
        private val lazyInstance by lazy { LogCaptureUtil() }

        fun getInstance() = lazyInstance
    }

    /**
     * 查询日志捕获是否已开启
     */
    fun isLogEnabled(context: Context): Boolean {
        // Reads the persisted flag that openLogger sets and closeAndShareLog clears, so the answer
        // holds across process restarts.
        return SharedPrefsHelper.open(
            context.applicationContext, "extractInfo"
        ).getBoolean("sp_extractInfo_log_enable", false)
    }

    /**
     * 查询当前日志捕获是否为指定tag
     */
    fun isCurrentTag(tag: String) = tag == currentTag

    /**
     * 日志捕获开启流程：
     * 1、准备阶段：清除掉旧的提取信息的日志数据；准备存放日志文件的目录；
     * 2、开启定时自动关闭任务（30分钟后自动关闭）；
     * 3、开启Log
     * 4、通知栏发送通知采集完日志之后点击能关闭采集
     */
    @Synchronized
    fun startLogCapture(context: Context, tag: String): Boolean {
        // An active capture is left alone, and the tag passed in here is not recorded.
        if (isLogEnabled(context)) {
            return true
        }
        // Runs before the new file exists, so only earlier captures and earlier saved copies are
        // removed.
        deleteOldLogs(context)
        LogcatHelper.debugEnabled = false
        val spUtils = SharedPrefsHelper.open(context.applicationContext, "extractInfo")
        ThreadPool.io {
            val executor = ResponseCallExecutor<LogSwitchBean>(context.applicationContext)
            executor.setCall(ApiManager.getInstance().createCustomApi(
                context.applicationContext, 3000, 3000, "https://api.vendor.example/"
            ).getLogSwitch())
            // This network call runs on the IO pool. If code is not 1, LogUtil2.isDebug keeps its
            // current value.
            val logSwitch = executor.execute2()
            Log.d("LogCaptureUtil", "LogCaptureUtil,logSwitch: $logSwitch")
            if (logSwitch.code == 1) {
                // A null bean or a missing completeLog counts as 0, which leaves full debug
                // logging off.
                val bean = logSwitch.data as LogSwitchBean?
                LogUtil2.isDebug = (bean?.completeLog ?: 0) == 1
            }
            // openLogger shows toasts and a notification, so it is posted back to the main thread
            // after the switch is known.
            ThreadPool.mainThread {
                openLogger(context, spUtils)
            }
        }
        // This is set and true is returned right away, before the background request finishes, so
        // the caller does not know whether openLogger succeeded.
        currentTag = tag
        return true
    }

    /**
     * 关闭日志捕获流程：
     * 1、清除已发送的通知；
     * 2、关闭Log并把保存的日志文件重命名成指定格式；
     * 3、弹框提示关闭并保存 + 创建分享Intent + 调用 PlatSdkHelper.openAssistantLog(context, false)
     * 以上操作完成之后
     * 4、清除Tag等
     * 5、取消定时自动关闭任务；
     */
    fun closeAndShareLog(context: Context): Intent? {
        val spUtils = SharedPrefsHelper.open(context.applicationContext, "extractInfo")
        // 清除日志采集通知
        NotificationHelper.cancelNotification(context, 233)
        // Logging is switched off and both flags are cleared before the file is moved, so nothing
        // more is appended once it is renamed.
        AppLogger.setEnabled(false)
        LogcatHelper.getInstance(context.applicationContext)?.stopDebug()
        LogUtil2.isDebug = false
        spUtils.putBoolean2("sp_extractInfo_log_enable", false)
        spUtils.putBoolean2("sp_extractInfo_log_debug_enable", false)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "log" + File.separator
        // The day-stamped name is the one the capture is read from. buildLogFilePath adds hours,
        // minutes and seconds, so each close gets its own name.
        val nowFilePath = path + "Log-" + dateFormat.format(Date(System.currentTimeMillis())) + context.packageName + ".log"
        val reName = buildLogFilePath(context)
        // A file with the same second-level name is deleted first, so the rename has no target to
        // collide with.
        if (File(reName).exists()) {
            File(reName).delete()
        }
        File(nowFilePath).renameTo(File(reName))
        // The target path is saved and shown even if no source file existed. In that case
        // createShareIntent returns null.
        spUtils.putString3("sp_extractinfo_last_log_path", reName)
        ToastUtil.showToast(context, String.format(ResourceUtil2.getString(context, "log_has_closed_and_saved"), reName))

        val intent = createShareIntent(context, File(reName))

        PlatSdkHelper.openAssistantLog(context, false)

        currentTag = ""
        // When the timer itself triggers this close, this cancels the timer from inside its own
        // task, which ends its thread after the run.
        setAutoCloseTimer(false, 0)

        return intent
    }

    /**
     * 创建分享的IntentChooser
     */
    fun createShareIntent(context: Context, logFile: File): Intent? {
        if (logFile.exists()) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context, context.packageName + ".fileProvider", logFile
                )
            } else {
                Uri.fromFile(logFile)
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the app chosen in the chooser open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "text/csv")
            return Intent.createChooser(intent, "")
        } else {
            Log.e("LogCaptureUtil", "LogCaptureUtil/closeLogger()," +
                    "log file not exist,fileName=【${logFile.absolutePath}】")
            return null
        }
    }

    private fun openLogger(context: Context, spUtils: SharedPrefsHelper) {
        ToastUtil.showToast(context.applicationContext, ResourceUtil2.getString(context, "log_has_opened_see_notify"))

        val intent = Intent().apply {
            component = ComponentName(context.packageName, "com.galtenor.kxqp.gs.ui.CommonActivity")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("page", 7)
            putExtra("title", context.getString(R.string.upload_log))
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so the page and title always come from this call.
        val pendingIntent = PendingIntent.getActivity(context.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        NotificationHelper.createNotification(
            context.applicationContext,
            null,
            ResourceUtil2.getString(context, "log_collect"),
            ResourceUtil2.getString(context, "log_collect_click_complete"),
            pendingIntent,
            3,
            233,
            true,
            true
        )

        AppLogger.setEnabled(true)
        // The debug flag stores the LogUtil2.isDebug value that startLogCapture's background
        // request just decided.
        spUtils.putBoolean2("sp_extractInfo_log_enable", true)
        spUtils.putBoolean2("sp_extractInfo_log_debug_enable", LogUtil2.isDebug)
        val logcatHelper = LogcatHelper.getInstance(context.applicationContext)
        val mkdirResult = logcatHelper?.prepareFilesLogDir(context.applicationContext)
        Log.d("LogCaptureUtil", "openLoggerActual:mkdirResult=$mkdirResult")

        // The capture only starts, and the timer is only armed, when the log directory is ready. A
        // null helper counts as failure.
        if (mkdirResult == true) {
            logcatHelper?.startDebug()
            // 设置自动关闭定时器
            setAutoCloseTimer(true, 30 * 60 * 1000L)

            spUtils.putLong3("sp_key_log_enable_time", System.currentTimeMillis())
            PlatSdkHelper.openAssistantLog(context, true)

            // isCompatPrimary is read on the serial IO queue, off the main thread.
            ThreadPool.ioAfterSerial {
                ArchCompatManager.getInstance(context.applicationContext).isCompatPrimary
            }
        } else {
            ToastUtil.showToast(
                context.applicationContext,
                context.getString(R.string.log_open_failed)
            )
        }
    }

    /**
     * 设置自动关闭
     */
    fun setAutoCloseTimer(openLogger: Boolean, delay: Long) {
        if (openLogger) {
            // A new Timer is created on every call with true. The timer's thread runs
            // closeAndShareLog with the application context, because no caller's context is kept.
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    closeAndShareLog(AppContext.getApplication())
                }
            }, delay)
        } else {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    /**
     * 清除旧的日志文件
     */
    fun deleteOldLogs(context: Context) {
        val reName = buildLogFilePath(context)
        val fileDir = File(reName).parentFile
        if (fileDir != null && fileDir.exists()) {
            // Any file in the log directory whose name contains the package name and ends in .log
            // is deleted. If the directory is missing or cannot be listed, nothing happens.
            fileDir.listFiles()?.forEach {
                if (it.name.contains(context.packageName) && it.name.endsWith(".log")) {
                    it.delete()
                }
            }
        }
    }

    /**
     * 构建工具收集的日志文件路径
     */
    fun buildLogFilePath(context: Context): String {
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "log" + File.separator
        // The name is "Log-", then the timestamp, then the package name, then ".log", with no
        // separator between the timestamp and the package name.
        return path + "Log-" + dateTimeFormat.format(Date(System.currentTimeMillis())) + context.packageName + ".log"
    }
}
