package com.galtenor.kxqp.community.widgets.dialog

import android.content.Context
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.DialogRequest
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.FlexRequestInterceptorNode
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import java.util.Calendar

/**
 * 游戏结束后弹窗链中的活动弹窗：有可展示的活动时弹出，关闭后交给下一个节点；没有时直接交给下一个节点
 */
class ActivityDialogNode : FlexRequestInterceptorNode() {

    override fun getName(): String = "ActivityDialogNode"

    override fun handle(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
        val activity = request.activity
        ThreadPool.io {
            val info = ActivityDialogLauncher.queryInfo(activity, TYPE)
            ThreadPool.mainThread {
                if (info == null || ActivityUtils.isActivityFinished(activity)) {
                    passOn()
                } else {
                    val dialog = ActivityDialog(activity)
                    dialog.setDialogInfo(info)
                    dialog.setOnDismissListener { passOn() }
                    dialog.show()
                    request.response.setHandled(true)
                }
            }
        }
    }

    /**
     * 活动弹窗的展示记录：每种弹窗每天最多展示一次
     */
    object ActivityDialogRecord {
        private const val SP_NAME = "sp_activity_dialog_record"
        private const val MAX_SHOWS_PER_DAY = 1

        @JvmStatic
        fun canShow(context: Context, type: Int): Boolean {
            val sp = SharedPrefsHelper.getSharedPreferences(context, SP_NAME)
            if (sp.getLong(checkKey(type), 0L) < startOfToday()) {
                return true
            }
            return sp.getInt(countKey(type), 0) < MAX_SHOWS_PER_DAY
        }

        /**
         * A check on a new day starts that day's count afresh.
         */
        @JvmStatic
        fun updateCheckTime(context: Context, type: Int) {
            val sp = SharedPrefsHelper.getSharedPreferences(context, SP_NAME)
            val editor = sp.edit()
            if (sp.getLong(checkKey(type), 0L) < startOfToday()) {
                editor.putInt(countKey(type), 0)
            }
            editor.putLong(checkKey(type), System.currentTimeMillis()).apply()
        }

        @JvmStatic
        fun incrementShowCount(context: Context, type: Int) {
            val sp = SharedPrefsHelper.getSharedPreferences(context, SP_NAME)
            sp.edit().putInt(countKey(type), sp.getInt(countKey(type), 0) + 1).apply()
        }

        private fun checkKey(type: Int) = "check_time_$type"

        private fun countKey(type: Int) = "show_count_$type"

        private fun startOfToday(): Long {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }
    }

    private companion object {
        const val TYPE = 1
    }
}
