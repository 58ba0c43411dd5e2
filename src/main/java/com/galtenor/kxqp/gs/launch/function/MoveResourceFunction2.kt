/*
 * Decides whether to offer moving a game's resource files before launch, and then runs the
 * permission, counting and copying steps. `onApply` filters the request and sends it on unchanged
 * when nothing applies. Otherwise it decodes the resource list into a stack of groups,
 * `groupStack`, and pops groups until one has all of its sources present; that group becomes
 * `currentGroup`. On Android 13 and later, `moveNextGroup` and `tryMoveGroup` call each other
 * through `DataPermissionDialog` callbacks, asking for per-package data access before a group is
 * chosen. `countFiles` and `copyFiles` then work only on `currentGroup`, adding into one shared
 * `FileCount` and reporting progress on the UI thread.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mibelor.util.SafHelper
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.api.response.GameAttrsResponse
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.content.NativeAppRepository
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction.CopyRequestEmitter
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction.FileCount
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction.PermissionResult
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction.ResourceGroup
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.ui.InsideGameDialog
import com.galtenor.kxqp.util.master.GamePluginUtils
import com.galtenor.user.account.binding.AppNameUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File

class MoveResourceFunction2 : MoveResourceFunction() {

    /**
     * Built once for each instance from the inherited dialog, so its show counter and result
     * subscription carry across every group and permission prompt of this function.
     */
    private val dialogHelper = DataPermissionDialog(dialog)

    /**
     * Each early return hands the request to `observer` untouched, so the launch goes on without a
     * move. The checks run in order: the game is not installed locally, the game is running, the
     * user cancelled auto set, the game is installed externally, the resource list is empty, and
     * the resource list fails to parse.
     */
    override fun onApply(observer: Observer<in Request2>, request: Request2) {
        LogUtil2.i(
            tag,
            "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, request = 【$request】"
        )
        val activity = request.activity as FragmentActivity
        val app = request.appInfo
        val info = NativeAppRepository.getInstance(activity).getNativeAppInfo(app.appPackageName)
        // A missing repository entry and an entry flagged `isNull` are both treated as not
        // installed.
        if (info == null || info.isNull) {
            observer.onNext(request)
            LogUtil2.i(
                tag,
                "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, not install at local,pkg=${app.appPackageName}"
            )
            return
        }
        if (PlatSdk.getInstance().isProcessRunning(app.appPackageName)) {
            observer.onNext(request)
            LogUtil2.i(
                tag,
                "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, game is running = 【true】"
            )
            return
        }

        val sp = SharedPrefsHelper.open(activity, "sp_total_info")
        // 取消过自动设置就不再弹窗
        val hasCancel = sp.getBoolean("sp_key_pkg_language_cancel_auto_set_" + app.appPackageName, false)
        if (hasCancel) {
            LogUtil2.i(
                tag,
                "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, autoSetCanceled = 【true】"
            )
            observer.onNext(request)
            return
        }

        val isExternal = GamePluginUtils.isInstallPositionExternal(activity, request.appInfo.appPackageName, 0)
        if (isExternal) {
            LogUtil2.i(
                tag,
                "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, isInAssistance = 【true】"
            )
            observer.onNext(request)
            return
        }

        val appExtra = request.appExtra
        if (appExtra == null || StringUtils.isEmpty(appExtra.resources)) {
            LogUtil2.i(
                tag,
                "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, resource is empty = 【true】"
            )
            observer.onNext(request)
            return
        }

        // An anonymous `TypeToken` subclass keeps the generic element type, so Gson builds
        // `Resource` objects rather than untyped maps.
        val type = object : TypeToken<List<GameAttrsResponse.Resource>>() {}.type
        val resource = Gson().fromJson<List<GameAttrsResponse.Resource>>(appExtra.resources, type)
        if (resource == null || resource.isEmpty()) {
            LogUtil2.e(
                tag,
                "MoveResourceFunction/apply() called with: thread = 【${Thread.currentThread()}】, fail to load resource"
            )
            observer.onNext(request)
            return
        }
        // The stack is stored in a field, because `moveNextGroup` keeps popping the same stack
        // later, from inside dialog callbacks.
        groupStack = groupResources(activity, resource, false)
        val emitter = CopyRequestEmitter(activity, this, observer)
        // 按组顺序进行迁移
        if (groupStack.isNullOrEmpty()) {
            LogUtil2.e(tag, "MoveResourceFunction: groups is null or empty")
            observer.onNext(request)
        } else if (!SafHelper.isAndroid13OrLater()) {
            // Below Android 13, both plain and data sources are checked as ordinary files, with no
            // permission step. Each popped group that fails the check is dropped for good.
            while (groupStack!!.isNotEmpty()) {
                val group = groupStack!!.pop()
                var existCount = 0
                group.resources.forEach {
                    if (File(it.src).exists()) {
                        existCount++
                    }
                }
                group.dataResources.forEach {
                    if (File(it.src).exists()) {
                        existCount++
                    }
                }
                //只有当前配置存在的文件全部存在才尝试迁移，否则取下一组的配置
                if (existCount != 0 && existCount == group.resources.size + group.dataResources.size) {
                    currentGroup = group
                    break
                }
            }
            if (currentGroup != null) {
                showMoveDialog(activity, emitter, request)
            } else {
                observer.onNext(request)
            }
        } else {
            moveNextGroup(activity, emitter, request)
        }
    }

    /**
     * Pops groups on Android 13 and later until one qualifies. It either selects that group and
     * shows the move dialog, hands off to `tryMoveGroup` for the missing permissions, or reports
     * failure and posts the request when the stack runs out.
     */
    private fun moveNextGroup(
        activity: FragmentActivity,
        emitter: CopyRequestEmitter,
        request: Request2,
    ) {
        // A null stack returns silently, so neither the dialog nor `postRequest` runs in that
        // case.
        val stack = groupStack ?: return
        while (stack.isNotEmpty()) {
            val group = stack.pop()
            var existCount = 0
            group.resources.forEach {
                if (File(it.src).exists()) {
                    existCount++
                }
            }
            // Every plain resource must exist, or the group is skipped before any data path is
            // inspected.
            if (existCount != group.resources.size) {
                continue
            }
            val needPermissionPkg = ArrayList<String>()
            group.dataResources.forEach {
                // `list[0]` is used as the owning package and `list[1]` as the path under it. A
                // source that splits into fewer than two parts, or has an empty package, is
                // neither counted nor queued for permission, so its group cannot match below.
                val list = splitAndroidDataPath(it.src)
                if (list.size < 2 || StringUtils.isEmpty(list[0])) {
                    return@forEach
                }
                val pkg = list[0]
                // Here `isGameInstalled` only reports whether a persisted access grant exists.
                // Without one the file cannot be checked yet, so the package is queued for a
                // prompt instead of being counted.
                if (!isGameInstalled(activity, pkg)) {
                    needPermissionPkg.add(pkg)
                    return@forEach
                }
                val uri = SafHelper.buildDataFileUri(pkg, list[1])
                val file = DocumentFile.fromTreeUri(activity, uri)
                if (file != null && file.exists()) {
                    existCount++
                }
            }

            //只有当前配置存在的文件全部存在才尝试迁移，否则取下一组的配置
            if (existCount == (group.resources.size + group.dataResources.size - needPermissionPkg.size)) {
                if (needPermissionPkg.isNotEmpty()) {
                    // Returns right away, because the group is only chosen after the prompts
                    // succeed. The dialog callbacks then continue the flow.
                    tryMoveGroup(activity, group, needPermissionPkg, emitter, request)
                    return
                } else {
                    currentGroup = group
                    break
                }
            }
        }
        if (currentGroup != null) {
            showMoveDialog(activity, emitter, request)
        } else {
            // Reached when no group qualifies. The request is posted so the launch still proceeds,
            // just marked as a failed move.
            showMoveResult(activity, request.appInfo, false)
            emitter.postRequest(request)
        }
    }

    /**
     * @param needPermission 还需要授权的包名
     */
    override fun tryMoveGroup(
        context: FragmentActivity,
        group: ResourceGroup,
        needPermission: MutableList<String>,
        observer: CopyRequestEmitter,
        request: Request2
    ): Boolean {
        // On Android 13 and later, packages are prompted one at a time. Each prompt removes the
        // head of `needPermission`, and once the list is empty the group becomes `currentGroup`.
        if (SafHelper.isAndroid13OrLater()) {
            if (needPermission.isNotEmpty()) {
                val pkg = needPermission.removeAt(0)
                // The callback ignores the returned URI. It decides by checking whether the
                // package's data file can now be found through the tree URI, so a denial and a
                // missing file lead to the same result.
                dialogHelper.showDialog(context, pkg, group) { data, g ->
                    var isInstalled = false
                    for (dataResource in group.dataResources) {
                        val list = splitAndroidDataPath(dataResource.src)
                        if (list.size < 2) continue
                        if (pkg != list[0]) continue
                        val uri = SafHelper.buildDataFileUri(pkg, list[1])
                        val file = DocumentFile.fromTreeUri(context, uri)
                        if (file != null && file.exists()) {
                            isInstalled = true
                        }
                        // Only the first data resource that belongs to `pkg` is checked. The loop
                        // stops there whether or not that file exists.
                        break
                    }
                    //该包名下无数据文件可迁移则不再弹窗
                    if (!isInstalled) {
                        // The failed group is already off the stack, so the search resumes with
                        // the next group.
                        moveNextGroup(context, observer, request)
                        return@showDialog
                    }

                    // Recursing with the same shrinking list handles the next package, and reaches
                    // the `else` branch once every package has been granted.
                    tryMoveGroup(context, g, needPermission, observer, request)
                }
            } else {
                currentGroup = group
                showMoveDialog(context, observer, request)
            }
        } else {
            // Below Android 13, one prompt with an empty package covers the whole data directory.
            // A null URI means the user cancelled or no result intent came back.
            dialogHelper.showDialog(context, "", group) { data, _ ->
                if (data == null) {
                    showToast(context, "您已拒绝授予权限")
                    showMoveResult(context, request.appInfo, false)
                    observer.postRequest(request)
                } else {
                    // Copying starts directly here, without a separate move dialog, because
                    // `currentGroup` was already chosen in `onApply`.
                    startCopy(context, observer, request)
                }
            }
        }
        // Always returns true, in every branch.
        return true
    }

    /**
     * Returns whether a persisted tree permission exists: for the package's own data URI on
     * Android 13 and later, or for the shared data root before that.
     */
    override fun isGameInstalled(context: Context, pkg: String): Boolean {
        return if (SafHelper.isAndroid13OrLater()) {
            SafHelper.hasPersistedPermission(context, SafHelper.buildDataUri(true, pkg))
        } else {
            SafHelper.hasPersistedPermission(context, SafHelper.buildDataUri(true))
        }
    }

    /**
     * Wraps the inherited in-game dialog to ask for data directory access. It reports every
     * outcome through the callback, passing the granted URI or null.
     */
    class DataPermissionDialog(private val dialog: InsideGameDialog) {
        private var subject: Disposable? = null
        /**
         * Counts how many times this helper has been shown. The same number labels both the show
         * event and the grant click event, so the two can be matched.
         */
        private var dialogCount = 0
        fun showDialog(
            activity: FragmentActivity,
            pkg: String,
            group: ResourceGroup,
            callback: (Uri?, ResourceGroup) -> Unit
        ) {
            // Drops any earlier result subscription, so an old pending grant cannot fire a
            // callback for the new prompt.
            subject?.dispose()
            var gameName = AppNameUtil.getAppName(activity)
            if (StringUtils.isEmpty(gameName)) {
                // Falls back to this app's own name when `AppNameUtil` returns nothing.
                gameName = activity.resources.getString(R.string.app_name)
            }
            dialogCount++
            InsideGameDialog.Builder(dialog)
                .setTitle(activity.resources.getString(R.string.title))
                .setMessage(
                    String.format(
                        activity.resources.getString(R.string.request_11_data_permission),
                        gameName
                    )
                )
                .setCancelText(activity.getString(R.string.cancel))
                .setCancelClickListener {
                    notifyDenied(callback, group, it)
                }
                .setConfirmText(activity.resources.getString(R.string.permission_grant_ok))
                .setConfirmClickListener {
                    onGrantClicked(pkg, activity, callback, group, it)
                }
                .applyTo(dialog)
                .showWhenResumed(activity, "RequestDataPermission")

            BiUploadHelper.getInstance().reportDialogShowEvent(
                BiEventDialogShow().apply {
                    dialog_name = "资源迁移授权弹窗_第%d次".format(dialogCount)
                }
            )
        }

        //通知用户拒绝弹窗
        private fun notifyDenied(
            callback: (Uri?, ResourceGroup) -> Unit,
            group: ResourceGroup,
            it: DialogFragment
        ) {
            // A cancel reports a null URI, which the callers treat the same as a refused grant.
            callback.invoke(null, group)
        }

        /**
         * Reports the click, subscribes for the result, and only then launches the system request.
         * Subscribing first means a result posted on `RxBus` cannot arrive before anyone is
         * listening.
         */
        private fun onGrantClicked(
            pkg: String,
            activity: FragmentActivity,
            callback: (Uri?, ResourceGroup) -> Unit,
            group: ResourceGroup,
            it: DialogFragment
        ) {
            BiUploadHelper.getInstance().reportClick(
                BiEventClick().apply {
                    dialog_name = "资源迁移授权弹窗_第%d次".format(dialogCount)
                    button_name = "授权按钮"
                }
            )
            subject = RxBus.getInstance().toObservable(PermissionResult::class.java)
                .subscribe {
                    onPermissionResult(activity, callback, group, it)
                }
            Log.d("RequestDataPermission", "requestDataPermission: pkg=$pkg")
            // Request code 999 is passed along with the package. The result is expected back as a
            // `PermissionResult` event on `RxBus`, not through this class.
            SafHelper.requestDataAccess(
                activity,
                999,
                pkg
            )
        }

        private fun onPermissionResult(
            activity: FragmentActivity,
            callback: (Uri?, ResourceGroup) -> Unit,
            group: ResourceGroup,
            it: PermissionResult
        ) {
            // A result intent with null data still reaches the callback. Its URI is null in that
            // case, even though persisting was attempted.
            val intent = it.intent
            if (intent != null) {
                val uri = intent.data
                LogUtil2.d(
                    "RequestDataPermission",
                    "RequestDataPermission/requestDataPermission() called with: thread = 【${Thread.currentThread()}】,have permission = 【${uri != null}】"
                )
                SafHelper.grantAndPersistUri(activity, uri)
                callback.invoke(uri, group)
            } else {
                callback.invoke(null, group)
            }
            // Disposed after the callback, so only one result is ever handled for each grant
            // click.
            subject?.dispose()
        }

        companion object {
        }
    }

    /**
     * Walks a document tree depth first and adds each regular file's count and size into the
     * shared `fileCount`. It calls `callback` after every file, and ignores sources that do not
     * exist.
     */
    private fun countFiles(file: DocumentFile, fileCount: FileCount, callback: (FileCount) -> Unit) {
        if (cancelled) {
            // −1 marks the count as cancelled. Every recursive call that runs after cancellation
            // sets it again and returns without reading the file.
            fileCount.fileCount = -1
            return
        }
        if (!file.exists()) {
            return
        }
        if (file.isDirectory) {
            val files = file.listFiles()
            for (subFile in files) {
                countFiles(subFile, fileCount, callback)
            }
        } else {
            fileCount.fileCount++
            fileCount.totalSize += file.length()
            callback.invoke(fileCount)
        }
    }

    private fun copyResources(
        activity: FragmentActivity,
        fileCount: FileCount,
        callback: (Int) -> Unit
    ) {
        // On Android 11 and later, plain sources are read as files, while data sources go through
        // tree URIs under the granted data permission.
        if (SafHelper.isAndroid11OrLater()) {
            for (resource in currentGroup!!.resources) {
                if (cancelled) {
                    break
                }
                LogUtil2.i(
                    tag,
                    "MoveResourceFunction/startCopyOrMove() called with: thread = 【${Thread.currentThread()}】,startCopyOrMove,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )
                val source = DocumentFile.fromFile(File(resource.src))
                copyDocumentFile(activity, source, resource, fileCount, callback)
            }

            //android 11以上数据权限用另一套
            for (resource in currentGroup!!.dataResources) {
                if (cancelled) {
                    break
                }
                LogUtil2.i(
                    tag,
                    "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】,startCopyOrMove,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )
                val source: DocumentFile? = if (SafHelper.isAndroid11OrLater()) {
                    val sets = splitAndroidDataPath(resource.src)
                    if (sets.size < 2) {
                        null
                    } else {
                        // On Android 11 and 12 the package is left empty, so the URI is built
                        // under the shared data root. On 13 and later it goes under the package's
                        // own grant, matching the URIs that `isGameInstalled` checks.
                        val pkg = if (SafHelper.isAndroid13OrLater()) {
                            sets[0]
                        } else {
                            ""
                        }
                        DocumentFile.fromTreeUri(activity, SafHelper.buildDataFileUri(pkg, sets[1]))
                    }
                } else {
                    DocumentFile.fromFile(File(resource.src))
                }
                if (source != null && source.exists()) {
                    copyDocumentFile(activity, source, resource, fileCount, callback)
                } else {
                    // A data source that is missing or cannot be resolved sets the count to −1
                    // instead of stopping the loop, so later resources are still copied.
                    fileCount.fileCount = -1
                }
            }
        } else {
            if (currentGroup == null) {
                fileCount.fileCount = -1
                return
            }

            //统一处理content
            currentGroup?.resources?.addAll(currentGroup!!.dataResources)
            for (resource in currentGroup?.resources!!) {
                if (cancelled) {
                    break
                }
                // Type 0 entries are copied through `DocumentFile`. All other types go to
                // `moveResource`.
                if (resource.type == 0) {
                    LogUtil2.i(
                        tag,
                        "MoveResourceFunction/startCopyOrMove() called with: thread = 【${Thread.currentThread()}】,startCopyOrMove,fromPath = 【${resource.src}】,toPath=【${resource.dest}】,type=0"
                    )
                    val source: DocumentFile = DocumentFile.fromFile(File(resource.src))
                    copyDocumentFile(activity, source, resource, fileCount, callback)
                } else {
                    val destFile = File(resource.dest)
                    val srcFile = File(resource.src)
                    // When the source is a folder and the target already exists, each child is
                    // moved on its own. `resource.src` is rewritten for each child, so after the
                    // loop it points at the last child.
                    if (isFolderPath(resource.src) && destFile.exists()) {
                        srcFile.listFiles()?.forEach {
                            if (it.isDirectory) {
                                if (isFolderPath(it.absolutePath)) {
                                    resource.src = "${it.absolutePath}"
                                } else {
                                    // A directory child gets a trailing slash when `isFolderPath`
                                    // does not accept its plain path.
                                    resource.src = "${it.absolutePath}/"
                                }
                            } else {
                                resource.src = it.absolutePath
                            }
                            moveResource(resource)
                        }
                    } else {
                        moveResource(resource)
                    }
                }
            }
        }
    }

    // Counts the group's files and shows the running count and size
    override fun countFiles(
        activity: FragmentActivity,
        group: ResourceGroup,
        fileCount: FileCount,
        progressBar: ProgressBar,
        title: TextView
    ) {
        group.resources.forEach {
            LogUtil2.i(
                tag,
                "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】,commonConfig,fromPath = 【${it.src}】,toPath=【${it.dest}】"
            )
            val source = DocumentFile.fromFile(File(it.src))
            countFiles(source, fileCount) {
                // Counting may run off the main thread, so the title is updated through
                // `runOnUiThread` for every file that is counted.
                activity.runOnUiThread {
                    title.text = String.format(
                        activity.resources.getString(R.string.file_before_copy),
                        it.fileCount,
                        FileSizeUtil.formatSizeInEnglish(activity, it.totalSize)
                    )
                }
            }
        }

        group.dataResources.forEach {
            LogUtil2.i(
                tag,
                "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】,specialConfig,fromPath = 【${it.src}】,toPath=【${it.dest}】"
            )
            val source: DocumentFile?
            if (SafHelper.isAndroid11OrLater()) {
                val sets = splitAndroidDataPath(it.src)
                if (sets.size < 2) {
                    source = null
                } else {
                    // The URI rules match `copyResources`: Android 11 and 12 use the shared data
                    // root with an empty package, and Android 13 and later use the owning package.
                    source = if (SafHelper.isAndroid11To12()) {
                        DocumentFile.fromTreeUri(activity, SafHelper.buildDataFileUri("", sets[1]))
                    } else {
                        DocumentFile.fromTreeUri(
                            activity,
                            SafHelper.buildDataFileUri(sets[0], sets[1])
                        )
                    }
                }
            } else {
                source = DocumentFile.fromFile(File(it.src))
            }
            LogUtil2.d(
                tag,
                "MoveResourceFunction/showFileCountDialog fileUri=${source?.uri ?: "null"},fileExist:${source?.exists() ?: false} "
            )
            if (source != null && source.exists()) {
                countFiles(source, fileCount) {
                    activity.runOnUiThread {
                        title.text = String.format(
                            activity.resources.getString(R.string.file_before_copy),
                            it.fileCount,
                            FileSizeUtil.formatSizeInEnglish(activity, it.totalSize)
                        )
                    }
                }
            }
        }
    }

    /**
     * Copies `currentGroup`, not the `group` passed in. The integer from `copyResources` is shown
     * directly as a percentage on the bar and in the title.
     */
    override fun copyFiles(
        activity: FragmentActivity,
        group: ResourceGroup,
        fileCount: FileCount,
        progressBar: ProgressBar,
        title: TextView
    ) {
        copyResources(activity, fileCount) {
            activity.runOnUiThread {
                progressBar.progress = it
                title.text = String.format("已处理：%d%%", it)
            }
        }
    }

    companion object {
    }
}
