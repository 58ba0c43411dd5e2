/*
 * Coordinates moving a game's resource files into this app's storage and drives the dialogs around
 * it. groupResources first splits the resources that still need moving into ResourceGroups, and a
 * subclass picks currentGroup. showMoveNoticeDialog asks the user, then checkFileCount chooses a
 * path based on storage access: startMove opens the progress dialog, and FileCountCallback calls
 * the subclass's countFiles and copyFiles on an IO thread. The UI and the copy thread share the
 * volatile canceled flag and startTime, and one InsideGameDialog instance is reused for every
 * dialog. Each exit path ends in ObserverWrapper.postResult, which passes the request on to the
 * RxJava observer.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import bridge.AssistantFileBridge
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.api.response.GameAttrsResponse
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.InsideGameDialog
import interceptor.LaunchInterceptor
import io.reactivex.Observer
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Stack
import java.util.regex.Pattern
import com.android.app.util.log.AppLogger
import storage.DataAccessChecker
import tracker.Analytics
import widget.LoadingDialog

abstract class MoveResourceBaseFunc : ThreadDispatchFunction() {
    /**
     * Must be set before showMoveNoticeDialog, checkFileCount or startMove; if it is null, each of
     * them posts the request without moving anything.
     */
    var currentGroup: ResourceGroup? = null
    var groupStack: Stack<ResourceGroup>? = null

    @Volatile
    var canceled = false
        private set
    /**
     * The notice, progress and result dialogs are all built onto this single instance through
     * InsideGameDialog.Builder(dialog).
     */
    val dialog: InsideGameDialog = InsideGameDialog()
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set by FileCountCallback once counting is done; until then the reports carry the previous
     * value.
     */
    var sizeMb: Int = 0

    /**
     * Zero means no timing is active; every reporter checks for a value above zero and then resets
     * it, so a move is reported as ended only once.
     */
    @Volatile
    var startTime: Long = 0

    companion object

    fun endsWithSlash(path: String): Boolean {
        return path.endsWith("/")
    }

    // Moves the resource with the "mv" command; returns 1 once the command has run
    fun moveResource(resource: GameAttrsResponse.Resource): Int {
        val dest = File(resource.dest)
        val src = File(resource.src)
        if (src.exists()) {
            var ret = 0
            var process: Process? = null
            try {
                val command = "mv ${src.absolutePath} ${dest.absolutePath}"
                // mv does not create missing parent directories, so they are made first.
                if (!dest.parentFile.exists()) {
                    dest.parentFile.mkdirs()
                }
                getTag()
                "mv command:${command}"
                // Passing an argument array instead of a command string runs mv without a shell,
                // so a path with spaces stays a single argument.
                process = Runtime.getRuntime().exec(arrayOf("mv", src.absolutePath, dest.absolutePath))
                // Blocks the calling thread until mv exits.
                process.waitFor()
                if (process.exitValue() == 0) {
                    getTag()
                }
                ret = 1
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(getTag(), "move  resource failed:command(mv ${src.absolutePath} " + "${dest.absolutePath})")
            } finally {
                // Runs on success and on failure, so the child process is always released.
                process?.destroy()
            }
            return ret
        }
        // A missing source counts as not moved.
        return 0
    }

    /**
     * The loading dialog stays up until showToast hides it, when the copy thread reports the
     * cancel.
     */
    fun showLoading(activity: FragmentActivity) {
        loadingDialog = LoadingDialog(activity)
        loadingDialog?.showLoading(activity.getString(R.string.canceling), true)
    }

    fun showCopyFailed(mContext: Context) {
        showToast(mContext.applicationContext, mContext.getString(R.string.copy_failed))
    }

    /**
     * Shows the toast and hides any loading dialog on the main thread, which closes the cancelling
     * spinner from showLoading.
     */
    fun showToast(mContext: Context, message: String) {
        ToastUtil.showToast(mContext, message)
        ThreadPool.mainThread {
            loadingDialog?.hideLoading()
        }
    }

    /**
     * Clears canceled before each run, because the notice dialog's dismiss listener sets it to
     * true.
     */
    fun startMove(
        activity: FragmentActivity,
        observer: ObserverWrapper,
        request: LaunchInterceptor.ApexResult
    ) {
        if (currentGroup == null) {
            showResultDialog(activity, request.appInfo(), false)
            observer.postResult(request)
            return
        }
        canceled = false
        // FileCountCallback cancels the notification with this same id on every exit path.
        val notifyId = "MoveResourceFunction." + request.appInfo().appPackageName
        showMovingProgressDialog(activity, request.appInfo(), FileCountCallback(activity, request, this, notifyId, observer))
    }

    /**
     * Shows the finished or unfinished text in the shared dialog and registers a one-shot
     * lifecycle observer. On the first ON_PAUSE that observer dismisses the dialog, removes itself
     * and reports a background event if startTime is still active. Each call adds a new observer.
     */
    fun showResultDialog(
        activity: FragmentActivity,
        info: GaltenorAppInfo?,
        finished: Boolean
    ) {
        activity.lifecycle.addObserver(object: LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        try {
                            // dismissAllowingStateLoss avoids the failure that a plain dismiss can
                            // hit after state has been saved; any other exception is only printed.
                            dialog.dismissAllowingStateLoss()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        source.lifecycle.removeObserver(this)

                        var gamePackageName = info?.appPackageName
                        var datafinderId = info?.datafinder_game_id

                        if (startTime > 0) {
                            Analytics.getInstance().reportResourceMove("游戏加速页", "资源迁移", "切到后台或息屏", "否",
                                    ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt(), "是", "否",
                                    sizeMb, gamePackageName, datafinderId)

                            startTime = 0
                        }
                    }
                    else -> {

                    }
                }
            }
        })
        val content = if (!finished) activity.getString(R.string.paying_waiting)
        else activity.getString(R.string.move_res_finish)
        dialog.showMessage(content, true)
    }

    /**
     * Offers the move to the user. Declining or cancelling posts the request with moveChecked set,
     * and accepting passes that same request to checkFileCount. The dismiss listener sets
     * canceled, and startMove clears it again later.
     */
    fun showMoveNoticeDialog(
        activity: FragmentActivity,
        observer: ObserverWrapper,
        request: LaunchInterceptor.ApexResult
    ) {
        if (currentGroup == null) {
            observer.postResult(request)
            return
        }
        // The builder produces a copy with moveChecked set to true, and that copy is what gets
        // posted onward.
        val req = request.newBuilder().moveChecked(true).build()
        InsideGameDialog
            .Builder(dialog)
            .setTitle(activity.resources.getString(R.string.res_move_notice))
            .setMessage(activity.resources.getString(R.string.move_res_msg))
            .setNegativeText(activity.resources.getString(R.string.no))
            .setNegativeListener { dialog ->
                showResultDialog(activity, request.appInfo(), false)
                observer.postResult(req)

                var moveClick = BiEventClick()
                moveClick.button_name = "加速引导页资源迁移提示弹窗取消按钮"
                moveClick.button_function = "关闭弹窗"
                moveClick.current_page = "加速引导页"
                moveClick.dialog_name = "加速引导页资源迁移提示弹窗"
                moveClick.page_type = "弹窗页"
                if (req.appInfo() != null) {
                    moveClick.game_packagename = req.appInfo().appPackageName
                    moveClick.set__items("game", req.appInfo().appPackageName)
                }
                Analytics.getInstance().reportClick(moveClick)
            }.setDismissListener { dialog ->
                canceled = true
            }.setCancelListener { dialog ->
                canceled = true
                showResultDialog(activity, request.appInfo(), false)
                observer.postResult(req)
            }.setPositiveText(activity.resources.getString(R.string.yes_recommended)).setPositiveListener { dialog ->
                checkFileCount(activity, observer, req)

                var moveClick = BiEventClick()
                moveClick.button_name = "加速引导页资源迁移提示弹窗更新按钮"
                moveClick.button_function = "资源迁移"
                moveClick.current_page = "加速引导页"
                moveClick.dialog_name = "加速引导页资源迁移提示弹窗"
                moveClick.page_type = "弹窗页"
                if (req.appInfo() != null) {
                    moveClick.game_packagename = req.appInfo().appPackageName
                    moveClick.set__items("game", req.appInfo().appPackageName)
                }
                Analytics.getInstance().reportClick(moveClick)
            }.build(dialog).show(activity, "MoveResourceFunction")


        var biEventDialogShow = BiEventDialogShow()
        biEventDialogShow.current_page = "加速引导页"
        biEventDialogShow.dialog_type = "弹窗"
        biEventDialogShow.dialog_name = "加速引导页资源迁移提示弹窗"
        if (request.appInfo() != null) {
            biEventDialogShow.game_packagename = req.appInfo().appPackageName
            biEventDialogShow.set__items("game", req.appInfo().appPackageName)
        }
        Analytics.getInstance().reportDialogShow(biEventDialogShow)
    }

    /**
     * Shows a non-cancelable progress dialog whose only button, the positive one, is labelled
     * cancel. Pressing it shows the unfinished result, sets canceled for the copy thread and shows
     * a loading spinner. The callback gets the inflated bar and subtitle only after the dialog is
     * shown.
     */
    fun showMovingProgressDialog(
        activity: FragmentActivity,
        info: GaltenorAppInfo?,
        callback: (ProgressBar, TextView) -> Unit
    ) {
        val progressView = LayoutInflater.from(activity).inflate(R.layout.dialog_copy_resource_to_op_progress, null)
        InsideGameDialog.Builder(dialog)
            .setCancelable(false)
            .setTitle(activity.getString(R.string.moving_res_title))
            .setMessage("").setNegativeText("")
            .setPositiveText(activity.resources.getString(R.string.cancel))
            .setPositiveListener { dialog ->
                showResultDialog(activity, info, false)
                canceled = true
                showLoading(activity)
            }
            .setContentView(progressView).build(dialog).show(activity, "")
        val processProgress = progressView.findViewById<ProgressBar>(R.id.pb_progress)
        // Starts at zero because the same layout is inflated fresh for every move.
        processProgress.progress = 0
        val subTitle = progressView.findViewById<TextView>(R.id.tv_download_prompt)

        var biEventDialogShow = BiEventDialogShow()
        biEventDialogShow.current_page = "加速引导页"
        biEventDialogShow.dialog_type = "弹窗"
        biEventDialogShow.dialog_name = "加速引导页资源迁移中弹窗"
        if (info != null) {
            biEventDialogShow.game_packagename = info.appPackageName
            biEventDialogShow.set__items("game", info.appPackageName)
        }
        Analytics.getInstance().reportDialogShow(biEventDialogShow)

        // Runs on the calling thread; FileCountCallback immediately moves the work to the IO pool.
        callback.invoke(processProgress, subTitle)
    }

    /**
     * A hook run by ObserverWrapper just before the request is delivered to the observer; the base
     * version does nothing.
     */
    open fun prepare(
        context: Context,
        observer: Observer<in LaunchInterceptor.ApexResult>,
        apexResult: LaunchInterceptor.ApexResult
    ) {
    }

    /**
     * Chooses how to begin: direct access starts the move at once. When document access is needed
     * and the group has /Android/data resources, the move starts only if the subclass reports
     * permission; otherwise moveWithPermission takes over with an empty path list.
     */
    fun checkFileCount(
        activity: FragmentActivity,
        observer: ObserverWrapper,
        request: LaunchInterceptor.ApexResult
    ) {
        if (currentGroup == null) {
            AppLogger.i(getTag(), "MoveResourceFunction/checkFileCount() called with: thread = 【${Thread.currentThread()}】" +
                    ",group = null")
            showResultDialog(activity, request.appInfo(), false)
            observer.postResult(request)
            return
        }
        when {
            DataAccessChecker.canAccessDirectly() -> {
                startMove(activity, observer, request)
            }

            DataAccessChecker.needsDocumentAccess() -> {
                // Only dataResources need document access; groups with only fileResources go
                // straight to startMove.
                val count = currentGroup?.dataResources?.size ?: 0
                if (count > 0) {
                    val hasPermission = hasStoragePermission(activity, request.appInfo().appPackageName)
                    if (hasPermission) {
                        startMove(activity, observer, request)
                    } else {
                        moveWithPermission(activity, currentGroup!!, ArrayList(), observer, request)
                    }
                } else {
                    startMove(activity, observer, request)
                }
            }

            else -> {
                startMove(activity, observer, request)
            }
        }
    }

    // Recursively copies a document tree into destResource.dest, reporting progress in percent
    fun copyWithDocumentFile(
        activity: FragmentActivity,
        src: DocumentFile,
        destResource: GameAttrsResponse.Resource,
        fileCount: FileCount,
        callback: (Int) -> Unit
    ) {
        // The -1 count is the shared failure marker that FileCountCallback and the sibling loop
        // below check.
        if (canceled) {
            fileCount.count = -1
            return
        }
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            if (src.isDirectory) {
                val files = src.listFiles()
                files.forEach { file ->
                    if (canceled || fileCount.count == -1) {
                        fileCount.count = -1
                        // forEach is inline, so this return leaves copyWithDocumentFile itself and
                        // not just the lambda.
                        return
                    }
                    val resource = GameAttrsResponse.Resource()
                    resource.type = destResource.type
                    resource.srcUri = file.uri
                    // Relies on destResource.dest ending in "/" for directories: "/x/files/" plus
                    // "a.obb" gives "/x/files/a.obb".
                    resource.dest = "${destResource.dest}${file.name}"
                    val destFile = File(resource.dest)
                    // An entry name such as "../b" would resolve outside the destination, so that
                    // entry is dropped and its siblings still get copied.
                    if (!isWithin(File(destResource.dest), destFile)) {
                        AppLogger.e(getTag(), "MoveResourceFunction/copyWithDocumentFile() skip entry outside destination:${file.name}")
                        return@forEach
                    }
                    if (file.isDirectory) {
                        // The trailing slash lets the children of this directory build their paths
                        // by plain concatenation.
                        resource.dest = resource.dest + "/"
                        destFile.mkdirs()
                    } else {
                        destFile.parentFile.mkdirs()
                        destFile.createNewFile()
                    }
                    copyWithDocumentFile(activity, file, resource, fileCount, callback)
                }
            } else {
                inputStream = activity.contentResolver.openInputStream(src.uri)
                File(destResource.dest).parentFile?.mkdirs()
                outputStream = FileOutputStream(destResource.dest)
                val buffer = ByteArray(2048)
                var length: Int
                // Copies in 2048-byte chunks and checks canceled before each write.
                while (inputStream!!.read(buffer).also { length = it } != -1) {
                    if (canceled) {
                        fileCount.count = -1
                        // The partly written file is deleted so that no truncated copy is left
                        // behind.
                        File(destResource.dest).delete()
                        break
                    }
                    outputStream.write(buffer, 0, length)
                    fileCount.processSize = fileCount.processSize + length
                    // totalSize is the sum from countFiles. For example, 512 of 2048 bytes gives
                    // 25; the callback fires only when the whole percent rises, so it runs at most
                    // once per percent.
                    val ratio = (fileCount.processSize * 100f / fileCount.totalSize).toInt()
                    if (ratio > fileCount.processRatio) {
                        fileCount.processRatio = ratio
                        callback(fileCount.processRatio)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e(getTag(), "MoveResourceFunction/copyWithDocumentFile() called with: thread = 【${Thread.currentThread()}】" +
                    ",error when copy:${e.message}")
            e.printStackTrace()
            // Any I/O error marks the whole move as failed and shows the copy-failed toast.
            fileCount.count = -1
            showCopyFailed(activity)
        } finally {
            // Closing errors are only printed, so they cannot override the result already stored
            // in fileCount.
            try {
                inputStream?.close()
                outputStream?.flush()
                outputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The separator suffix stops "/a/bc" from matching
     * base "/a/b", and the base itself is never counted as within.
     */
    private fun isWithin(base: File, child: File): Boolean {
        val basePath = base.canonicalPath
        val childPath = child.canonicalPath
        return childPath.startsWith(basePath + File.separator)
    }

    /**
     * Splits a path under /Android/data into the package name and the package-relative path. For
     * example, "/sdcard/Android/data/com.foo/files/x/" gives ["com.foo", "com.foo/files/x"], with
     * the trailing slash removed. A path that does not match gives an empty array.
     */
    fun splitPath(absolutePath: String): Array<String> {
        val pattern = "/Android/data/([^/]+)/(.+)"
        val regex = Pattern.compile(pattern)
        val matcher = regex.matcher(absolutePath)
        if (matcher.find() && matcher.groupCount() >= 2) {
            val packagePath = matcher.group(2).let {
                if (it.endsWith("/")) {
                    matcher.group(2).dropLast(1)
                } else "${matcher.group(2)}"
            }
            return arrayOf("${matcher.group(1)}", "${matcher.group(1)}/$packagePath")
        }
        return emptyArray()
    }

    abstract fun hasStoragePermission(mContext: Context, packageName: String): Boolean
    abstract fun moveWithPermission(
        context: FragmentActivity,
        group: ResourceGroup,
        paths: List<String>,
        observer: ObserverWrapper,
        request: LaunchInterceptor.ApexResult
    ): Boolean

    /**
     * Must fill fileCount.count and fileCount.totalSize; FileCountCallback treats a count of zero
     * or less as nothing to move and compares totalSize to free space.
     */
    abstract fun countFiles(
        activity: FragmentActivity,
        group: ResourceGroup,
        fileCount: FileCount,
        processProgress: ProgressBar,
        subTitle: TextView
    )

    /**
     * Expected to advance processSize and processRatio and to leave count at -1 on a cancel or
     * error, as copyWithDocumentFile does.
     */
    abstract fun copyFiles(
        activity: FragmentActivity,
        group: ResourceGroup,
        fileCount: FileCount,
        processProgress: ProgressBar,
        subTitle: TextView
    )

    // Groups the resources that still have to be moved; sources under /Android/data go to dataResources
    fun groupResources(context: Context, resources: List<GameAttrsResponse.Resource>, isAssistant: Boolean): Stack<ResourceGroup> {
        val groupNames: Stack<ResourceGroup> = Stack()
        val groupMap: MutableMap<String, ResourceGroup> = HashMap()
        for (resource in resources) {
            var group = groupMap[resource.group]
            // Destinations written for the "com.mibelor.gspace" package are rewritten to the
            // running package whenever the two differ.
            if (resource.dest.contains("com.mibelor.gspace") && "com.mibelor.gspace" != context.packageName) {
                resource.dest = Regex("com.mibelor.gspace").replace(resource.dest, context.packageName)
            }
            // A directory destination with a file source gets the file's name appended: dest
            // "/d/obb/" with src "/s/main.obb" becomes "/d/obb/main.obb".
            if (endsWithSlash(resource.dest) && !endsWithSlash(resource.src)) {
                resource.dest = resource.dest + File(resource.src).name
            }
            // In assistant mode the destination is moved to the assistant package and its
            // existence is checked through the bridge; a null answer skips the resource just as an
            // existing file does.
            if (isAssistant) {
                resource.dest = resource.dest.replace(context.packageName, com.galtenor.kxqp.gs.ui.home.AssistantHelper.getInstance(context).assistantPackageName)
                val resultStr = AssistantFileBridge.queryFile(context, resource.dest)
                if (resultStr == null || resultStr.optBoolean("exists", false)) {
                    continue
                }
            } else {
                val file = File(resource.dest)
                if (file.exists()) {
                    continue
                }
            }
            // Groups are created on first sight and pushed in input order, so the last new group
            // ends up on top of the stack.
            if (group == null) {
                group = ResourceGroup(resource.group)
                groupMap[resource.group] = group
                groupNames.add(group)
            }
            // Sources under /Android/data go to dataResources, which decides whether
            // checkFileCount asks for document access.
            if (resource.src.contains("/Android/data")) {
                group.dataResources.add(resource)
            } else {
                group.fileResources.add(resource)
            }
        }
        return groupNames
    }

    class ResourceGroup(var name: String) {
        val fileResources: MutableList<GameAttrsResponse.Resource> = ArrayList()
        val dataResources: MutableList<GameAttrsResponse.Resource> = ArrayList()
        override fun toString(): String {
            return name
        }
    }

    /**
     * Holds one move's progress, shared between counting, copying and FileCountCallback; a count
     * of -1 marks a cancel or error.
     */
    class FileCount {
        var count = 0

        var totalSize = 0L

        var processSize = 0L

        /**
         * A whole percent from 0 upward; it only ever increases while copying.
         */
        var processRatio = 0

        override fun toString(): String {
            return "FileCount{" +
                    "fileCount=" + count +
                    ", totalSize=" + totalSize +
                    ", processSize=" + processSize +
                    ",processRito=" + processRatio +
                    '}'
        }

        fun reset() {
            count = 0
            totalSize = 0
            processSize = 0
            processRatio = 0
        }
    }

    class PermissionResult(val intent: Intent?)

    /**
     * Defers delivery of the request to the next ON_RESUME on the main thread. If the activity is
     * already resumed, the newly added observer gets ON_RESUME at once from lifecycle catch-up.
     * onNext sits in finally, so the observer gets the request even when prepare throws.
     */
    class ObserverWrapper(val activity: FragmentActivity, val func: MoveResourceBaseFunc, val observer: Observer<in LaunchInterceptor.ApexResult>) {
        fun postResult(request: LaunchInterceptor.ApexResult) {
            ThreadPool.mainThread {
                activity.lifecycle.addObserver(object: LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> {
                                try {
                                    source.lifecycle.removeObserver(this)
                                    func.prepare(activity, observer, request)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                } finally {
                                    observer.onNext(request)
                                }
                            }

                            else -> {}
                        }
                    }
                })
            }
        }
    }
}
