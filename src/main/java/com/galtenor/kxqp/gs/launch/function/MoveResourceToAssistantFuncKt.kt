/*
 * Decides at launch whether a game's resources should be moved into the assistant package, and
 * drives the move if so. onApply runs a chain of checks and passes the request straight on when
 * any of them fails. Otherwise it builds a stack of resource groups, registers a receiver for
 * permission results, file-size totals and copy progress, and picks the first group whose files
 * are all present. When some packages still need data-directory permission, tryMoveGroup shows a
 * dialog that launches the permission activity, and the answer comes back through the receiver.
 * countFiles and copyFiles then work on currentGroup and mark failure or cancellation by setting
 * fileCount to -1.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.util.SafHelper
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.api.response.GameAttrsResponse
import com.galtenor.kxqp.gs.content.NativeAppRepository
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager
import com.galtenor.kxqp.gs.util.ApkVersionInfo
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.ui.InsideGameDialog
import com.galtenor.kxqp.util.master.GamePluginUtils
import com.galtenor.kxqp.util.master.PlatSdkHelper
import com.galtenor.user.account.binding.AppNameUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import java.io.File

/**
 * 将游戏资源迁移到辅包。
 */
class MoveResourceToAssistantFuncKt : MoveResourceFunction() {
    /**
     * The action strings are filled in by onApply from the host activity's package name. They are
     * null until the first onApply and are shared by every instance; the receiver compares
     * incoming actions against them.
     */
    companion object {
        var permissionActionName: String? = null
            private set
        var fileSizeActionName: String? = null
            private set
        var copyActionName: String? = null
            private set

    }

    /**
     * Lets onApply handle each broadcast in a closure that sees its local activity, emitter and
     * request.
     */
    interface ActionCallback {
        fun onAction(action: String, data: Bundle)
    }

    // 接收辅包回传的授权结果、文件大小和复制进度
    class AssistantPkgRequestData(private var callback: ActionCallback?) : BroadcastReceiver() {
        /**
         * Does nothing when no callback was given. Otherwise it expects every broadcast to carry
         * an action and a bundle under "data", and throws if either is missing.
         */
        override fun onReceive(context: Context, intent: Intent) {
            callback?.let {
                val action = intent.action!!
                val data = intent.getBundleExtra("data")!!
                it.onAction(action, data)
            }
        }
    }

    /**
     * Set by countFiles and read by the receiver's callback. Until a count has started, the
     * null-safe calls in the callback skip the progress update.
     */
    var progressBar: ProgressBar? = null
        private set
    var titleView: TextView? = null
        private set

    /**
     * Set only when the user confirms the permission dialog in tryMoveGroup. The permission
     * broadcast then resumes work with this group.
     */
    var pendingGroup: ResourceGroup? = null
        private set

    /**
     * Incremented each time a permission dialog is shown, so the show and click analytics events
     * carry a number; for example, the second prompt in one move reports 2.
     */
    private var dialogCount = 0

    /**
     * Holds totals and progress from the assistant's broadcasts and from countFiles. The receiver
     * divides processSize by totalSize taken from here.
     */
    val copyCount = FileCount()
    /**
     * Created in onApply before the lifecycle observer registers it; reading it earlier throws
     * because it is lateinit.
     */
    lateinit var broadcast: AssistantPkgRequestData

    /**
     * Each early check hands the request on unchanged with observer.onNext. Once the move path is
     * taken, every outcome goes through the CopyRequestEmitter instead.
     */
    override fun onApply(
        observer: Observer<in Interceptor2.Request2>, request: Interceptor2.Request2
    ) {
        LogUtil2.i(
            tag,
            "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, request = 【${request}】"
        )
        val activity = request.activity as FragmentActivity
        val context: Context = activity
        // stopCopy runs with true before every check, and again with false only once the resource
        // groups have parsed.
        PlatSdkHelper.stopCopy(context, true)
        val appInfo = request.appInfo
        val nativeAppInfo = NativeAppRepository.getInstance(context).getNativeAppInfo(
            appInfo.appPackageName
        )
        val stubPkg = appInfo.appPackageName
        // No local install record for the package means there is nothing to move.
        if (nativeAppInfo == null || nativeAppInfo.isNull) {
            observer.onNext(request)
            LogUtil2.i(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, not install at local,pkg=${stubPkg}"
            )
            return
        }
        // Skips the move while the game's process is running, leaving its files untouched.
        if (PlatSdk.getInstance().isProcessRunning(stubPkg)) {
            observer.onNext(request)
            LogUtil2.i(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, game is running = 【true】"
            )
            return
        }
        // A per-package flag in sp_total_info; while it is true, the move is skipped for that
        // package.
        val spTotalInfo = SharedPrefsHelper.open(context, "sp_total_info")
        val autoSetCanceled =
            spTotalInfo.getBoolean("sp_key_pkg_language_cancel_auto_set_" + stubPkg, false)
        if (autoSetCanceled) {
            LogUtil2.i(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, autoSetCanceled = 【${true}】"
            )
            observer.onNext(request)
            return
        }

        val isInAssistance =
            GamePluginUtils.isInstallPositionExternal(context, appInfo.appPackageName, 0)
        if (!isInAssistance) {
            LogUtil2.i(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, isInAssistance = 【${isInAssistance}】"
            )
            observer.onNext(request)
            return
        }
        val versionCode =
            ApkVersionInfo.getInstance(context).getVersionCode(true)
        // Assistant version codes of 755 or lower skip the move entirely.
        if (versionCode <= 755) {
            LogUtil2.e(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, assistant version code <= 755"
            )
            observer.onNext(request)
            return
        }
        val appExtra = request.appExtra
        // resources holds a JSON array string; a null extra or an empty string leaves nothing to
        // parse.
        if (appExtra == null || StringUtils.isEmpty(appExtra.resources)) {
            LogUtil2.i(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, resource is empty = 【true】"
            )
            observer.onNext(request)
            return
        }

        // The parsed list may hold null entries, which are dropped later by filterNotNull. Gson
        // can also return null for a literal null, which the next check catches.
        var groups: List<GameAttrsResponse.Resource?>? =
            Gson().fromJson<List<GameAttrsResponse.Resource?>?>(
                appExtra.resources, object : TypeToken<MutableList<GameAttrsResponse.Resource?>?>() {}.type
            )
        if (groups.isNullOrEmpty()) {
            LogUtil2.e(
                tag,
                "MoveResourceToAssistantFunction/apply() called with: thread = 【${Thread.currentThread()}】, fail to load resource"
            )
            observer.onNext(request)
            return
        }
        PlatSdkHelper.stopCopy(context, false)
        val emitter = CopyRequestEmitter(
            activity, this, observer
        )
        // The action names depend on the host package. They are assigned before the receiver is
        // built because its callback compares against them.
        permissionActionName = activity.packageName + ".request.data.permission"
        fileSizeActionName = activity.packageName + ".get.file.size"
        copyActionName = activity.packageName + ".copy.file.in.process"
        broadcast = AssistantPkgRequestData(object : ActionCallback {
            // Kept per receiver so that the copy action only touches the UI when the integer
            // percentage rises.
            private var lastPercent = 0
            override fun onAction(action: String, data: Bundle) {
                if (action == permissionActionName) {
                    val from = data.getString("from")
                    // Only permission results whose from matches this tag are handled; this is the
                    // same value tryMoveGroup puts on its intent.
                    val equals = tag == from
                    if (!equals) {
                        return
                    }
                    val permission = data.getBoolean("permission")
                    // A refusal ends the move: a failure toast, a failed result report, then the
                    // request is handed on.
                    if (!permission) {
                        showCopyFailedToast(context)
                        showMoveResult(activity, appInfo, false)
                        emitter.postRequest(request)
                        return
                    }
                    // From Android 13 the result is handled per package. current_pkg picks one
                    // data resource of the pending group, and left_pkgs lists the packages still
                    // to prompt for.
                    if (SafHelper.isAndroid13OrLater()) {
                        val currentPkg = data.getString("current_pkg", "")
                        val currentGroup = pendingGroup
                        if (currentGroup != null) {
                            var targetDir: String? = null
                            val iterator = currentGroup.dataResources.iterator()
                            while (iterator.hasNext()) {
                                val resource = iterator.next()
                                // Takes the first data resource whose src contains current_pkg as
                                // a substring; for example, com.x.game matches
                                // /sdcard/Android/data/com.x.game/files.
                                if (resource.src.contains(currentPkg)) {
                                    targetDir = resource.src
                                    break
                                }
                            }
                            if (targetDir == null) {
                                return
                            }

                            val existFiles = PlatSdkHelper.checkAllAndroidDataFileExist(
                                context, arrayListOf(targetDir)
                            )
                            Log.d(tag, "onResult: path=$targetDir,exist=${existFiles.isNotEmpty()}")
                            // The pending group was already popped from groupStack, so
                            // moveRemainingGroups resumes from the next group.
                            if (existFiles.isEmpty()) {
                                // group 不存在，直接处理剩余分组
                                moveRemainingGroups(activity, emitter, request)
                                return
                            }
                            val leftPkgs = data.getStringArrayList("left_pkgs")
                            Log.d(tag, "onResult: leftPkgs=${leftPkgs?.joinToString(",")}")
                            if (leftPkgs.isNullOrEmpty()) {
                                //没有需要authorize的pkg，直接复制当前group
                                this@MoveResourceToAssistantFuncKt.currentGroup = pendingGroup
                                showMoveDialog(activity, emitter, request)
                            } else {
                                // Prompts again for the packages still listed, which raises
                                // dialogCount. On confirm the same group stays pending until a
                                // later result.
                                tryMoveGroup(activity, pendingGroup!!, leftPkgs, emitter, request)
                            }
                        } else {
                            showCopyFailedToast(context)
                            showMoveResult(activity, appInfo, false)
                            emitter.postRequest(request)
                        }
                    } else {
                        // Below Android 13, isGameInstalled checks a single data URI, so the
                        // parent's checkResourcesBeforeMove re-checks the resources instead.
                        checkResourcesBeforeMove(activity, emitter, request)
                    }
                } else if (action == fileSizeActionName) {
                    // Stores the totals the assistant reports, then refreshes the title with the
                    // count and formatted size if countFiles has attached a title view.
                    val totalSize = data.getLong("total_size")
                    val fileCount = data.getInt("file_count")
                    copyCount.fileCount = fileCount
                    copyCount.totalSize = totalSize

                    titleView?.let { view ->
                        val formatText = String.format(
                            activity.resources.getString(R.string.file_before_copy),
                            copyCount.fileCount,
                            FileSizeUtil.formatSizeInEnglish(context, copyCount.totalSize)
                        )
                        view.text = formatText
                    }
                } else if (action == copyActionName) {
                    copyCount.processSize = data.getLong("process_size")
                    // Integer percentage of bytes processed; for example, processSize 512 of
                    // totalSize 2048 gives 25.
                    val ratio = (copyCount.processSize * 100f / copyCount.totalSize).toInt()
                    // lastPercent only grows, so a repeated or smaller report leaves the progress
                    // bar and text unchanged.
                    if (ratio > lastPercent) {
                        titleView?.let { view ->
                            view.text = String.format("已处理：%d%%", ratio)
                        }
                        progressBar?.let {
                            it.progress = ratio
                        }
                        lastPercent = ratio
                        copyCount.processRatio = ratio
                    }
                }
            }
        })

        // Adding the observer replays ON_CREATE when the activity is already created, so the
        // receiver is registered at once. It is unregistered on ON_DESTROY.
        activity.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                IntentFilter(permissionActionName).apply {
                    addAction(fileSizeActionName)
                }.apply {
                    addAction(copyActionName)
                }.let {
                    activity.registerReceiver(broadcast, it)
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                activity.unregisterReceiver(broadcast)
            }
        })
        // groupResources receives only non-null entries. Its result goes into the shared
        // groupStack that moveRemainingGroups pops from.
        val stacks = groupResources(context, groups.filterNotNull(), true)
        groupStack = stacks
        if (groupStack.isNullOrEmpty()) {
            LogUtil2.e(tag, "MoveResourceToAssistantFunction: groups is null or empty")
            emitter.postRequest(request)
            return
        }
        val versionCode1 = ApkVersionInfo.getInstance(context).getVersionCode(true)
        // On Android 11 and later, assistant version codes up to 784 hand the request on without
        // moving. The receiver and observer set up above stay in place.
        if (SafHelper.isAndroid11OrLater() && versionCode1 <= 784) {
            emitter.postRequest(request)
            return
        }
        // Android 13 and later go through moveRemainingGroups, which also checks data-directory
        // permission per package.
        if (SafHelper.isAndroid13OrLater()) {
            moveRemainingGroups(activity, emitter, request)
        } else {
            // Below Android 13, pops groups until one has every resource and data resource present
            // as a plain File; groups that fail are discarded. For example, 2 resources and 1 data
            // resource that all exist give 3 == 3, so that group is chosen.
            while (groupStack!!.isNotEmpty()) {
                val group = groupStack!!.pop()
                var existFileCount = 0
                group.resources.forEach {
                    if (File(it.src).exists()) {
                        existFileCount++
                    }
                }
                group.dataResources.forEach {
                    if (File(it.src).exists()) {
                        existFileCount++
                    }
                }

                val ifNotExistResCount = group.resources.size + group.dataResources.size
                if (existFileCount == ifNotExistResCount) {
                    currentGroup = group
                    break
                }
            }
            // With no fully present group, the request is handed on without a dialog.
            if (currentGroup == null) {
                emitter.postRequest(request)
                return
            }
            showMoveDialog(activity, emitter, request)
        }
    }

    /**
     * Called by both onApply and the permission callback, so it continues from whatever groupStack
     * still holds. Each group it pops is consumed.
     */
    private fun moveRemainingGroups(
        activity: FragmentActivity,
        observer: CopyRequestEmitter,
        request: Interceptor2.Request2
    ) {
        // A null stack returns without handing the request on or showing a dialog.
        val stack = groupStack ?: return
        while (stack.isNotEmpty()) {
            val group = stack.pop()
            var existFileCount = 0
            group.resources.forEach {
                if (File(it.src).exists()) {
                    existFileCount++
                }
            }
            // Every plain resource must exist, or the group is skipped.
            if (existFileCount != group.resources.size) {
                continue
            }
            existFileCount = 0
            val needPermission = arrayListOf<String>()
            group.dataResources.forEach {
                val path = it.src
                // Only paths that split into at least two parts, with a non-empty package first,
                // are counted. Other paths add to neither the existing count nor needPermission.
                val pathArr = splitAndroidDataPath(path)
                if (pathArr.size >= 2 && !StringUtils.isEmpty(pathArr[0])) {
                    val pkg = pathArr[0]
                    // isGameInstalled tests URI permission here. With access, the file is checked
                    // through PlatSdkHelper; without it, the package is queued for a permission
                    // request.
                    if (isGameInstalled(activity, pkg)) {
                        val existFile = PlatSdkHelper.checkAllAndroidDataFileExist(
                            activity, arrayListOf(it.src)
                        )
                        if (existFile.isNotEmpty()) {
                            existFileCount++
                        }
                    } else {
                        needPermission.add(pkg)
                    }
                }
            }
            // Accepts the group when every permitted data path exists; for example, 3 data
            // resources with 1 needing permission and 2 found gives 2 == 3 - 1.
            if (existFileCount == group.dataResources.size - needPermission.size) {
                if (needPermission.isNotEmpty()) {
                    // A false return means the permission activity could not be resolved, so an
                    // upgrade prompt is shown and the request is handed on.
                    if (!tryMoveGroup(activity, group, needPermission, observer, request)) {
                        showToast(activity, "请将辅包升级到最新版本")
                        showMoveResult(activity, request.appInfo, false)
                        observer.postRequest(request)
                    }
                    // Returns either way; once a dialog is shown, the permission broadcast resumes
                    // the flow later.
                    return
                } else {
                    currentGroup = group
                    break
                }
            }
        }
        // Reached when the stack is exhausted or a group needing no permission was found.
        if (currentGroup == null) {
            observer.postRequest(request)
        } else {
            showMoveDialog(activity, observer, request)
        }
    }

    /**
     * Returns false without any UI when the permission activity cannot be resolved. Otherwise it
     * shows a dialog and returns true, leaving the outcome to the cancel button or the later
     * permission broadcast.
     */
    override fun tryMoveGroup(
        activity: FragmentActivity,
        group: ResourceGroup,
        needPermission: MutableList<String>,
        observer: CopyRequestEmitter,
        request: Interceptor2.Request2
    ): Boolean {
        // Targets the permission activity in the package reported as processPackageName. It passes
        // this tag as from and the packages joined by commas, e.g. a,b.
        val intent = Intent().apply {
            putExtra("from", tag)
            putExtra("pkgs", needPermission.joinToString(","))
            component = ComponentName(
                ArchCompatManager.getInstance(activity).processPackageName,
                "com.galtenor.kxqp.ui.RequestDataPermissionActivity"
            )
        }
        // An empty MATCH_DEFAULT_ONLY result means that activity is absent from the target
        // package; moveRemainingGroups treats this as an assistant that needs upgrading.
        val queryIntentActivities =
            activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (queryIntentActivities.isEmpty()) {
            return false
        }
        dialogCount++
        var appName = AppNameUtil.getAppName(activity)
        if (StringUtils.isEmpty(appName)) {
            appName = activity.resources.getString(R.string.app_name)
        }
        InsideGameDialog.Builder(dialog)
            .setTitle(activity.resources.getString(R.string.title))
            .setMessage(
                String.format(activity.resources.getString(R.string.request_11_data_permission), appName)
            )
            .setCancelText(activity.getString(R.string.cancel))
            .setCancelClickListener {
                // Cancelling is treated like a refusal: a failure toast and result, then the
                // request is handed on.
                it.dismissAllowingStateLoss()
                showCopyFailedToast(activity)
                showMoveResult(activity, request.appInfo, false)
                observer.postRequest(request)
            }
            .setConfirmText(activity.resources.getString(R.string.permission_grant_ok))
            .setConfirmClickListener {
                val biEventClick = BiEventClick()
                biEventClick.dialog_name =
                    String.format("资源迁移授权弹窗_第%d次", dialogCount)
                biEventClick.button_name = "授权按钮"
                BiUploadHelper.getInstance().reportClick(biEventClick)
                it.dismissAllowingStateLoss()
                // The group is remembered before launching so the permission broadcast can find
                // it; 999 is the request code passed to the launch.
                pendingGroup = group
                activity.startActivityForResult(intent, 999)
            }
            .applyTo(dialog)
            .showWhenResumed(activity, "RequestDataPermission")
        // The show event is reported once per dialog, with the same numbered name as the click
        // event.
        val biEventClick = BiEventDialogShow()
        biEventClick.dialog_name =
            String.format("资源迁移授权弹窗_第%d次", dialogCount)
        BiUploadHelper.getInstance().reportDialogShow(biEventClick)
        return true
    }

    /**
     * Checks URI permission rather than installation: from Android 13 on the package's own data
     * URI, and earlier on a single data URI without a package.
     */
    override fun isGameInstalled(context: Context, pkg: String): Boolean {
        if (SafHelper.isAndroid13OrLater()) {
            val fileUri = SafHelper.buildDataUri(true, pkg)
            return PlatSdkHelper.checkUriPermission(context, fileUri)
        } else {
            val fileUri = SafHelper.buildDataUri(true)
            return PlatSdkHelper.checkUriPermission(context, fileUri)
        }
    }

    /**
     * Works on currentGroup rather than the group argument, so currentGroup must be set. It stores
     * the views so that broadcast progress can update them.
     */
    override fun countFiles(
        activity: FragmentActivity,
        group: ResourceGroup,
        fileCount: FileCount,
        progressBar: ProgressBar,
        title: TextView
    ) {
        this.progressBar = progressBar
        this.titleView = title
        val resourceGroup = currentGroup!!
        for (resource in resourceGroup.resources) {
            if (cancelled) {
                break
            }
            LogUtil2.i(
                tag,
                "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】," + "use file api,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
            )
            countFile(activity, File(resource.src), fileCount)
        }

        // Below Android 11, data resources are walked with plain File access. From 11 on,
        // PlatSdkHelper.getTotalSize sums them.
        if (!SafHelper.isAndroid11OrLater()) {
            val resourceGroup = currentGroup!!
            for (resource in resourceGroup.dataResources) {
                LogUtil2.i(
                    tag,
                    "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】," + "specialConfig,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )

                if (cancelled) {
                    break
                }
                LogUtil2.i(
                    tag,
                    "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】," + "use file api,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )
                countFile(activity, File(resource.src), fileCount)
            }
        } else {
            val resourceGroup = currentGroup!!
            for (resource in resourceGroup.dataResources) {
                LogUtil2.i(
                    tag,
                    "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】," + "specialConfig,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )

                val data = PlatSdkHelper.getTotalSize(activity, resource.src, fileCount)
                // A non-zero code shows its message and marks failure with fileCount -1, returning
                // before the title update.
                if (data.code != 0) {
                    showToast(activity, data.msg)
                    fileCount.fileCount = -1
                    return
                }
                // Mirrors the running totals into copyCount, so the receiver's percentage uses the
                // same totalSize.
                copyCount.totalSize = fileCount.totalSize
                copyCount.fileCount = fileCount.fileCount
            }
        }

        // The views are updated through runOnUiThread, as in countFile.
        activity.runOnUiThread {
            title.text = String.format(
                activity.resources.getString(R.string.file_before_copy),
                fileCount.fileCount,
                FileSizeUtil.formatSizeInEnglish(activity, fileCount.totalSize)
            )
        }
    }

    /**
     * Copies or moves currentGroup, not the group argument; fileCount -1 signals failure.
     */
    override fun copyFiles(
        activity: FragmentActivity,
        group: ResourceGroup,
        fileCount: FileCount,
        progressBar: ProgressBar,
        title: TextView
    ) {
        if (currentGroup == null) {
            fileCount.fileCount = -1
            return
        }
        // From Android 11, plain resources go through copyDocumentFile and data resources through
        // PlatSdkHelper. A cancel breaks the first loop, and the second loop then returns at its
        // first check.
        if (SafHelper.isAndroid11OrLater()) {
            val group = currentGroup!!
            for (resource in group.resources) {
                if (cancelled) {
                    break
                }
                LogUtil2.i(
                    tag,
                    "MoveResourceToAssistantFunction/startCopyOrMove() called with: thread = 【${Thread.currentThread()}】," + "startCopyOrMove,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )
                val root = DocumentFile.fromFile(File(resource.src))
                copyDocumentFile(
                    activity, root, resource, fileCount
                ) { progress ->
                    activity.runOnUiThread {
                        title.text = "已处理：$progress%"
                        progressBar.progress = progress
                    }
                }
            }
            val group1 = currentGroup!!
            for (resource in group1.dataResources) {
                if (cancelled) {
                    return
                }
                LogUtil2.i(
                    tag,
                    "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】," + "startCopyOrMove,fromPath = 【${resource.src}】,toPath=【${resource.dest}】"
                )

                // Copies each data path to resource.dest. A non-zero code shows its message and
                // marks failure with -1.
                val data = PlatSdkHelper.copyFileToAssistanceUseAbove11(
                    activity, resource.src, resource.dest, fileCount
                )
                if (data.code != 0) {
                    showToast(activity, data.msg)
                    fileCount.fileCount = -1
                    return
                }
                activity.runOnUiThread {
                    // Percentage read from fileCount after each data resource; for example,
                    // processSize 300 of totalSize 1200 gives 25.
                    val progress =
                        ((fileCount.processSize.toDouble() / fileCount.totalSize) * 100).toInt()
                    title.text = "已处理：$progress%"
                    progressBar.progress = progress
                    fileCount.processRatio = progress

                }
            }
        } else {
            val group = currentGroup
            if (group != null) {
                // Below Android 11, data resources are appended to the group's own resources list.
                // This changes the group itself, and both kinds then share one loop.
                group.resources.addAll(group.dataResources)
                group.resources.forEach {
                    if (cancelled) {
                        return
                    }
                    // Type 0 entries are copied through DocumentFile; every other type is moved
                    // with moveResource.
                    if (it.type == 0) {
                        LogUtil2.i(
                            tag,
                            "MoveResourceToAssistantFunction/startCopyOrMove() called with: thread = 【${Thread.currentThread()}】," + "startCopyOrMove,fromPath = 【${it.src}】,toPath=【${it.dest}】,type=${it.type}"
                        )
                        val root = DocumentFile.fromFile(File(it.src))
                        copyDocumentFile(
                            activity, root, it, fileCount
                        ) { progress ->
                            activity.runOnUiThread {
                                title.text = "已处理：$progress%"
                                progressBar.progress = progress
                            }
                        }
                    } else {
                        val destFile = File(it.dest)
                        var fromFile = File(it.src)
                        val path = it.src
                        val isFolder =
                            isFolderPath(path) && destFile.exists() // 文件夹在目标目录已存在时，逐个移动其子项
                        // When moving child by child, it.src is rewritten to each child's path
                        // before moveResource. The resource therefore ends up pointing at the last
                        // child.
                        if (isFolder) {
                            fromFile.listFiles()?.forEach { child ->
                                if (child.isDirectory) {
                                    if (!isFolderPath(child.absolutePath)) {
                                        it.src = child.absolutePath + "/" // 加上斜杠表示无后缀的文件等同于文件夹
                                    } else {
                                        it.src = child.absolutePath
                                    }
                                } else {
                                    it.src = child.absolutePath
                                }
                                // A zero result sets fileCount to 1 rather than adding to it.
                                if (moveResource(it) == 0) {
                                    fileCount.fileCount = 1
                                }
                            }
                        } else {
                            if (moveResource(it) == 0) {
                                fileCount.fileCount = 1
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts regular files and their sizes depth-first. Cancellation at any level sets fileCount
     * to -1 and stops; missing paths add nothing, and a directory that cannot be listed is
     * skipped.
     */
    private fun countFile(activity: FragmentActivity, file: File, fileCount: FileCount) {
        if (cancelled) {
            fileCount.fileCount = -1
            return
        }
        if (file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles() ?: return
                for (child in files) {
                    if (cancelled) {
                        fileCount.fileCount = -1
                        return
                    }
                    countFile(activity, child, fileCount)
                }
            } else {
                fileCount.fileCount = fileCount.fileCount + 1
                // The values are copied into locals before posting, so each UI update shows the
                // totals at this file; for example, after files of 100, 200 and 300 bytes it shows
                // 3 and 600. titleView must already be set by countFiles.
                val count = fileCount.fileCount
                fileCount.totalSize = fileCount.totalSize + file.length()
                val totalSize = fileCount.totalSize
                activity.runOnUiThread {
                    titleView!!.text = String.format(
                        activity.resources.getString(R.string.file_before_copy),
                        count,
                        FileSizeUtil.formatSizeInEnglish(activity, totalSize)
                    )
                }
            }
        }
    }

    /**
     * Does nothing; all setup happens in onApply.
     */
    override fun prepareMove(
        context: Context,
        observer: Observer<in Interceptor2.Request2>,
        request: Interceptor2.Request2
    ) {

    }
}
