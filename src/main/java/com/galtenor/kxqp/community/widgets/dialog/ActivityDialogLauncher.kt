/*
 * Loads activity-dialog data on the IO pool and shows an ActivityDialog on the main thread. launch
 * starts a fetch only when GameEndDialogHelper reports no current package and no fetch is already
 * in progress. queryInfo first asks ActivityDialogRecord whether showing is allowed, then sends
 * the installed package names to CommunitySource. On a code-1 response it updates the record's
 * check time and show count.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.app.Activity
import androidx.annotation.WorkerThread
import com.galtenor.kxqp.community.helper.GameEndDialogHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ActivityDialogInfo
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.repository.AppRepository

object ActivityDialogLauncher {
    /**
     * Set by launch and cleared by fetchAndShow on the IO thread. It blocks overlapping fetches.
     */
    private var requesting = false
    /**
     * 展示弹窗
     * @param activity 上下文
     */
    @JvmStatic
    @JvmOverloads
    fun launch(activity: Activity, type : Int = 1) {
        // Either condition blocks the fetch. For example, when a request is still pending, a
        // second launch returns without doing anything.
        if (!(GameEndDialogHelper.hasCurrentPkg()  || requesting)) {
            requesting = true
            ThreadPool.io { fetchAndShow(activity,type) }
        }
    }

    private fun fetchAndShow(activity: Activity,type : Int) {
        val info = queryInfo(activity,type)
        // Clears the flag on a null result, so a later launch can try again.
        if (info == null) {
            requesting = false
            return
        }
        ThreadPool.mainThread {
            showInfoDialog(activity, info)
        }
        // Cleared as soon as the show is posted, before the dialog actually appears on the main
        // thread.
        requesting = false
    }

    private fun showInfoDialog(activity: Activity, info: ActivityDialogInfo) {
        // The activity may have finished while the request was running. In that case no dialog is
        // created.
        if (ActivityUtils.isActivityFinished(activity)) {
            return
        }
        val dialog = ActivityDialog(activity)
        dialog.setDialogInfo(info)
        dialog.show()
    }

    /**
     * Runs on the IO pool through fetchAndShow. Returns null when showing is not allowed, the
     * response is missing or not code 1, or the id is 0.
     */
    @WorkerThread
    internal fun queryInfo(activity: Activity,type : Int): ActivityDialogInfo? {
        // 带打活动弹窗
        val isCan = ActivityDialogNode.ActivityDialogRecord.canShow(activity,type)
        if (!isCan) return null
        // 查询当前用户安装的所有app
        val localPkgNames = AppRepository.getInstance(activity).getAllApps()
            .map { it.appPackageName }
            .joinToString(",")
        // The package names are joined with commas, for example "a.b,c.d". An empty app list gives
        // "".
        val info: ActivityDialogInfo? = CommunitySource.fetchActivityDialog(activity,localPkgNames,type)?.let {
            // The check time and show count are updated for every code-1 response, even one whose
            // id is 0.
            if (it.code == 1) {
                ActivityDialogNode.ActivityDialogRecord.updateCheckTime(activity,type)
                ActivityDialogNode.ActivityDialogRecord.incrementShowCount(activity,type)
                // An id of 0 is treated as no dialog, so null is returned.
                if ((it.data as ActivityDialogInfo).id != 0) {
                    it.data as ActivityDialogInfo
                } else {
                    null
                }
            } else {
                null
            }
        }
        return info
    }

}
