/*
 * Runs one resource move off the main thread, after showMovingProgressDialog hands this callback
 * the progress bar and subtitle it created. It counts the files through func.countFiles, checks
 * the total against free storage, copies through func.copyFiles, then shows the result dialog on
 * the UI thread. Every branch cancels the notification and calls observer.postResult, so the
 * launch flow always continues. State is shared through func: canceled is set from the UI thread,
 * and startTime and sizeMb feed the analytics calls. Each report zeroes startTime so that only one
 * end event is sent per move.
 */
package com.galtenor.kxqp.gs.launch.function

import android.os.SystemClock
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.launch.function.MoveResourceBaseFunc.FileCount
import com.galtenor.kxqp.gs.launch.function.MoveResourceBaseFunc.ObserverWrapper
import com.galtenor.kxqp.gs.multi.down.DownService
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.StorageUtil
import com.galtenor.kxqp.util.ToastUtil
import interceptor.LaunchInterceptor
import com.android.app.util.log.AppLogger
import tracker.Analytics

/**
 * Implements the (ProgressBar, TextView) -> Unit function type so it can be passed as the callback
 * of showMovingProgressDialog.
 */
class FileCountCallback(
    private val activity: FragmentActivity,
    private val request: LaunchInterceptor.ApexResult,
    private val func: MoveResourceBaseFunc,
    private val notifyId: String,
    private val observer: ObserverWrapper,
) : (ProgressBar, TextView) -> Unit {
    /**
     * Counting and copying block on file I/O, so the whole flow runs on the IO pool; UI changes
     * are posted back with runOnUiThread.
     */
    override fun invoke(processProgress: ProgressBar, subTitle: TextView) {
        ThreadPool.io {
            showFileCountDialog(activity, request, func, processProgress, subTitle, notifyId, observer)
        }
    }

    private fun showFileCountDialog(
        activity: FragmentActivity,
        request: LaunchInterceptor.ApexResult,
        func: MoveResourceBaseFunc,
        processProgress: ProgressBar,
        subTitle: TextView,
        notifyId: String,
        observer: ObserverWrapper,
    ) {
        // The bar stays hidden while counting, because no total is known yet to measure against.
        activity.runOnUiThread {
            processProgress.visibility = View.GONE
        }
        // Both stay null when the request has no app info; the analytics calls accept the nulls.
        var gamePackageName: String? = null
        var datafinderId: String? = null
        if (request.appInfo() != null) {
            gamePackageName = request.appInfo().appPackageName
            datafinderId = request.appInfo().datafinder_game_id
        }
        Analytics.getInstance().reportResourceMove("游戏加速页", "资源迁移", "开始", "否", 0, "否",
                "否", func.sizeMb, gamePackageName, datafinderId)
        // A non-zero startTime marks the move as being timed. The end reports here and the
        // ON_PAUSE observer in showResultDialog compute the elapsed seconds from it.
        func.startTime = SystemClock.elapsedRealtime()
        val fileCount = FileCount()
        // Blocks until counting ends; the subclass fills fileCount.count and fileCount.totalSize.
        func.countFiles(activity, func.currentGroup!!, fileCount, processProgress, subTitle)
        AppLogger.i(func.getTag(), "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】" +
                ",fileCount = 【$fileCount】")
        // A count of zero or less takes the last branch, which reports a manual cancel and shows
        // the unfinished dialog.
        if (fileCount.count > 0) {
            // The user may have pressed cancel in the progress dialog while counting was in
            // progress.
            if (!func.canceled) {
                // Stored on func so that every later analytics report, including the
                // background-switch one, carries the same size.
                func.sizeMb = FileSizeUtil.convertSize(fileCount.totalSize, "MB").toInt()
                // A total exactly equal to the free space still counts as enough.
                val enough = fileCount.totalSize <= StorageUtil.getAvailableSpace(activity)
                if (enough) {
                    var suc = true
                    activity.runOnUiThread {
                        processProgress.visibility = View.VISIBLE
                    }
                    // Blocks until copying ends or is cancelled; copyWithDocumentFile marks a
                    // cancel or an error by setting count to -1.
                    func.copyFiles(activity, func.currentGroup!!, fileCount, processProgress, subTitle)
                    // processRatio reaches 100 only when processSize has caught up with totalSize.
                    if (fileCount.processRatio >= 100) {
                        activity.runOnUiThread {
                            func.showResultDialog(activity, request.appInfo(), true)
                        }
                    }
                    // Any non-negative count means no cancel or error was recorded during the
                    // copy.
                    suc = fileCount.count >= 0
                    var operation = ""
                    var missData = "否"
                    // Even a copy that finished is reported as a cancel if canceled was set
                    // afterwards.
                    if (suc && !func.canceled) {
                        operation = "结束"
                        missData = "是"
                    } else {
                        func.showToast(activity, activity.getString(R.string.cancel_success))
                        operation = "手动取消"
                        missData = "否"
                    }
                    // Skipped when startTime was already zeroed, for example by the ON_PAUSE
                    // report after the app went to the background.
                    if (func.startTime > 0) {
                        Analytics.getInstance().reportResourceMove("游戏加速页", "资源迁移", operation, "否",
                                ((SystemClock.elapsedRealtime() - func.startTime) / 1000).toInt(), "否",
                                missData, func.sizeMb, gamePackageName, datafinderId)
                        func.startTime = 0
                    }
                    // A val copy of suc for the lambda posted to the UI thread.
                    val finalSuc = suc
                    activity.runOnUiThread {
                        func.showResultDialog(activity, request.appInfo(), fileCount.count > 0 && finalSuc)
                    }
                    AppLogger.i(func.getTag(), "MoveResourceFunction/showFileCountDialog() called with: thread = 【${Thread.currentThread()}】" +
                            ",copy finish")
                    // notifyId is the same "MoveResourceFunction." + package name id that
                    // startMove built.
                    DownService.cancelNotification(activity, notifyId)
                    observer.postResult(request)
                } else {
                    // The copy is never started; the dialog shows the unfinished text and a toast
                    // reports the lack of space.
                    DownService.cancelNotification(activity, notifyId)
                    activity.runOnUiThread {
                        func.showResultDialog(activity, request.appInfo(), false)
                    }
                    AppLogger.i(func.getTag(), "MoveResourceFunction/showFileCountDialog() called with: " +
                            "thread = 【${Thread.currentThread()}】" +
                            ",space not enough")
                    ToastUtil.showToast(activity, activity.resources.getString(R.string.dl_space_not_enough))
                    observer.postResult(request)

                    if (func.startTime > 0) {
                        Analytics.getInstance().reportResourceMove("游戏加速页", "资源迁移", "结束", "否",
                                ((SystemClock.elapsedRealtime() - func.startTime) / 1000).toInt(),
                                "空间不足", "否", func.sizeMb, gamePackageName, datafinderId)
                        func.startTime = 0
                    }
                }
            } else {
                // Canceled during counting, so nothing has been copied.
                DownService.cancelNotification(activity, notifyId)
                activity.runOnUiThread {
                    func.showResultDialog(activity, request.appInfo(), false)
                }
                func.showToast(activity, activity.getString(R.string.cancel_success))
                observer.postResult(request)

                if (func.startTime > 0) {
                    Analytics.getInstance().reportResourceMove("游戏加速页", "资源迁移", "手动取消", "否",
                            ((SystemClock.elapsedRealtime() - func.startTime) / 1000).toInt(),
                            "否", "否", func.sizeMb, gamePackageName, datafinderId)
                    func.startTime = 0
                }
                // Returns early, although nothing follows the if-else anyway.
                return
            }
        } else {
            // A count of zero ends here, and so does any negative count the subclass returns.
            DownService.cancelNotification(activity, notifyId)
            activity.runOnUiThread {
                func.showResultDialog(activity, request.appInfo(), false)
            }
            func.showToast(activity, activity.getString(R.string.cancel_success))
            observer.postResult(request)

            if (func.startTime > 0) {
                Analytics.getInstance().reportResourceMove("游戏加速页", "资源迁移", "手动取消", "否",
                        ((SystemClock.elapsedRealtime() - func.startTime) / 1000).toInt(),
                        "否", "否", func.sizeMb, gamePackageName, datafinderId)
                func.startTime = 0
            }
        }
    }
}
