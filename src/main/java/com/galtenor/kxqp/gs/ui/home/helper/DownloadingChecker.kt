/*
 * Walks a list of GaltenorAppInfo records and decides, per app, whether an unfinished download is
 * re-queued, a missing split or OBB is handed to CustomIntentService, or OBB state is rechecked
 * through HomeNaviHelper. Re-queued DownBean entries collect in one list and OBB candidates in
 * obbCheckMap, and both go to DownloadHelper.prepareTouristPlayApp at the end. Apps with a nonzero
 * appId and apps with appId 0 follow separate branch chains with different conditions. A
 * shared-preferences flag turns on verbose logging, including a dump of a debug log file and the
 * virtual-environment package list.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.GameUtil
import com.galtenor.kxqp.VersionManager
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker
import com.galtenor.kxqp.gamelib.GameLibManager
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil
import com.galtenor.kxqp.gs.download.DownloadHelper
import com.galtenor.kxqp.gs.multi.down.model.DownBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.HomePresenter
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.DownloadBeanUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.IoUtil
import com.galtenor.kxqp.gs.util.PathUtil
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.master.GamePluginUtils
import com.galtenor.kxqp.util.split.SplitApkHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.jvm.JvmStatic

/**
 * 校验正在下载的应用是否遗留任务
 */
object DownloadingChecker {
    private const val TAG = "DownloadingChecker"

    /**
     * The loop runs on the calling thread, so the database query, the version reads and the
     * service starts below happen there too. The presenter is used only to build beans for
     * nonzero-appId apps.
     */
    @JvmStatic
    fun checkDownloading(
        context: Context,
        appInfoList: List<GaltenorAppInfo>,
        presenter: HomePresenter
    ) {
        // The flag defaults to false, so verbose per-app logging and printDebugInfo run only when
        // sp_extractInfo_log_enable was explicitly stored as true.
        val sp = SharedPrefsHelper.open(context, "extractInfo")
        val logon = sp.getBoolean("sp_extractInfo_log_enable", false)
        AppLogger.d(TAG, "checkDownLoadingData:thread(${Thread.currentThread().name}), logon($logon)")
        if (logon) {
            printDebugInfo(context, appInfoList)
        }

        // list gathers the beans to re-queue, and obbCheckMap is passed to
        // HomeNaviHelper.checkLostObb. Both are given together to prepareTouristPlayApp after the
        // loop.
        val list: MutableList<DownBean> = ArrayList()
        val obbCheckMap = HashMap<String, MutableList<DownBean>>()

        // 校验预下载任务
        for (info in appInfoList) {
            val packageName = info.appPackageName
            if (logon) {
                Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData packageName = " + info.appPackageName + "  toGp  " + info.togp + ", info = " + info)
            } else {
                Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData packageName = " + info.appPackageName + "  toGp  " + info.togp)
            }
            // Entries with togp == 1 and plugin packages are skipped before any other check, so
            // they never reach the download or OBB branches.
            if (info.togp == 1) {
                continue
            }

            if (PluginUtil.isPluginPackage(packageName)) {
                continue
            }

            // gameType is a var because type "8" is rewritten below. The nonzero-appId chain and
            // the first appId-0 branch test this local value, while the last two appId-0 branches
            // read info.gameType directly.
            var gameType = info.getGameType()
            val downloadStatus = info.getDownloadStatus()

            // Type "8" becomes "5" when GameUtil reports an installed split APK path equal to
            // info.path, and "1" otherwise. For example, two identical paths give "5". The new
            // type is stored through VersionManager.updateGameType before the branches below use
            // it.
            if ("8" == gameType) {
                val gameUtil = GameUtil.getIntance()
                gameUtil.initContext(context)

                val pathPlugin = gameUtil.getInstalledSplitApkPath(packageName)
                gameType = if (pathPlugin == info.path) {
                    "5"
                } else {
                    "1"
                }
                VersionManager.updateGameType(context, info, gameType)
                Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData: ${gameType}\t${packageName}")
            }

            // For a nonzero appId, only the first matching branch of three runs, and each one
            // requires isHandlePause to be false, so downloads the user paused are left alone.
            if (info.appId != 0) {
                // A type "7" app whose status is not 1 and whose yalpSplit is empty is re-queued
                // through presenter.createDownBean, but only when checkPlayDownloadLegal accepts
                // the package.
                if ("7" == gameType
                            && downloadStatus != 1 && StringUtils.isEmpty(info.yalpSplit) && !info.isHandlePause){

                    if (DownloadHelper.checkPlayDownloadLegal(context, packageName, null)) {
                        if (info.appId != 0) {
                            Log.e(TAG, "CHECK_DOWNLOAD yalp GaltenorAppInfo: $info")
                            val bean = presenter.createDownBean(info.appName, packageName,
                                3, info.yalp_type, info.appId)
                            list.add(bean)
                        }
                    }
                } else if (info.loseYalpSplit() && !info.isHandlePause) {
                    // A lost split is not fetched here. The version code read from info.path is
                    // sent with the package name and appId to CustomIntentService through an
                    // explicit component and the split-check action.
                    val version = GSUtil.getVersionCode(context, info.path)
                    val versionCode = version.toLong()
                    val intent =
                        Intent(context.packageName + ".download.check.check.split")
                            .apply {
                                putExtra(
                                    "version",
                                    versionCode
                                )
                                putExtra("libName", packageName)
                                putExtra("ignoreFile", true)
                                putExtra("appId", info.appId)
                                component = ComponentName(
                                    context.packageName,
                                    "com.galtenor.kxqp.gs.service.CustomIntentService"
                                )
                            }
                    context.startService(intent)
                    Log.e(TAG,
                        "CHECK_DOWNLOAD yalp checkDownLoadingData: splitLose " + packageName + "-" + info.getGameType() + " versioncode:" + versionCode
                    )
                } else if (info.loseObb() && !info.isHandlePause) {
                    // This is the same hand-off as the split case, but with the obb-check action,
                    // updateSource set to false and the record's downloadForUpdate flag added.
                    val version = GSUtil.getVersionCode(context, info.path)
                    val versionCode = version.toLong()
                    val intent =
                        Intent(context.packageName + ".download.check.check.obb")
                            .apply {
                                putExtra(
                                    "version", versionCode
                                )
                                putExtra("libName", packageName)
                                putExtra("ignoreFile", true)
                                putExtra("appId", info.appId)
                                putExtra("updateSource", false)
                                putExtra("downloadForUpdate", info.downloadForUpdate)
                                component = ComponentName(
                                    context.packageName,
                                    "com.galtenor.kxqp.gs.service.CustomIntentService"
                                )
                            }
                    context.startService(intent)
                    Log.e(TAG,
                        " CHECK_DOWNLOAD yalp checkDownLoadingData: obbLose " + packageName + "-" + info.getGameType() + " versioncode:" + versionCode
                    )
                }
            }else {
                // For appId 0, the first matching branch again wins. The first branch also
                // excludes status 0 and requires SplitApkHelper.needsSplitDownload.
                Log.e(
                    TAG,
                    "CHECK_DOWNLOAD checkDownLoadingData:thread(${Thread.currentThread().name}) info($info) CHECK_DOWNLOAD "
                )
                //yalp和其它平台一起进下载队列 暂停状态不管
                if ("7" == gameType
                    && downloadStatus != 1 && downloadStatus != 0
                    && SplitApkHelper.needsSplitDownload(info) && !info.isHandlePause) {
                    if (DownloadHelper.checkPlayDownloadLegal(context, packageName, null)) {
                        // A positive downloadProgress marks a resume, so the bean's last argument
                        // is false. With zero progress it is true, and shouldUpdatePath below is
                        // forced to true.
                        val isResume = info.downloadProgress > 0
                        val bean = DownloadBeanUtil.createDownBean(
                            context.applicationContext,
                            info.appName,
                            packageName,
                            3,
                            "",
                            !isResume
                        )
                        // The stored path is considered only when it is non-empty and does not
                        // contain GamePluginUtils.getRequestTarget. Otherwise the bean keeps the
                        // path DownloadBeanUtil assigned.
                        if (!TextUtils.isEmpty(info.path)) {
                            if (!info.path.contains(GamePluginUtils.getRequestTarget(context))) {

                                bean.filePath = info.path
                                // shouldUpdatePath is true when the path does not contain this
                                // app's package name or when the download is not a resume. For
                                // example, a resumed download whose path contains
                                // context.packageName gives false.
                                var shouldUpdatePath = bean.filePath != null && !bean.filePath.contains(context.packageName)
                                shouldUpdatePath = shouldUpdatePath || !isResume
                                // A path without the package name is always re-resolved. A path
                                // containing it is re-resolved only if AppRepository still has a
                                // record for the package; otherwise info.path stays on the bean.
                                if (bean.filePath != null && !bean.filePath.contains(context.packageName)) {
                                    bean.filePath = PathUtil.resolveApkPath(
                                        context, packageName, shouldUpdatePath, true
                                    )
                                } else {
                                    val appinfoTemp = AppRepository.getInstance(context)
                                        .getAppByPackage(packageName)
                                    if (appinfoTemp != null) {
                                        bean.filePath = PathUtil.resolveApkPath(
                                            context, packageName, shouldUpdatePath, true
                                        )
                                    }
                                }
                            }
                        }
                        // The bean is queued whether or not its path was rewritten.
                        list.add(bean)
                    }
                } else if (SplitApkHelper.fromServer && info.loseYalpSplit() && !info.isHandlePause) {
                    Log.e(
                        TAG, "CHECK_DOWNLOAD checkDownLoadingData: splitLose " + packageName + "-" + info.getGameType()
                    )
                    val dbInfo = AppDownLoadInfoDbUtil.getInstance()
                        .queryItem(context, packageName)
                    if (dbInfo != null && !dbInfo.baseIsEmpty() && !StringUtils.isEmpty(dbInfo.mBase.filePath)) {
                        val version = GSUtil.getVersionCode(context, dbInfo.mBase.filePath)
                        val versionCode = version.toLong()
                        val intent =
                            Intent(context.packageName + ".download.check.check.split")
                                .apply {
                                    putExtra(
                                        "version", versionCode
                                    )
                                    putExtra("libName", packageName)
                                    putExtra("ignoreFile", true)
                                    putExtra("appId", info.appId)
                                    putExtra("filePath", dbInfo.mBase.filePath)
                                    component = ComponentName(
                                        context.packageName,
                                        "com.galtenor.kxqp.gs.service.CustomIntentService"
                                    )
                                }
                        context.startService(intent)
                    }
                } else if ( info.loseObb() && !info.isHandlePause) {
                    // checkLostObb receives obbCheckMap, the same map later given to
                    // prepareTouristPlayApp.
                    HomeNaviHelper.checkLostObb(context, ActivityUtils.getAppContext(context), presenter, info, packageName, obbCheckMap)
                } else if ((info.gameType == "1" || info.gameType == "5")
                    && (info.downloadStatus == 13 || info.downloadStatus == 11 || info.downloadStatus == 12)
                ){
                    // Types "1" and "5" in status 11, 12 or 13, and type "1" in status 2 with no
                    // lost OBB, only get HomeNaviHelper.checkObb. These two branches have no
                    // isHandlePause condition.
                    HomeNaviHelper.checkObb(context, info)
                } else if (info.gameType == "1" && info.downloadStatus == 2 && !info.loseObb()) {
                    HomeNaviHelper.checkObb(context, info)
                }
            }
        }
        // Both tasks are scheduled after every app has been examined and before the collected list
        // is handed over.
        ThreadPool.serial { AppUpdateChecker.forceRefresh(context) }
        ThreadPool.io {
            GSUtil.requestHanHuaTips(context)
        }

        Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData size: ${list.size}")
        // This call is made even when list is empty, so the OBB map still reaches
        // prepareTouristPlayApp on its own.
        DownloadHelper.prepareTouristPlayApp(context, list, obbCheckMap)
    }

    /**
     * Diagnostic only. It echoes every line of debug_log_for_issues.log from the files directory
     * to logcat, then logs each package GameLibManager reports. Read errors are printed and
     * swallowed. The reader is closed in finally, where it is still null if the file is missing.
     */
    private fun printDebugInfo(context: Context, userApp: List<GaltenorAppInfo>) {
        var reader: BufferedReader? = null
        try {
            val debugFilePath = context.filesDir.absolutePath + File.separator + "debug_log_for_issues.log"
            if (File(debugFilePath).exists()) {
                Log.e(TAG,"checkDownLoadingData:print log")
                reader = BufferedReader(InputStreamReader(FileInputStream(File(debugFilePath))))
                var line:String? = null
                // The result of readLine is copied into line through also and tested against null,
                // so the loop stops at the end of the file.
                while (reader.readLine().also { line = it } != null) {
                    Log.e(TAG, line ?: "")
                }
                Log.e(TAG,"checkDownLoadingData:print log end")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtil.closeQuietly(reader)
        }

        // A null result skips both the per-package lines and the size line, while an empty list
        // skips only the per-package lines.
        val vmApps = GameLibManager.getInstance().getInstalledPackages(0, 0)
        Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData vmApps = $vmApps, userApp.size = ${userApp.size}")
        vmApps?.takeIf { it.isNotEmpty() }?.forEach {
            val vmPath = it.applicationInfo?.publicSourceDir
            Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData vmApps packageName = ${it.packageName}" +
                    ", versionCode = ${it.versionCode}, versionName = ${it.versionName}, vmPath = $vmPath" +
                    ", path exists =" + (if (vmPath.isNullOrEmpty()) {
                        "path is null or empty"
                    } else {
                        // This is reached only for a non-empty publicSourceDir. An empty or null
                        // one logs a placeholder text instead of an existence check.
                        File(vmPath).exists()
                    })
            )
        }

        vmApps?.let {
            Log.e(TAG, "CHECK_DOWNLOAD checkDownLoadingData vmApps.size = ${it.size}, userApp.size = ${userApp.size}")
        }
    }
}
