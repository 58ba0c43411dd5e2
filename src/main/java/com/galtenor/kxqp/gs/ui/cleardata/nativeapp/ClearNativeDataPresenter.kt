/*
 * Builds a list of installed apps with their storage use and shows it sorted, and uninstalls
 * chosen apps one at a time. loadNativeApps reads the apps from NativeAppRepository on an IO
 * coroutine and sums the sizes of each app's obb, external files, external cache and APK paths
 * into cacheSize. It then hands the list to sortAndShow, which sorts it and delivers it to the
 * view on the main thread. For the usage sort, applyUsageStats first writes each app's last-used
 * time into dataSize. For uninstalling, queueUninstall fills a stack and uninstallNext starts one
 * delete intent per call.
 */
package com.galtenor.kxqp.gs.ui.cleardata.nativeapp

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.galtenor.kxqp.gs.bean.NativeAppInfo
import com.galtenor.kxqp.gs.content.NativeAppRepository
import com.galtenor.kxqp.gs.ui.cleardata.op.NativeAppBean
import com.galtenor.kxqp.gs.util.ListUtil
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.task.base.BasePresenter
import com.galtenor.kxqp.task.callback.TaskCallback
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Stack
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClearNativeDataPresenter<V : TaskCallback<List<NativeAppBean>>>(
    context: Context
) : BasePresenter<V>(context) {

    /**
     * All loading, sizing and sorting runs on this IO scope. Results are switched to Main before
     * they reach the view.
     */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("ClearNativeDataPresenter"))
    /**
     * Set only when a usage query returned data, so an empty or failed query is retried on the
     * next usage sort.
     */
    private var usageStatsApplied = false
    /**
     * A Stack pops in reverse order, so the last checked app is uninstalled first.
     */
    private val pendingDeletes = Stack<NativeAppBean>()
    private var sortMode: Int = SORT_TYPE_FILE_SIZE

    companion object {
        const val SORT_TYPE_USAGE = 1
        const val SORT_TYPE_FILE_SIZE = 3
    }

    fun getSortMode(): Int = sortMode

    fun loadNativeApps(context: Context) {
        view.onTaskStart()
        // A fresh load builds new beans whose dataSize holds no usage time, so the stats must be
        // applied again.
        usageStatsApplied = false
        scope.launch {
            var infos: List<NativeAppInfo>? =
                NativeAppRepository.getInstance(context).nativeAppInfoList
            // The list is reloaded from the installed packages only when the cached list is null
            // or empty.
            if (ListUtil.isEmpty(infos)) {
                NativeAppRepository.getInstance(context).refreshInstalledPackages()
                NativeAppRepository.getInstance(context).refresh(false)
                infos = NativeAppRepository.getInstance(context).nativeAppInfoList
            }
            if (!infos.isNullOrEmpty()) {
                val list = mutableListOf<NativeAppBean>()
                infos.forEach { app ->
                    if ((app.flag and 1) != 1) {
                        val bean = NativeAppBean(app.pkgName, app.appName)
                        bean.remark = app.iconPath
                        // Bean fields are reused here: cacheSize holds the summed byte total, and
                        // dataSize later holds the last-used time.
                        bean.codeSize = app.firstInstallTime
                        var obbDir = context.getObbDir()
                        var obbPath = obbDir?.absolutePath
                        // This turns this app's own path into the target's path. For example,
                        // ".../Android/obb/own.pkg" with target "other.pkg" becomes
                        // ".../Android/obb/other.pkg". Every occurrence of the own package name is
                        // replaced.
                        obbPath = obbPath?.replace(context.getPackageName(), bean.pkgName)
                        if (!StringUtils.isEmpty(obbPath)) {
                            // The filter is tested only against the obb directory itself. In
                            // shallow mode, its direct child files are summed by length without
                            // filtering.
                            val obbSize = calculateSize(File(obbPath), true) { it.name.endsWith(".obb") }
                            bean.cacheSize = bean.cacheSize + obbSize
                        }
                        val filesDir = context.getExternalFilesDir(null)
                        var filesPath = filesDir?.absolutePath
                        filesPath = filesPath?.replace(context.getPackageName(), bean.pkgName)
                        if (!StringUtils.isEmpty(filesPath)) {
                            val filesSize = calculateSize(File(filesPath))
                            bean.cacheSize = bean.cacheSize + filesSize
                        }
                        val cacheDir = context.getExternalCacheDir()
                        var cachePath = cacheDir?.absolutePath
                        cachePath = cachePath?.replace(context.getPackageName(), bean.pkgName)
                        if (!StringUtils.isEmpty(cachePath)) {
                            val cacheSize = calculateSize(File(cachePath))
                            bean.cacheSize = bean.cacheSize + cacheSize
                        }
                        // APK files count toward the same cacheSize total as the directories
                        // above.
                        app.apkPath.forEach { apkPart ->
                            val apkSize = calculateSize(File(apkPart))
                            bean.cacheSize = bean.cacheSize + apkSize
                        }
                        list.add(bean)
                    }
                }
                // If every entry was skipped, the view still gets onSuccess with an empty list.
                sortAndShow(list, getSortMode())
            } else {
                // This runs when the repository still has no apps after the refresh.
                withContext(Dispatchers.Main) { view.onFailure("") }
            }
        }
    }

    fun queueUninstall(launcher: ActivityResultLauncher<Intent>?, checkedItems: List<NativeAppBean>) {
        pendingDeletes.addAll(checkedItems)
        // Only the first app is started here. The caller must call uninstallNext again, for
        // example from the launcher result, to continue with the rest.
        uninstallNext(launcher)
    }

    fun uninstallNext(launcher: ActivityResultLauncher<Intent>?) {
        if (pendingDeletes.isNotEmpty()) {
            val appBean = pendingDeletes.pop()
            val uri = Uri.parse("package:" + appBean.pkgName)
            val uninstallIntent = Intent(Intent.ACTION_DELETE, uri)
            launcher?.launch(uninstallIntent)
        }
    }

    fun sortAndShow(data: List<NativeAppBean>, sortMode: Int) {
        // The mode is stored before sorting, so a later loadNativeApps reuses it.
        this.sortMode = sortMode
        scope.launch {
            val sorted = when (sortMode) {
                SORT_TYPE_FILE_SIZE -> data.sortedByDescending { it.cacheSize }
                // Ascending last-used time puts the apps used longest ago first.
                SORT_TYPE_USAGE -> {
                    if (!usageStatsApplied) {
                        applyUsageStats(data)
                    }
                    data.sortedBy { it.dataSize }
                }
                else -> data
            }
            withContext(Dispatchers.Main) { view.onSuccess(sorted) }
        }
    }

    /**
     * The query window is the two days up to now. The stats are queried with the yearly interval
     * constant.
     */
    private fun applyUsageStats(list: List<NativeAppBean>) {
        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.setTime(date)
        val endTime = calendar.getTimeInMillis()
        calendar.add(Calendar.DAY_OF_YEAR, -2)
        val startTime = calendar.getTimeInMillis()
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        var stats: List<UsageStats>? = null
        // Any error from the query is swallowed and leaves stats null, so no bean is changed.
        try {
            stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY,
                startTime,
                endTime
            )
        } catch (t: Throwable) {
        }
        val map = LinkedHashMap<String, NativeAppBean>()
        // The map lets each stats entry find its bean by package name. The beans are changed in
        // place.
        list.forEach { map[it.pkgName] = it }
        if (!stats.isNullOrEmpty()) {
            stats.forEach { usageStats ->
                if (map.containsKey(usageStats.packageName)) {
                    val appBean = map[usageStats.packageName] ?: return@forEach
                    appBean.dataSize = usageStats.lastTimeUsed
                }
            }
            usageStatsApplied = true
        }
    }

    // Files accepted by the filter are left out of the total; a shallow scan counts only direct child files.
    private fun calculateSize(file: File, shallow: Boolean = false, filter: ((File) -> Boolean)? = null): Long {
        // A path accepted by the filter counts as zero, including a whole directory, before its
        // existence is checked.
        if (filter?.invoke(file) == true) return 0L
        if (!file.exists()) return 0L
        if (file.isDirectory) {
            var total = 0L
            // If listFiles returns null, the directory counts as zero bytes.
            file.listFiles()?.forEach { child ->
                total += if (shallow) {
                    if (child.isDirectory) 0L else child.length()
                } else {
                    calculateSize(child, false, filter)
                }
            }
            return total
        } else {
            return file.length()
        }
    }

    override fun attachView(view: V) {
        super.attachView(view)
    }

    override fun detachView() {
        super.detachView()
        // The scope is cancelled here, which stops running loads and sorts. Later launches on this
        // instance do no work.
        scope.cancel()
    }
}
