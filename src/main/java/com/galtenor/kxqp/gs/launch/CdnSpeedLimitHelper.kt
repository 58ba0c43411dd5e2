/*
 * Shows a full-screen dialog with download progress and a dismissible paid-upgrade prompt for one
 * package, and stores per-package flags that decide whether the prompt is offered again.
 * CdnSpeedLimitHelper keeps one dialog reference and forwards progress and title updates to it,
 * while the dialog re-shows its prompt on a main-thread timer until a configured count is reached.
 * CdnSpeedLimitConfig reads limits from a JSON string under "cdn_limit_popup" in "sp_config" and
 * keeps "ues_limit", "has_show" and "update_in_game" in a preferences file named after the
 * package. The update_in_game flag set by saveUpdateInGame is read and then removed by
 * updateUsesLimit or saveUsesLimit, so it affects only the next of those calls.
 */
package com.galtenor.kxqp.gs.launch

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.trackClick
import com.mibelor.tracker.trackDialogShow
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils

class CdnSpeedLimitHelper(
    val fragmentActivity: FragmentActivity,
    val pkgName: String
) {

    /**
     * The dialog this helper drives; the update methods do nothing while it is null.
     */
    private var dialog: CdnSpeedLimitDialog? = null

    fun show() {
        // An earlier dialog is dismissed before a new one is created, so the old one is not left
        // on screen.
        dialog?.dismissAllowingStateLoss()
        dialog = CdnSpeedLimitDialog().also {
            // pkgName must be set before show, because showPrompt runs from onCreateView and saves
            // has_show under this name.
            it.pkgName = pkgName
            it.show(fragmentActivity.supportFragmentManager, "cdnLimit")
        }
    }

    /**
     * Calls made before the dialog's view is created change nothing, since its view fields are
     * still null.
     */
    fun updateProgress(progress: Int) {
        dialog?.updateProgress(progress)
    }

    fun updateTitle(title: String?) {
        dialog?.updateTitle(title)
    }

    fun dismiss() {
        // The reference is kept after dismissal, so later updates still go to the dismissed
        // fragment until show() replaces it.
        dialog?.dismissAllowingStateLoss()
    }

    /**
     * Full-screen dialog with a progress bar and percentage text, plus a prompt area with close
     * and purchase buttons that is hidden and re-shown on a timer.
     */
    class CdnSpeedLimitDialog : DialogFragment(), Trackable {

        /** 提示语 */
        private var titleView: TextView? = null

        /** 进度条 */
        private var progressBar: ProgressBar? = null

        /** 下载中提示 */
        private var downloadPromptView: TextView? = null

        /** 内容区域 */
        private var contentView: View? = null

        /** 关闭 */
        private var closeView: View? = null

        /**
         * Every show, hide, schedule and dismiss path clears this handler before acting, so at
         * most one delayed re-show is pending.
         */
        private val handler = Handler(Looper.getMainLooper())

        var pkgName: String? = null

        /**
         * 已显示的次数（与配置的 showCount 对比）
         */
        private var showCount = 0

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = inflater.inflate(R.layout.dialog_cdn_speed_limit_dialog, container, false)

            titleView = view.findViewById(R.id.prompt_title)
            progressBar = view.findViewById(R.id.pb_progress)
            downloadPromptView = view.findViewById(R.id.tv_download_prompt)
            contentView = view.findViewById(R.id.cl_content)

            closeView = view.findViewById(R.id.iv_close)
            // Closing hides only the prompt, not the dialog; the progress stays visible and the
            // prompt can return after the configured interval.
            closeView?.setOnClickListener {
                if (!ClickGuard.isFastClick(it)) {
                    hidePromptAndReschedule()
                    closeView?.trackClick("关闭按钮")
                }
            }
            view.findViewById<View>(R.id.tv_purchase_vip).setOnClickListener {
                if (!ClickGuard.isFastClick(it)) {
                    VipUtil.openVipPurchasePage(activity)
                    it.trackClick("立即开通按钮")
                }
            }

            // The prompt is offered each time the view is created and counts against showCount.
            showPrompt()

            return view
        }

        /**
         * Returns early when detached or when showCount has reached the configured total; with the
         * default total of 3 the fourth call does nothing. It also marks has_show, which makes
         * buildConfig return null for this package afterwards.
         */
        private fun showPrompt() {
            val context = context ?: return
            if (showCount >= CdnSpeedLimitConfig.getShowCount(context)) return
            showCount++
            handler.removeCallbacksAndMessages(null)
            contentView?.visibility = View.VISIBLE
            closeView?.visibility = View.VISIBLE
            CdnSpeedLimitConfig.saveHasShown(context, pkgName, true)
            // The show event is posted to the view's message queue instead of being tracked
            // inline.
            contentView?.post { contentView?.trackDialogShow() }
        }

        private fun hidePromptAndReschedule() {
            handler.removeCallbacksAndMessages(null)
            contentView?.visibility = View.GONE
            closeView?.visibility = View.GONE
            scheduleShowPrompt()
        }

        /**
         * Re-arms the prompt only while the host activity is alive and showings remain; with the
         * default interval of 300000 ms it returns five minutes after being closed. showPrompt
         * does not reschedule, so each close allows one further showing.
         */
        private fun scheduleShowPrompt() {
            val activity = activity ?: return
            if (ActivityUtils.isActivityFinished(activity)) return
            if (showCount >= CdnSpeedLimitConfig.getShowCount(activity)) return
            handler.removeCallbacksAndMessages(null)
            val interval = CdnSpeedLimitConfig.getInterval(activity)
            handler.postDelayed({ showPrompt() }, interval)
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // A missing progress bar counts as 100, so nothing is tracked when the view was never
            // created; a value below 100 means the dialog closed before the download finished.
            val progress = progressBar?.progress ?: 100
            if (progress < 100) {
                contentView?.trackClick("资源进入后台下载")
            }
        }

        override fun onStart() {
            super.onStart()
            // Here dialog is the fragment's own Dialog, not the helper's field.
            dialog?.let {
                val window = it.window
                if (window != null) {
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // A transparent background, full dim and match-parent layout make the content
                    // fill the screen over a fully dimmed backdrop.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    window.setDimAmount(1f)

                    window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun updateProgress(progress: Int) {
            progressBar?.progress = progress
            // For example, 42 shows as "42%".
            downloadPromptView?.text = "$progress%"
        }

        fun updateTitle(title: String?) {
            titleView?.text = title
        }

        override fun show(manager: FragmentManager, tag: String?) {
            // Skips showing when the dialog is already showing and not being removed, and when the
            // manager's state is saved, where committing the fragment would throw.
            if (dialog?.isShowing != true || isRemoving) {
                if (!manager.isStateSaved) {
                    super.show(manager, tag)
                }
            }
        }

        override fun dismiss() {
            // Clearing first stops a pending re-show from touching views after dismissal.
            handler.removeCallbacksAndMessages(null)
            super.dismiss()
        }

        override fun dismissAllowingStateLoss() {
            handler.removeCallbacksAndMessages(null)
            super.dismissAllowingStateLoss()
        }

        override fun trackParams(trackParams: TrackParams) {
            trackParams.dialogName("CDN更新付费提示弹窗")
            trackParams.dialogType("弹窗")
            trackParams.pageName("游戏外")
            trackParams.notJointPageData()
        }
    }

    /**
     * Reads prompt limits from shared JSON config and stores per-package prompt flags.
     */
    object CdnSpeedLimitConfig {

        /**
         * 获取 sp_config 配置
         */
        private fun getSpConfig(context: Context): SharedPreferences {
            // Falls back to the given context when no application context is available.
            val appCtx = context.applicationContext ?: context
            return appCtx.getSharedPreferences("sp_config", Context.MODE_PRIVATE)
        }

        /**
         * 获取提示持续时间(ms)
         */
        fun getDuration(context: Context): Long {
            // Seconds in the JSON become milliseconds: "toastShowTime":8 gives 8000, a missing key
            // gives 5 and so 5000, and 0 or less also falls back to 5000, as does malformed JSON.
            val configStr = getSpConfig(context).getString("cdn_limit_popup", "") ?: ""
            if (configStr.isEmpty()) return 5000L
            return try {
                val obj = JSONObject(configStr)
                val value = obj.optLong("toastShowTime", 5) * 1000L
                if (value > 0) value else 5000L
            } catch (e: Exception) {
                Log.e("CdnSpeedLimitHelper", "getDuration: $e")
                5000L
            }
        }

        /**
         * 获取提示间隔(ms)
         */
        fun getInterval(context: Context): Long {
            val configStr = getSpConfig(context).getString("cdn_limit_popup", "") ?: ""
            if (configStr.isEmpty()) return 300000L
            return try {
                val obj = JSONObject(configStr)
                // Same conversion: the default 300 seconds gives 300000 ms, and
                // "toastShowIntervalTime":60 gives 60000.
                val value = obj.optLong("toastShowIntervalTime", 300) * 1000L
                if (value > 0) value else 300000L
            } catch (e: Exception) {
                Log.e("CdnSpeedLimitHelper", "getInterval: $e")
                300000L
            }
        }

        /**
         * 获取总提示次数
         */
        fun getShowCount(context: Context): Int {
            val configStr = getSpConfig(context).getString("cdn_limit_popup", "") ?: ""
            if (configStr.isEmpty()) return 3
            return try {
                val obj = JSONObject(configStr)
                // No lower bound is applied, so 0 or a negative value stops the dialog from
                // showing the prompt and makes buildConfig return null.
                obj.optInt("toastShowCount", 3)
            } catch (e: Exception) {
                Log.e("CdnSpeedLimitHelper", "getShowCount: $e")
                3
            }
        }

        private fun getShowLagDelay(context: Context): Long {
            val configStr = getSpConfig(context).getString("cdn_limit_popup", "") ?: ""
            if (configStr.isEmpty()) return 180 * 1000L
            return try {
                val obj = JSONObject(configStr)
                // Unlike duration and interval, the result is not checked for being positive:
                // "durationWithLag":0 yields 0 ms.
                val durationWithLag = obj.optLong("durationWithLag", 180)
                durationWithLag * 1000L
            } catch (e: Exception) {
                Log.e("CdnSpeedLimitHelper", "getShowLagDelay: $e")
                180 * 1000L
            }
        }

        @JvmStatic
        fun buildConfig(context: Context, pkgName: String): String? {
            val showCount = getShowCountFor(context, pkgName)
            if (showCount <= 0) return null
            val jsonObject = JSONObject()
            jsonObject.putOpt("showCount", showCount)
            jsonObject.putOpt("duration", getDuration(context))
            jsonObject.putOpt("interval", getInterval(context))
            jsonObject.putOpt("showLagDelay", getShowLagDelay(context))
            return jsonObject.toString()
        }

        private fun getPrefsName(pkgName: String) = "sp_cdn_limit_$pkgName"

        /**
         * 获取针对当前包名的下载弹窗提示次数
         * @param context Context
         * @param pkgName String
         * @return Int 0 或 [getShowCount]
         */
        private fun getShowCountFor(context: Context, pkgName: String): Int {
            val appCtx = context.applicationContext ?: context
            val sp = appCtx.getSharedPreferences(getPrefsName(pkgName), Context.MODE_PRIVATE)
            // has_show wins over ues_limit: once the prompt was shown, the package gets 0 whatever
            // ues_limit says.
            val hasShown = sp.getBoolean("has_show", false)
            if (hasShown) {
                return 0
            }
            val useLimit = sp.getBoolean("ues_limit", false)
            if (useLimit) return getShowCount(context)
            return 0
        }

        /**
         * 更新用户是否使用了限速资源
         */
        fun updateUsesLimit(context: Context, pkgName: String, id: Boolean, launchGame: Boolean, isValid: Int) {
            val appCtx = context.applicationContext ?: context
            val sp = appCtx.getSharedPreferences(getPrefsName(pkgName), Context.MODE_PRIVATE)
            // Three cases set ues_limit: id and launchGame both true set it outright; otherwise a
            // pending update_in_game makes it true on an MD5 match or when isValid is 1 for a
            // non-VIP user; otherwise it needs id, isValid 1 and a non-VIP user. For example, id
            // true, launchGame false, no flag, isValid 1 and a VIP user gives false.
            val useLimit = if (id && launchGame) {
                true
            } else if (sp.getBoolean("update_in_game", false)) {
                val spConfig = SharedPrefsHelper.get(context, "sp_config")
                val key = String.format("sp_key_local_game_resource_config_md5_%s", pkgName)
                val nowRecord = spConfig.getString(key, "")
                val key2 = String.format("sp_key_local_game_resource_config_md5_limit_%s", pkgName)
                val cdnMd5 = spConfig.getString(key2, "")
                // An empty or missing current record never counts as a match, even when the limit
                // record is empty too.
                val md5Match = !nowRecord.isNullOrEmpty() && nowRecord == cdnMd5
                md5Match || (isValid == 1 && !UserInfoHelper.getInstance().isVip(context))
            } else {
                id && isValid == 1 && !UserInfoHelper.getInstance().isVip(context)
            }
            // update_in_game is removed in the same edit that writes the result, so it counts for
            // one evaluation only.
            sp.edit().remove("update_in_game").putBoolean("ues_limit", useLimit).apply()
        }

        @JvmStatic
        fun saveHasShown(context: Context, pkgName: String?, showed: Boolean) {
            // A null or empty package name writes nothing, which covers a dialog shown without
            // pkgName.
            if (pkgName.isNullOrEmpty()) return
            val appCtx = context.applicationContext ?: context
            appCtx.getSharedPreferences(getPrefsName(pkgName), Context.MODE_PRIVATE)
                .edit().putBoolean("has_show", showed).apply()
        }

        @JvmStatic
        fun saveUpdateInGame(context: Context, pkgName: String) {
            // Only sets the flag; the next updateUsesLimit or saveUsesLimit reads and removes it.
            val appCtx = context.applicationContext ?: context
            appCtx.getSharedPreferences(getPrefsName(pkgName), Context.MODE_PRIVATE)
                .edit().putBoolean("update_in_game", true).apply()
        }

        @JvmStatic
        fun saveUsesLimit(context: Context, pkgName: String, isValid: Int) {
            val appCtx = context.applicationContext ?: context
            val sp = appCtx.getSharedPreferences(getPrefsName(pkgName), Context.MODE_PRIVATE)
            val updateInGame = sp.getBoolean("update_in_game", false)
            // Without a pending update_in_game this always writes false, clearing any earlier
            // ues_limit for the package.
            val usesLimit = updateInGame && isValid == 1 &&
                    !UserInfoHelper.getInstance().isVip(context)
            sp.edit().remove("update_in_game").putBoolean("ues_limit", usesLimit).apply()
        }
    }
}
