/*
 * Walks external storage on a background thread looking for .apk files, .xapk files and folders of
 * split apks, and feeds the results to AddGamePackageFragment sorted newest first.
 * scanExternalStorage visits one top-level directory at a time; scanApkFiles and scanXapkFolders
 * drain the shared pendingPaths queue for each one. Xapk and folder entries are shown as each
 * directory finishes. Parsed apks are collected by package name and sent through mergeApks, which
 * keeps only the names the compliance endpoint returns and republishes the whole list. Sorting
 * runs on ThreadPool.serial and UI calls on the main thread, while the scanning, walking and
 * cancelled flags coordinate these threads.
 */
package com.galtenor.kxqp.gs.ui.add.appackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.mibelor.ggspace.main.R
import com.mibelor.xapk.XapkInstallerActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NetUtils
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.VipUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The fragment's context is read once, when the presenter is built, so a presenter created before
 * the fragment has a context keeps null and startScan never runs.
 */
class AddGamePackagePresenter(
    val addGamePackageFragment: AddGamePackageFragment
) {
    /**
     * Set when a scan starts and cleared when a full list is published or the walk is cancelled;
     * startScan starts nothing while it is true.
     */
    @Volatile
    var scanning = false

    /**
     * Set by cancel and cleared when each walk begins; the walk loops, the compliance filter and
     * sortAndPublish check it, so a cancelled scan stops walking and its final list is not shown.
     */
    @Volatile
    var cancelled = false

    /** True while the directories of the current scan are still being walked. */
    @Volatile
    private var walking = false

    /**
     * Time in SystemClock.elapsedRealtime of the last publish made after the walk ended; 0 until
     * then. It drives the 60-second throttle in startScan.
     */
    var lastScanTime: Long = 0

    /**
     * Work queue of paths still to visit; each helper polls from the head and pushes child paths
     * on the tail, which makes the traversal breadth-first.
     */
    private val pendingPaths: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue()
    private val context = addGamePackageFragment.context

    /**
     * Starts only when no scan is running and either force is set or more than 60,000 ms have
     * passed since lastScanTime; e.g. a call 30 s after a finished scan is ignored unless force is
     * true.
     */
    fun startScan(force: Boolean = false) {
        if (context == null) {
            Log.e("AddGamePackagePresenter", "mContext = null")
            return
        }
        if (!scanning && (force || Math.abs(SystemClock.elapsedRealtime() - lastScanTime) > 60_000)) {
            // The flags are set on the calling thread before the work is queued, so a second call
            // made before the worker starts is rejected.
            addGamePackageFragment.showPackages(ArrayList())
            addGamePackageFragment.showLoading()
            scanning = true
            walking = true
            ThreadPool.io { scanExternalStorage() }
        }
    }

    /**
     * Only raises the flag; running loops see it at their next check, and a walk stopped this way
     * resets scanning so a later startScan can run.
     */
    fun cancel() {
        cancelled = true
    }

    /**
     * Returns false with a toast when the file is gone; otherwise opens XapkInstallerActivity on
     * the file and returns true.
     */
    fun launchInstaller(activity: Activity, packageBean: AppPackageBean): Boolean {
        val install = File(packageBean.filePath)
        if (!install.exists()) {
            ToastUtil.showToast(activity.applicationContext, activity.getString(com.mibelor.ggspace.main.R.string.file_not_found))
            return false
        }

        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileProvider",
                install
            )
        } else {
            uri = Uri.fromFile(install)
        }

        // Type 1 is an xapk and type 2 an apk; split-apk folders (type 3) and anything else get an
        // empty MIME type.
        val type = when (packageBean.type) {
            1 -> "application/xapk-package-archive"
            2 -> "application/vnd.android.package-archive"
            else -> ""
        }
        val installIntent = Intent(activity, XapkInstallerActivity::class.java)
        installIntent.setDataAndType(uri, type)
        // Lets the installer activity open the content URI it receives.
        installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        installIntent.putExtra("ext_bi_from", "导入页_安装包")
        installIntent.putExtra("ext_source_from", activity.packageName ?: "")
        activity.startActivity(installIntent)
        return true
    }

    /**
     * Runs on the io pool. Download, com.example.gamebox and Android are scanned first, then every
     * other non-hidden top-level entry. Apks found in each directory pile up in pendingApkMap and
     * are filtered in batches after com.example.gamebox, after Android and once at the end.
     */
    private fun scanExternalStorage() {
        scanning = true
        cancelled = false

        // listFiles returns null when the root can't be read; only the three fixed names are then
        // scanned.
        val fileItems = Environment.getExternalStorageDirectory().listFiles()
        val scanDirs = ArrayList<String>()
        scanDirs.add("Download")
        scanDirs.add("com.example.gamebox")
        scanDirs.add("Android")

        fileItems?.forEach { file ->
            if (!file.isHidden && file.name != "Download" && file.name != "com.example.gamebox" && file.name != "Android") {
                scanDirs.add(file.name)
            }
        }

        val allResults = ArrayList<AppPackageBean>()
        // Keyed by package name, so a later apk with the same package replaces an earlier one: if
        // two files both carry package p, only the last found reaches the filter.
        val pendingApkMap = LinkedHashMap<String, AppPackageBean>()

        for (dirName in scanDirs) {
            // Checked between directories; scanning is reset so a new scan can start.
            if (cancelled) {
                scanning = false
                return
            }

            val dirResults = ArrayList<AppPackageBean>()

            // Only the children of the xapk subfolder are queued, and scanXapkFolders walks them
            // so split-apk folders are recognised as single entries.
            if ("com.example.gamebox" == dirName) {
                val gtPath = Environment.getExternalStorageDirectory().absolutePath +
                        File.separator + dirName + File.separator + "xapk"
                val xapkFolders = File(gtPath).listFiles()
                xapkFolders?.forEach { pendingPaths.add(it.absolutePath) }

                // The non-null assertions hold because startScan returns early on a null context,
                // and context never changes.
                pendingApkMap.putAll(scanXapkFolders(context!!, dirResults))
                // mergeApks clears the map after copying it, so each apk is sent to the compliance
                // check only once.
                mergeApks(context!!, pendingApkMap, allResults)
            } else {
                val dirPath = Environment.getExternalStorageDirectory().absolutePath +
                        File.separator + dirName
                // The directory itself is queued as the root; scanApkFiles then walks its whole
                // subtree.
                pendingPaths.add(dirPath)

                pendingApkMap.putAll(scanApkFiles(context!!, dirResults))

                if ("Android" == dirName) {
                    mergeApks(context!!, pendingApkMap, allResults)
                }
            }

            // dirResults holds only xapk and split-folder entries, which are shown without the
            // compliance check.
            if (dirResults.isNotEmpty()) {
                sortAndCollect(dirResults, allResults)
            }
        }

        // Filters the apks found after the Android directory. Clearing walking before this publish
        // lets its sort callback reset scanning and record lastScanTime; publishes queued earlier
        // leave scanning set.
        mergeApks(context!!, pendingApkMap, allResults)
        walking = false
        sortAndPublish(allResults)
    }

    /**
     * Drains pendingPaths until it is empty or the scan is cancelled. Hidden entries and
     * everything under them are skipped. Directories have their children queued. Apks whose
     * archive parses and gives a package name go into the returned map; xapks go into arrayList;
     * other files are ignored.
     */
    private fun scanApkFiles(
        context: Context, arrayList: MutableList<AppPackageBean>
    ): MutableMap<String, AppPackageBean> {
        val resultMap: MutableMap<String, AppPackageBean> = LinkedHashMap()

        while (pendingPaths.isNotEmpty() && !cancelled) {
            // The queue can empty between the check and the poll; continue goes back to the loop
            // condition.
            val path = pendingPaths.poll() ?: continue
            val currentFile = File(path)

            if (!currentFile.exists() || currentFile.isHidden) continue

            if (currentFile.isFile) {
                val packageBean = AppPackageBean(currentFile.absolutePath)
                packageBean.size = currentFile.length()
                packageBean.lastModified = currentFile.lastModified()
                packageBean.name = currentFile.name

                when (currentFile.extension) {
                    "apk" -> {
                        packageBean.type = 2
                        val packageManager = context.packageManager
                        // Returns null for a file that is not a valid apk, so such a file is
                        // dropped.
                        val packageInfo = packageManager.getPackageArchiveInfo(currentFile.absolutePath, PackageManager.GET_ACTIVITIES)
                        packageInfo?.let { info ->
                            val pkgName: String = info.packageName
                            packageBean.packageName = pkgName
                            info.applicationInfo?.apply {
                                // Pointing both source paths at the archive lets loadIcon read
                                // resources from an apk that is not installed.
                                sourceDir = currentFile.absolutePath
                                publicSourceDir = currentFile.absolutePath
                                packageBean.icon = loadIcon(packageManager)
                            }
                            if (!StringUtils.isEmpty(pkgName)) {
                                resultMap[pkgName] = packageBean
                            }
                        }
                    }
                    "xapk" -> {
                        packageBean.type = 1
                        packageBean.icon = ContextCompat.getDrawable(context, R.drawable.icon_apk)
                        arrayList.add(packageBean)
                    }
                }
            } else {
                currentFile.listFiles()?.forEach { child -> pendingPaths.add(child.absolutePath) }
            }
        }

        return resultMap
    }

    /**
     * Works like scanApkFiles but keeps hidden entries and stops at a null path. For a directory
     * it counts apks and manifest.json among the direct children. With one apk, only that apk is
     * queued. With several apks and a manifest, the folder becomes one type-3 entry. Other folders
     * are not descended, so their subfolders are never visited.
     */
    private fun scanXapkFolders(
        context: Context, arrayList: MutableList<AppPackageBean>
    ): MutableMap<String, AppPackageBean> {
        val resultMap: MutableMap<String, AppPackageBean> = LinkedHashMap()

        while (pendingPaths.isNotEmpty() && !cancelled) {
            val targetPath = pendingPaths.poll()
            if (StringUtils.isEmpty(targetPath)) break

            val currentFile = File(targetPath!!)
            if (!currentFile.exists()) continue

            if (currentFile.isFile) {
                val packageBean = AppPackageBean(currentFile.absolutePath)
                packageBean.size = currentFile.length()
                packageBean.lastModified = currentFile.lastModified()

                when (currentFile.extension) {
                    "apk" -> {
                        packageBean.name = currentFile.name
                        packageBean.type = 2
                        val packageManager = context.packageManager
                        val packageInfo = packageManager.getPackageArchiveInfo(currentFile.absolutePath, PackageManager.GET_ACTIVITIES)
                        packageInfo?.let { info ->
                            val pkgName: String = info.packageName
                            packageBean.packageName = pkgName
                            info.applicationInfo?.apply {
                                sourceDir = currentFile.absolutePath
                                publicSourceDir = currentFile.absolutePath
                                packageBean.icon = loadIcon(packageManager)
                            }
                            if (!StringUtils.isEmpty(pkgName)) {
                                resultMap[pkgName] = packageBean
                            }
                        }
                    }
                    "xapk" -> {
                        packageBean.name = currentFile.name
                        packageBean.type = 1
                        packageBean.icon = ContextCompat.getDrawable(context, R.drawable.icon_apk)
                        arrayList.add(packageBean)
                    }
                }
            } else {
                val children = currentFile.listFiles()
                children?.let { fileArray ->
                    var apkCount = 0
                    var manifestCount = 0
                    val apkPathList = ArrayList<String>()

                    for (entry in fileArray) {
                        // A cancel here leaves the counts partial; the outer loop then exits on
                        // its next check.
                        if (cancelled) break
                        if ("apk" == entry.extension) {
                            apkCount++
                            apkPathList.add(entry.absolutePath)
                        } else if ("manifest.json" == entry.name) {
                            manifestCount++
                        }
                    }

                    // The single apk is queued and parsed on a later pass as an ordinary apk into
                    // resultMap.
                    if (apkCount == 1) {
                        apkPathList.forEach { pendingPaths.add(it) }
                    } else if (apkCount > 1 && manifestCount > 0) {
                        // A folder holding split apks and a manifest is shown as one package
                        val packageBean = AppPackageBean(currentFile.absolutePath).apply {
                            // E.g. base.apk, config.apk and manifest.json give count 2; size stays
                            // 0 for such an entry.
                            this.count = apkCount
                            lastModified = currentFile.lastModified()
                            name = currentFile.name
                            type = 3
                        }

                        // An icon.png inside the folder is used when present; otherwise the folder
                        // drawable is used.
                        val iconPath = currentFile.absolutePath + File.separator + "icon.png"
                        val iconFile = File(iconPath)
                        packageBean.icon = if (iconFile.exists()) {
                            Drawable.createFromPath(iconFile.absolutePath)
                        } else {
                            ContextCompat.getDrawable(context, R.drawable.icon_folder)
                        }
                        arrayList.add(packageBean)
                    }
                }
            }
        }

        return resultMap
    }

    /**
     * Sorts the full list on the serial pool, then posts it to the fragment unless the scan was
     * cancelled. scanning is reset only when the walk has finished.
     */
    private fun sortAndPublish(arrayList: MutableList<AppPackageBean>) {
        sortAsync(arrayList) { sortedList ->
            ThreadPool.mainThread {
                if (!cancelled) {
                    addGamePackageFragment.showPackages(sortedList)
                } else {
                    Log.d("AddGamePackagePresenter", "finishScanAll:  detached= true")
                }
            }
            if (!walking) {
                scanning = false
                lastScanTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Sorts one directory's batch in place, appends it to the full list in the serial callback,
     * and posts just that batch with the append flag.
     */
    private fun sortAndCollect(arrayList: MutableList<AppPackageBean>, fullList: MutableList<AppPackageBean>) {
        sortAsync(arrayList) { sortedList ->
            fullList.addAll(sortedList)
            ThreadPool.mainThread {
                addGamePackageFragment.showPackages(sortedList, true)
            }
        }
    }

    /**
     * Sorts the given list in place and passes that same list to callBack.
     */
    private fun sortAsync(arrayList: MutableList<AppPackageBean>, callBack: (MutableList<AppPackageBean>) -> Unit) {
        ThreadPool.serial {
            sortByLastModifiedDesc(arrayList, callBack)
        }
    }

    /**
     * The copy lets the caller clear its map at once while filtering goes on in the background;
     * the apks that pass are appended to arrayList on the serial pool, and the whole list is
     * republished.
     */
    private fun mergeApks(context: Context, apkMap: MutableMap<String, AppPackageBean>, arrayList: MutableList<AppPackageBean>) {
        val concurrentMap: MutableMap<String, AppPackageBean> = LinkedHashMap()
        concurrentMap.putAll(apkMap)

        filterAsync(context, concurrentMap) { filtered ->
            ThreadPool.serial {
                arrayList.addAll(filtered)
                sortAndPublish(arrayList)
            }
        }
        apkMap.clear()
    }

    private fun filterAsync(context: Context, apkMap: MutableMap<String, AppPackageBean>, callBack: (MutableList<AppPackageBean>) -> Unit) {
        ThreadPool.computation {
            filterByCompliance(context, apkMap, callBack)
        }
    }

    /**
     * Posts the package names to the compliance endpoint and keeps a bean only when its name comes
     * back in data with code 0. E.g. keys {a, b} and data [{pkg:b},{pkg:c}] give [bean b]. An
     * empty, undecryptable or failed response gives an empty list, so none of those apks are
     * shown. When cancelled it returns without calling callBack, so no publish follows.
     */
    private fun filterByCompliance(context: Context, apkMap: MutableMap<String, AppPackageBean>, callBack: (MutableList<AppPackageBean>) -> Unit) {
        if (cancelled) return

        val requestJson = VipUtil.getApiInfo(context)
        val filteredList = ArrayList<AppPackageBean>()

        try {
            val pkgArray = JSONArray()
            for (pkgName in apkMap.keys) {
                pkgArray.put(pkgName)
            }
            requestJson.put("pkgs", pkgArray)
            requestJson.put("isnew", 1)
            requestJson.put("source", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val rawResponse = NetUtils.postData("https://api.vendor.example//check/compliancelist", requestJson.toString())
        if (!StringUtils.isEmpty(rawResponse)) {
            val decrypted = VipUtil.decryptInfo(rawResponse)
            if (decrypted != null) {
                try {
                    val responseObj = JSONObject(decrypted)
                    if (responseObj.optInt("code") == 0) {
                        val dataArray = responseObj.optJSONArray("data")
                        if (dataArray != null && dataArray.length() > 0) {
                            for (i in 0 until dataArray.length()) {
                                val item = dataArray.optJSONObject(i)
                                if (item != null) {
                                    val pkg = item.optString("pkg")
                                    if (apkMap[pkg] != null) {
                                        filteredList.add(apkMap[pkg]!!)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                LogUtil2.d("AddGamePackagePresenter", "filter de json fail ")
            }
        }
        callBack(filteredList)
    }

    companion object {
        /**
         * Orders newest lastModified first (e.g. 200 before 100) and puts nulls first. Equal times
         * keep their order because the sort is stable.
         */
        private fun sortByLastModifiedDesc(arrayList: MutableList<AppPackageBean>, callBack: (MutableList<AppPackageBean>) -> Unit) {
            Collections.sort(arrayList, object : Comparator<AppPackageBean?> {
                override fun compare(a: AppPackageBean?, b: AppPackageBean?): Int {
                    if (a == null && b == null) return 0
                    if (a == null) return -1
                    if (b == null) return 1
                    if (a.lastModified > b.lastModified) return -1
                    if (b.lastModified > a.lastModified) return 1
                    return 0
                }
            })
            callBack(arrayList)
        }
    }
}
