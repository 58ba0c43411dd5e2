/*
 * Moves a game's resource files into place before a launch request is passed on. groupResources
 * turns resource entries into a stack of ResourceGroup objects and drops entries whose destination
 * already exists. A subclass sets currentGroup and calls showMoveDialog. Confirming leads through
 * checkResourcesBeforeMove to startCopy, which on an IO thread calls the abstract countFiles and
 * then copyFiles, with both filling one shared FileCount. The cancelled flag, the single dialog
 * and startTime are shared between UI callbacks and that worker thread. The dialog and copy paths
 * hand the request on through CopyRequestEmitter.postRequest.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.util.SafHelper
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.api.response.GameAttrsResponse
import com.galtenor.kxqp.data.AssistantAppManager
import com.galtenor.kxqp.gs.dialog.LoadingController
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.multi.down.DownService
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.PathUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.InsideGameDialog
import com.galtenor.kxqp.util.master.PlatSdkHelper
import io.reactivex.Observer
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.HashMap
import java.util.Stack
import java.util.regex.Pattern

/**
 * Subclasses supply the install check, the group move used on Android 11 and 12, and the counting
 * and copying of a group's files.
 */
abstract class MoveResourceFunction : ThreadDispatchFunction() {

    /**
     * Created by showCancelingDialog when the user cancels a running copy, and closed on the main
     * thread by showToast.
     */
    private var loadingDialog: LoadingController? = null

    var groupStack: Stack<ResourceGroup>? = null
    /**
     * A null value means there is nothing left to move, so showMoveDialog,
     * checkResourcesBeforeMove and startCopy pass the request on at once.
     */
    var currentGroup: ResourceGroup? = null

    /**
     * One dialog instance is reused for the move prompt, the progress view and the result prompt,
     * with each Builder call applied to it in turn.
     */
    val dialog = InsideGameDialog()

    /**
     * Volatile because dialog listeners on the UI thread set it while the IO copy loops read it.
     * Only this class can write it.
     */
    @Volatile
    var cancelled = false
        private set

    /**
     * Non-zero while a timing report is open. Whichever end path reports first resets it to 0, so
     * each move's duration is reported once.
     */
    @Volatile
    var startTime: Long = 0

    /**
     * Total size in MB, set after counting and sent with every timing report.
     */
    var sizeMb = 0


    /**
     * Mutates each resource's dest in place. Example: resources A and C in group g1 and B in g2,
     * all needing a move, give a stack of [g1, g2] where g1 holds A and C. A group is only created
     * once one of its resources needs moving, so no empty group is pushed.
     */
    protected fun groupResources(
        context: Context,
        path: List<GameAttrsResponse.Resource>,
        external: Boolean
    ): Stack<ResourceGroup> {
        //key-组名,value-属于该组的所有资源
        val stack: Stack<ResourceGroup> = Stack()
        // Lets later resources with the same group name join the existing group, while the stack
        // keeps the order in which groups were created.
        val groups: MutableMap<String, ResourceGroup> = HashMap()
        // The lookup happens before the skip checks, and it yields null for a group not seen yet
        // or one whose earlier resources were all skipped.
        path.forEachIndexed { index, it ->
            val group = groups.get(it.group)
            //把资源地址中写死的包名替换成当前包名
            if (it.dest.contains("com.mibelor.gspace")
                && "com.mibelor.gspace" != context.packageName
            ) {
                it.dest = it.dest.replace("com.mibelor.gspace".toRegex(), context.packageName)
            }
            //目标资源为文件夹而源资源为文件的，需要补全文件名
            if (isFolderPath(it.dest)) {
                // Example: dest "/sdcard/x/" with src "/a/b/obb.bin" becomes "/sdcard/x/obb.bin".
                // When src also ends with "/", dest stays a folder path.
                val isSrcFolder = isFolderPath(it.src)
                if (!isSrcFolder) {
                    //需要补全文件名
                    it.dest += File(it.src).name
                }
            }
            // In external mode the destination is rewritten to the assistant app's package, and
            // the assistant itself is asked whether the file exists. A null answer or exists=true
            // skips the resource.
            if (external) {
                val newPackage = AssistantAppManager.getInstance(context).getAssistantPackageName(context)
                it.dest = it.dest.replace(context.packageName, newPackage)
                val fileInfo = PlatSdkHelper.getFileInfoFromAssistant(context, it.dest)
                //查询不到或文件已存在则不需要移动
                val needMove = fileInfo != null && !fileInfo.optBoolean("exists", false)
                if (!needMove) {
                    return@forEachIndexed
                }
            } else {
                // In host mode a resource is skipped when its destination already exists on local
                // storage.
                val noInHost = !File(it.dest).exists()
                if (!noInHost) {
                    return@forEachIndexed
                }
            }
            // The group is created lazily here, so only resources that passed the checks above
            // cause one to exist.
            if (null == group) {
                val group1 = ResourceGroup(it.group)
                //加入map
                groups.put(it.group, group1)
                stack.add(group1)
            }

            // A source containing "/Android/data" anywhere in its path goes to dataResources. On
            // Android 11 and 12, checkResourcesBeforeMove treats a group holding any such entry
            // differently.
            if (it.src.contains(ANDROID_DATA_PATH)) {//android/data目录下的资源
                groups[it.group]!!.also { resourceGroup ->
                    resourceGroup.dataResources.add(it)
                }
            } else {
                groups[it.group]!!.also { resourceGroup ->
                    resourceGroup.resources.add(it)
                }
            }

        }
        return stack
    }

    //判断是否是文件夹
    protected fun isFolderPath(path: String): Boolean {
        // The test is purely textual: only a trailing slash marks a folder, whether or not the
        // path exists.
        return path.endsWith("/")
    }

    //分割/Android/data/的地址，return arrayOf(包名，路径)
    protected fun splitAndroidDataPath(path: String): Array<String> {
        // Group 1 is the package segment and group 2 is the rest. Example:
        // "/x/Android/data/com.a.b/files/f.bin" gives ["com.a.b", "com.a.b/files/f.bin"].
        val compile = Pattern.compile(ANDROID_DATA_REGEX)

        val matcher = compile.matcher(path)
        // Group 2 can only start with "/" when the path has a doubled slash after the package, as
        // in "com.a.b//f", and that leading slash is dropped.
        val noSlahPath = if (matcher.find()
            && matcher.groupCount() >= 2
        ) {
            //括号中表达式的匹配结果
            if (matcher.group(2).startsWith("/")) {
                matcher.group(2).drop(1)
            } else {
                matcher.group(2)
            }
        } else {
            // A path that does not match yields an empty array, so callers must check the size
            // before indexing.
            return emptyArray()
        }
        return arrayOf(matcher.group(1), "${matcher.group(1)}/$noSlahPath")
    }


    /**
     * Shows the move prompt for currentGroup. The user's choice decides whether files are copied,
     * and either way the request is passed on afterwards.
     */
    protected fun showMoveDialog(
        activity: FragmentActivity,
        observer: MoveResourceFunction.CopyRequestEmitter,
        request: Request2
    ) {
        if (null == currentGroup) {//当前没有需要安装的资源了，直接跳出
            observer.postRequest(request)
            return
        }
        // The request passed on after the user answers is a copy with account affinity 1. The
        // early exit above forwards the request unchanged.
        val finalRequest = request.toBuilder().setAccountAffinity(1).build()
        InsideGameDialog.Builder(dialog)
            .setTitle(activity.resources.getString(R.string.res_move_notice))
            .setMessage(activity.resources.getString(R.string.move_res_msg))
            .setCancelText(activity.resources.getString(R.string.no))
            .setCancelClickListener {
                //取消不移动资源
                showMoveResult(activity, request.appInfo, false)
                observer.postRequest(finalRequest)
                //上报bi，获取页关闭弹窗
                val click = BiEventClick().apply {
                    button_name = "加速引导页资源迁移提示弹窗取消按钮"
                    button_function = "关闭弹窗"
                    current_page = "加速引导页"
                    dialog_name = "加速引导页资源迁移提示弹窗"
                    page_type = "弹窗页"
                    if (finalRequest.appInfo != null) {
                        game_packagename = finalRequest.appInfo.appPackageName
                        set__items("game", finalRequest.appInfo.appPackageName)
                    }
                }
                BiUploadHelper.getInstance().reportClick(click)
            }
            .setOnDismissListener {
                cancelled = true
            }
            .setOnCancelListener {
                cancelled = true
                showMoveResult(activity, request.appInfo, false)
                observer.postRequest(finalRequest)
            }
            .setConfirmText(activity.resources.getString(R.string.yes_recommended))
            .setConfirmClickListener {
                // The check only schedules work, so the click report below is sent right away,
                // whatever the move's outcome.
                checkResourcesBeforeMove(activity, observer, finalRequest)
                //上报bi，资源迁移
                val click = BiEventClick().apply {
                    button_name = "加速引导页资源迁移提示弹窗更新按钮"
                    button_function = "资源迁移"
                    current_page = "加速引导页"
                    dialog_name = "加速引导页资源迁移提示弹窗"
                    page_type = "弹窗页"
                    if (finalRequest.appInfo != null) {
                        game_packagename = finalRequest.appInfo.appPackageName
                        set__items("game", finalRequest.appInfo.appPackageName)
                    }
                }
                BiUploadHelper.getInstance().reportClick(click)
            }.applyTo(dialog)
            .showWhenResumed(activity, TAG)

        // The show event is reported as soon as the dialog is scheduled, even though
        // showWhenResumed may delay the actual display.
        val show = BiEventDialogShow().apply {
            current_page = "加速引导页"
            dialog_type = "弹窗"
            dialog_name = "加速引导页资源迁移提示弹窗"
            if (request.appInfo != null) {
                game_packagename = finalRequest.appInfo.appPackageName
                set__items("game", finalRequest.appInfo.appPackageName)
            }
        }
        BiUploadHelper.getInstance().reportDialogShowEvent(show)
    }

    /**
     * Chooses how to move currentGroup. On Android 13 or later, or below 11, it always calls
     * startCopy. On Android 11 and 12, a group with Android/data entries goes to tryMoveGroup when
     * the game is not installed, and otherwise to startCopy.
     */
    protected fun checkResourcesBeforeMove(
        activity: FragmentActivity,
        observer: CopyRequestEmitter,
        request: Request2
    ) {
        if (null == currentGroup) {
            LogUtil2.i(tag, "MoveResourceFunction/checkFileCount() called with: thread = 【${Thread.currentThread()}】,group = null")
            showMoveResult(activity, request.appInfo, allSucc = false)
            observer.postRequest(request)
            return
        }
        if (SafHelper.isAndroid13OrLater()) {
            startCopy(activity, observer, request)
        } else if (SafHelper.isAndroid11OrLater()) {
            if ((currentGroup?.dataResources?.size ?: 0) > 0) {

                if (isGameInstalled(activity, request.appInfo.appPackageName)) {
                    startCopy(activity, observer, request)
                } else {
                    // The Boolean that tryMoveGroup returns is not used here, so that call must
                    // pass the request on by itself.
                    tryMoveGroup(activity, currentGroup!!, mutableListOf(), observer, request)
                }
            } else {
                startCopy(activity, observer, request)
            }
        } else {
            startCopy(activity, observer, request)
        }
    }


    /**
     * Hook run by CopyRequestEmitter on resume, right before the request reaches the observer. The
     * default does nothing, and any exception it throws is swallowed there.
     */
    open fun prepareMove(
        context: Context,
        observer: Observer<in Request2>,
        request: Request2
    ) {

    }

    abstract fun isGameInstalled(context: Context, packageName: String): Boolean

    abstract fun tryMoveGroup(
        activity: FragmentActivity,
        currentGroup: ResourceGroup,
        mutableListOf: MutableList<String>,
        resourceGroup: CopyRequestEmitter,
        request: Request2
    ): Boolean


    protected fun startCopy(
        activity: FragmentActivity,
        observer: CopyRequestEmitter,
        request: Request2
    ) {
        if (null == currentGroup) {
            showMoveResult(activity, request.appInfo, false)
            observer.postRequest(request)
            return
        }
        // Cleared so that a cancel from an earlier prompt or copy does not stop this run at once.
        cancelled = false
        // A per-package id used to stop the foreground notification once the copy ends or is
        // refused.
        val notifyId = "MoveResourceFunction." + request.appInfo.appPackageName
        // The callback runs right after the dialog is set up, and the work itself goes to the IO
        // pool so the UI thread is not blocked.
        showProgressDialog(activity, request.appInfo) { progress, progressRatio ->
            ThreadPool.io {
                activity.runOnUiThread {
                    // The bar is hidden while counting, and shown again below only when copying
                    // really starts.
                    progress.visibility = View.GONE
                }
                val packageName = request.appInfo?.appPackageName
                val gameId = request.appInfo?.datafinder_game_id
                BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页", "资源迁移", "开始", "否", 0, "否", "否", sizeMb, packageName, gameId)
                startTime = SystemClock.elapsedRealtime()
                val fileCount = FileCount()
                // countFiles is expected to fill fileCount and totalSize. A cancelled count leaves
                // fileCount at 0 or below, which sends control to the else branch.
                countFiles(activity, currentGroup!!, fileCount, progress, progressRatio)
                LogUtil2.i(tag, "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】,fileCount = 【${fileCount}】")
                val size = fileCount.totalSize
                if (fileCount.fileCount > 0 && !cancelled) {
                    sizeMb = FileSizeUtil.toUnitSize(fileCount.totalSize, "MB").toInt()
                    // If the counted size exceeds the free data space, the copy is refused: the
                    // notification is stopped, a toast is shown and the request is passed on.
                    if (size > PathUtil.getDataFreeSpace(activity)) {
                        DownService.stopForegroundExternal(activity, notifyId)
                        activity.runOnUiThread {
                            showMoveResult(activity, request.appInfo, false)
                        }
                        LogUtil2.i(tag, "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】,space not enough")
                        ToastUtil.showToast(activity, activity.resources.getString(R.string.dl_space_not_enough))
                        observer.postRequest(request)
                        if (startTime > 0) {
                            BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页", "资源迁移", "结束", "否", ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt(), "空间不足", "否", sizeMb, packageName, gameId)
                            startTime = 0
                        }
                        return@io
                    }
                    activity.runOnUiThread {
                        progress.visibility = View.VISIBLE
                    }
                    // copyFiles advances processSize and processRatio, and sets fileCount to -1 on
                    // a cancel or failure, as copyDocumentFile does.
                    copyFiles(activity, currentGroup!!, fileCount, progress, progressRatio)
                    if (fileCount.processRatio >= 100) {
                        activity.runOnUiThread {
                            showMoveResult(activity, request.appInfo, true)
                        }
                    }
                    var result = "结束"
                    var completed = ""
                    // Example: a cancel during the copy leaves fileCount at -1, so the report says
                    // the copy was cancelled by hand and not completed.
                    if (!(fileCount.fileCount >= 0 && !cancelled)) {//拷贝被取消
                        val toastMsg = activity.getString(R.string.cancel_success)
                        showToast(activity, toastMsg)
                        result = "手动取消"
                        completed = "否"
                    } else {
                        completed = "是"
                    }
                    if (startTime > 0) {
                        BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页", "资源迁移", result, "否", ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt(), "否", completed, sizeMb, packageName, gameId)
                        startTime = 0
                    }
                    activity.runOnUiThread {
                        // The final prompt shows success only when fileCount is still positive,
                        // meaning no cancel or failure set it to -1.
                        showMoveResult(activity, request.appInfo, fileCount.fileCount > 0)
                    }

                    LogUtil2.i(tag, "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】,copy finish")
                    DownService.stopForegroundExternal(activity, notifyId)
                    observer.postRequest(request)
                } else {//已取消或没有需要拷贝的文件
                    DownService.stopForegroundExternal(activity, notifyId)
                    activity.runOnUiThread {
                        showMoveResult(activity, request.appInfo, false)
                    }
                    val toastMsg = activity.getString(R.string.cancel_success)
                    showToast(activity, toastMsg)
                    observer.postRequest(request)
                    if (startTime > 0) {
                        BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页", "资源迁移", "手动取消", "否", ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt(), "否", "否", sizeMb, packageName, gameId)
                        startTime = 0
                    }
                }
            }
        }
    }


    /**
     * Both methods are called from the IO thread by startCopy, and receive the progress bar and
     * the text view taken from the progress dialog.
     */
    abstract fun countFiles(activity: FragmentActivity, group: ResourceGroup, fileCount: FileCount, processBar: ProgressBar, subTitle: TextView)

    abstract fun copyFiles(activity: FragmentActivity, group: ResourceGroup, fileCount: FileCount, processBar: ProgressBar, subTitle: TextView)

    //显示迁移进度弹窗，并把进度条和提示文字交给回调
    protected fun showProgressDialog(activity: FragmentActivity, info: GaltenorAppInfo?, callback: (ProgressBar, TextView) -> Unit) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_copy_resource_to_op_progress, null)

        // The confirm button acts as the cancel action, and the cancel text is left empty.
        InsideGameDialog.Builder(dialog)
            .setCanceledOnTouchOutside(false)
            .setTitle(activity.getString(R.string.moving_res_title))
            .setMessage("")
            .setCancelText("")
            .setConfirmText(activity.resources.getString(R.string.cancel))
            .setConfirmClickListener {
                showMoveResult(activity, info, false)
                // The IO loops poll this flag. The loading dialog shown next stays up until
                // showToast closes it.
                cancelled = true
                showCancelingDialog(activity)
            }
            .setCustomView(view)
            .applyTo(dialog)
            .showWhenResumed(activity, "")

        val progress = view.findViewById<ProgressBar>(R.id.pb_progress)
        // The view is inflated here, so both lookups find children of the custom layout, and the
        // bar starts at 0.
        progress!!.progress = 0
        val progressRatio = view.findViewById<TextView>(R.id.tv_download_prompt)

        val show = BiEventDialogShow().apply {
            current_page = "加速引导页"
            dialog_type = "弹窗"
            dialog_name = "加速引导页资源迁移中弹窗"
            if (info != null) {
                game_packagename = info.appPackageName
                set__items("game", info.appPackageName)
            }
        }
        BiUploadHelper.getInstance().reportDialogShowEvent(show)

        // Called at once on the current thread, before the dialog is necessarily visible.
        callback(progress, progressRatio)
    }

    protected fun showCancelingDialog(activity: FragmentActivity) {
        loadingDialog = LoadingController(activity)
        loadingDialog!!.showMessage(activity.getString(R.string.canceling), true)
    }

    protected fun showCopyFailedToast(context: Context) {
        // The toast uses the application context, so it does not depend on the activity's window.
        val context1 = context.applicationContext
        val toastMsg = context.getString(R.string.copy_failed)
        showToast(context1, toastMsg)
    }

    /**
     * Besides the toast, this closes the cancel loader on the main thread. When no cancel
     * happened, loadingDialog is null and nothing is closed.
     */
    protected fun showToast(context: Context, msg: String) {
        ToastUtil.showToast(context, msg)
        ThreadPool.mainThread{
            loadingDialog?.onSuccess()
        }
    }

    /**
     * Each call adds a new lifecycle observer. On the first ON_PAUSE, that observer dismisses the
     * dialog, removes itself and, if a timing is still open, reports the move as interrupted by
     * going to the background.
     */
    protected fun showMoveResult(activity: FragmentActivity, info: GaltenorAppInfo?, allSucc: Boolean) {
        //监听生命周期，退到后台时关闭弹窗
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    try {
                        dialog.dismissAllowingStateLoss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    source.lifecycle.removeObserver(this)
                    val packageName = info?.appPackageName
                    val gameId = info?.datafinder_game_id
                    if (startTime > 0) {
                        BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页", "资源迁移", "切到后台或息屏", "否", ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt(), "是", "否", sizeMb, packageName, gameId)
                        startTime = 0
                    }
                }
            }
        }
        activity.lifecycle.addObserver(observer)

        var prompt = activity.getString(R.string.move_res_finish)
        if (allSucc.not()) {
            prompt = activity.getString(R.string.paying_waiting)
        }

        dialog
            .showPrompt(prompt, true)
    }

    //使用DocumentFile拷贝
    protected fun copyDocumentFile(activity: FragmentActivity, srcFile: DocumentFile, resource: GameAttrsResponse.Resource, process: FileCount, callback: (Int) -> Unit) {
        if (cancelled) {
            process.fileCount = -1
            return
        }
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            if (srcFile.isDirectory) {
                val listFiles = srcFile.listFiles()
                for (listFile in listFiles) {
                    if (cancelled) {
                        process.fileCount = -1
                        return
                    }
                    val childName = listFile.name
                    // Children named "", ".", "..", or names holding "/" or NUL are skipped, so no
                    // destination is built outside resource.dest.
                    if (!isPlainFileName(childName)) {
                        LogUtil2.e(tag, "MoveResourceFunction/copyWithDocumentFile() skip entry with invalid name:$childName")
                        continue
                    }
                    // The child resource carries only type, srcUri and dest. Its src field is left
                    // unset.
                    val src2 = GameAttrsResponse.Resource()
                    src2.type = resource.type
                    src2.srcUri = listFile.uri
                    src2.dest = resource.dest + childName
                    val file = File(src2.dest)
                    // Example: dest "/d/" with child folder "x" gives "/d/x/", so its own children
                    // append cleanly, while child file "y.bin" gives "/d/y.bin".
                    if (listFile.isDirectory) {
                        src2.dest += "/"
                        file.mkdirs()
                    } else {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    }
                    copyDocumentFile(activity, listFile, src2, process, callback)
                }
            } else {
                inputStream = activity.contentResolver.openInputStream(srcFile.uri)
                File(resource.dest).parentFile?.mkdirs()
                outputStream = FileOutputStream(resource.dest)
                // The file is copied in 2048-byte chunks, with the cancel flag checked before each
                // read.
                val buffer = ByteArray(2048)
                var length = 0
                while (true) {
                    if (cancelled) {
                        process.fileCount = -1
                        // A cut-off file would pass for a moved one next time, so it is removed.
                        File(resource.dest).delete()
                        break
                    }
                    length = inputStream!!.read(buffer)
                    if (length == -1) break
                    outputStream.write(buffer, 0, length)
                    process.processSize += length
                    // Example: processSize 512 of totalSize 2048 gives 25. The callback fires only
                    // when the whole percent rises, so it is not called once per chunk.
                    val ratio = (process.processSize * 100.0f / process.totalSize).toInt()
                    if (ratio > process.processRatio) {
                        process.processRatio = ratio
                        callback(process.processRatio)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil2.e(tag, "MoveResourceFunction/copyWithDocumentFile() called with: thread = 【${Thread.currentThread()}】,error when copy:" + e.message)
            e.printStackTrace()
            process.fileCount = -1
            showCopyFailedToast(activity)
        } finally {
            // The output stream is flushed before closing, and any close error is only printed.
            try {
                inputStream?.close()
                if (outputStream != null) {
                    outputStream?.flush()
                    outputStream?.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //文件名只能是单级名称，不能包含路径分隔符或上级目录
    private fun isPlainFileName(name: String?): Boolean {
        // Examples: "a.bin" passes, while "..", "a/b" and null are rejected.
        return !name.isNullOrEmpty()
            && name != "."
            && name != ".."
            && !name.contains('/')
            && !name.contains('\u0000')
    }

    //使用mv命令移动文件
    protected fun moveResource(resource: GameAttrsResponse.Resource): Int {
        //移动
        val destFile = File(resource.dest)
        val srcFile = File(resource.src)
        if (!srcFile.exists()) {//如果源文件不存在则无需移动
            return 0
        }
        var percess: Process? = null
        var result = 0
        try {
            // This string is only logged. The exec call below passes the paths as separate
            // arguments, so spaces in them are not split.
            val mvCmd = "mv ${srcFile.absolutePath} ${destFile.absolutePath}"
            if (!destFile.parentFile.exists()) {//如果目标文件夹不存在
                //创建文件夹
                destFile.parentFile.mkdirs()
            }
            Log.d(tag, "mv command:$mvCmd")
            percess = Runtime.getRuntime().exec(arrayOf("mv", srcFile.absolutePath, destFile.absolutePath))
            // Blocks the calling thread until mv finishes, so this must not run on the UI thread.
            percess.waitFor()
            val exitValue = percess.exitValue()
            if (exitValue == 0) {//成功
                Log.d(tag, "move  resource success")
                result = 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag, "move  resource failed:command(mv ${srcFile.absolutePath} ${destFile.absolutePath})")
        } finally {
            percess?.destroy()
        }
        return result
    }

    /**
     * The name is the group key from the resources, and toString returns it for logging.
     */
    class ResourceGroup(private var name: String) {
        val resources: MutableList<GameAttrsResponse.Resource> = mutableListOf<GameAttrsResponse.Resource>()
        val dataResources: MutableList<GameAttrsResponse.Resource> = mutableListOf<GameAttrsResponse.Resource>()

        override fun toString(): String {
            return name
        }
    }

    /**
     * Shared progress state for one group. fileCount -1 marks a cancelled or failed copy, and
     * processRatio is a whole percent from 0 to 100.
     */
    class FileCount {
        var fileCount: Int = 0
        var totalSize: Long = 0
        var processSize: Long = 0
        var processRatio: Int = 0

        /**
         * Clears all four values so one instance can be reused for another group.
         */
        fun reset() {
            fileCount = 0
            totalSize = 0
            processSize = 0
            processRatio = 0
        }

        /** The assistant could not be asked: the count is marked -1, as a failed copy. */
        fun onFail() {
            fileCount = -1
        }

        override fun toString(): String {
            return "FileCount{fileCount=$fileCount, totalSize=$totalSize, processSize=$processSize,processRito=$processRatio}"
        }
    }

    /**
     * Wraps an Intent returned from a permission request, exposing it through intent as well.
     */
    class PermissionResult(val permissionResult: Intent?) {
        val intent: Intent?
            get() = permissionResult
    }

    /**
     * Ties a function to the activity and downstream observer, so every path can hand the request
     * on the same way.
     */
    class CopyRequestEmitter(
        val activity: FragmentActivity,
        val obj: MoveResourceFunction,
        val observer: Observer<in Request2>
    ) {

        fun postRequest(request: Request2) {
            // Posted to the main thread, where lifecycle observers must be added. If the activity
            // is already resumed, ON_RESUME arrives as soon as the observer is added.
            ThreadPool.mainThread {
                activity.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (Lifecycle.Event.ON_RESUME == event) {
                            try {
                                // The observer is removed first, so a later resume cannot deliver
                                // the same request twice.
                                source.lifecycle.removeObserver(this)
                                obj.prepareMove(activity, observer, request)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // Placed in finally so the request reaches the observer even when
                                // prepareMove throws.
                                observer.onNext(request)
                            }
                        }
                    }
                })
            }
        }
    }


    companion object {
        private const val ANDROID_DATA_PATH = "/Android/data"
        /**
         * Group 1 captures the package directory and group 2 everything after it, and both must be
         * non-empty.
         */
        private const val ANDROID_DATA_REGEX = "/Android/data/([^/]+)/(.+)"
        const val TAG = "MoveResourceFunction"
    }
}
