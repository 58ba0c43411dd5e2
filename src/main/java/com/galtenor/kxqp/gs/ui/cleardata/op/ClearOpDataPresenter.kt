/*
 * Measures how much storage each app from the app repository uses and lets the view free parts of
 * it. loadAppInfos runs on the IO scope: it filters the apps, then adds up obb files, inner and
 * external plugin data, the apk and a files-dir folder through calculateSize. It then sorts the
 * results by a start count from shared prefs and reports them to the view on the main thread.
 * clearData deletes obb files itself or hands work to GameItemMenu, which is given this presenter
 * as its AppInfoCallback; those callbacks then update ClearOpDataFragment.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.gs.callback2.AppInfoCallback
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.GameItemMenu
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.PathUtil
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.task.base.BasePresenter
import com.galtenor.kxqp.task.callback.TaskCallback
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class ClearOpDataPresenter<V : TaskCallback<List<OpAppBean>>>(context: Context) : BasePresenter<V>(context), AppInfoCallback {
    /**
     * The scope is cancelled in detachView, after which any new launch on it is cancelled at once,
     * so loadAppInfos and clearData do nothing once the view is detached.
     */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("ClearOpDataPresenter"))
    private val menu = GameItemMenu(context, this)

    fun loadAppInfos() {
        scope.launch {
            val apps = AppRepository.getInstance(context).getAllApps()
            // On a null or empty list the view gets onFailure only; onTaskStart is never sent in
            // that case.
            if (apps.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    getView().onFailure("null or empty")
                }
                return@launch
            }
            //开始加载
            withContext(Dispatchers.Main) {
                getView().onTaskStart()
            }

            val opApps = ArrayList<OpAppBean>()
            for (app in apps) {
                Log.d(tag, "getOpAppInfo: name=${app.appName},pkg=${app.appPackageName},path=${app.path}")
                // Apps with no path or package, registered plugins and web packages are left out
                // of the list entirely.
                if (TextUtils.isEmpty(app.path)) continue
                if (TextUtils.isEmpty(app.appPackageName)) continue
                if (PluginUtil.isRegisteredPlugin(app.appPackageName)) continue
                if (PluginUtil.isWebPackage(app.appPackageName)) continue
                val opBean = OpAppBean(app.appPackageName, app.appName, app.appIconPath)
                Log.d(tag, "getOpAppInfo:pkg:${app.appPackageName} start calc app size")

                //只统计obb目录下的.obb文件
                if (GSUtil.hasObbFiles(context, app) && !GSUtil.isPackageInstalled(context, app.getAppPackageName())) {
                    val obbPath = PathUtil.getObbPath(context, opBean.pkg)
                    val obbSize = calculateSize(File(obbPath), true) {
                        !it.name.endsWith(".obb")
                    }
                    opBean.size += obbSize
                    Log.d(tag, "getOpAppInfo:pkg=${app.appPackageName} obb size:${obbSize}")
                }

                //总占用 = 内部data大小 + 外部data大小 + apk大小 + han/pkg
                val path = PathUtil.getGamePluginsPath(context, opBean.pkg)
                val gamePluginsPathSize = calculateSize(File(path), false)
                Log.d(tag, "getOpAppInfo:pkg=${app.appPackageName} dataSizeInner size:${gamePluginsPathSize}")

                // Built as external storage root, then this app's own package name, then
                // "0/Android/data/", then the game package.
                val externalPath = Environment.getExternalStorageDirectory().path + File.separator + context.packageName + File.separator + "0/Android/data/" + opBean.pkg
                var dataSizeExternal = calculateSize(File(externalPath), false)

                val externalGamePluginsPathSize = calculateSize(File(PathUtil.getExternalGamePluginsPath(context, opBean.pkg)), false)
                dataSizeExternal += externalGamePluginsPathSize
                Log.d(tag, "getOpAppInfo:pkg=${app.appPackageName} dataSizeExternal size:${dataSizeExternal}")

                opBean.size += gamePluginsPathSize + dataSizeExternal

                var apkFile = File(app.path)
                // For a path containing GOOGLE_MARKET that points to a file, the whole parent
                // directory is measured rather than the single apk.
                if (apkFile.isFile && app.path.contains("GOOGLE_MARKET")) {
                    apkFile = apkFile.parentFile
                }
                val apkFileSize = calculateSize(apkFile, false)
                Log.d(tag, "getOpAppInfo:pkg=${app.appPackageName} apk size:${apkFileSize}")
                opBean.size += apkFileSize

                //han
                val hanPath = context.filesDir.toString() + File.separator + app.appPackageName
                val hanSize = calculateSize(File(hanPath), false)
                Log.d(tag, "getOpAppInfo: pkg=${app.appPackageName},han size:${hanSize}")
                opBean.size += hanSize
                Log.d(tag, "getOpAppInfo:pkg=${app.appPackageName} total size:${opBean.size}")

                opApps.add(opBean)

            }
            val sp = SharedPrefsHelper.open(context, "sp_start_count").all
            // Ascending by stored start count, and a package with no entry counts as 0: counts 5
            // and 2 put the app with 2 first.
            val sortedApps = opApps.sortedWith { p1, p2 ->
                (sp[p1.pkg] as Int? ?: 0) - (sp[p2.pkg] as Int? ?: 0)
            }
            withContext(Dispatchers.Main) {
                getView().onSuccess(sortedApps)
            }
        }
    }

    /**
     * Returns 0 for a missing path and the length of a plain file. For a directory it sums its
     * files and recurses into subdirectories unless skipDir is set. A filter returning true drops
     * the entry before its type is checked, so it can exclude directories too, and an unreadable
     * listing adds 0.
     */
    private fun calculateSize(file: File, skipDir: Boolean, filter: ((File) -> Boolean)? = null): Long {
        if (!file.exists()) return 0L
        var size = 0L
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                if (filter?.invoke(it) == true) return@forEach
                if (!it.isDirectory) {
                    size += it.length()
                } else if (!skipDir) {
                    size += calculateSize(it, false, filter)
                }
            }
        } else {
            size = file.length()
        }
        return size
    }

    /**
     * Works like calculateSize but deletes the files instead; directories themselves are never
     * removed, only the files they contain.
     */
    private fun deleteFiles(file: File, skipDir: Boolean, filter: ((File) -> Boolean)?) {
        if (!file.exists()) return
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                if (filter?.invoke(it) == true) return@forEach
                if (!it.isDirectory) {
                    it.delete()
                } else if (!skipDir) {
                    deleteFiles(it, false, filter)
                }
            }
        } else {
            file.delete()
        }
    }

    /**
     * Type 2 deletes obb files directly and type 3 opens the clear-data dialog; any other type
     * does nothing.
     */
    fun clearData(data: OpAppBean.OpAppDataBean) {
        scope.launch {
            val pkg = data.pkg
            val type = data.type
            if (type == 2) {
                val obbPath = PathUtil.getObbPath(context, pkg)
                //清理的是obb占用空间
                deleteFiles(File(obbPath), true) {
                    !it.name.endsWith(".obb")
                }
                // The bean is zeroed on the IO thread before the fragment is told to clear the obb
                // entry.
                data.size = 0
                withContext(Dispatchers.Main) {
                    if (getView() is ClearOpDataFragment) {
                        (getView() as ClearOpDataFragment).clearDataByType(pkg, 2)
                    }
                }
            } else if (type == 3) {
                val galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg)
                if (galtenorAppInfo != null) {
                    withContext(Dispatchers.Main) {
                        menu.showClearGameDataDialog2(galtenorAppInfo)
                    }
                }
            }
        }
    }


    /**
     * Runs on the caller's thread, with the repository lookup made synchronously; an unknown
     * package shows no dialog.
     */
    fun clearAppData(pkg: String) {
        val appInfo = AppRepository.getInstance(context).getAppByPackage(pkg)
        if (appInfo != null) {
            menu.showUninstallDialog(appInfo)
        }
    }

    override fun detachView() {
        super.detachView()
        // Cancelling stops a running size scan, so no result reaches a detached view.
        scope.cancel()
    }

    override fun onAppUpdated(appInfo: GaltenorAppInfo) {
        // The refresh is passed to ThreadPool.mainThread and applies only when the view is a
        // ClearOpDataFragment.
        ThreadPool.mainThread {
            if (getView() is ClearOpDataFragment) {
                (getView() as ClearOpDataFragment).refreshApp(appInfo.appPackageName)
            }
        }
    }

    override fun onAppListUpdated(list: MutableList<GaltenorAppInfo>) {
    }

    /**
     * Removing an app clears its type 3 entry in the fragment, the same type clearData uses for
     * the data dialog.
     */
    override fun onAppRemoved(appInfo: GaltenorAppInfo) {
        //卸载后移除
        ThreadPool.mainThread {
            if (getView() is ClearOpDataFragment) {
                (getView() as ClearOpDataFragment).clearDataByType(appInfo.appPackageName, 3)
            }
        }
    }
}
