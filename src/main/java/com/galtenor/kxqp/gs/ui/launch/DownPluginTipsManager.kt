/*
 * Shows an estimated remaining time, or a help link, while a plugin package downloads and
 * installs, with the layout and behaviour chosen by the AbTestConfig branch. Download progress
 * arrives through recordProgress, which posts it to a background HandlerThread. On that same
 * thread, countdownTask ticks once per second: calcLeftTime combines a per-SDK install time with a
 * download estimate from calcLeftDownloadTime and stores the result in the shared sLeftTime. Views
 * change only on the main thread through ThreadPool.mainThread. show restarts the ticking and
 * binds exposure tracking, and hide stops it and clears those bindings.
 */
package com.galtenor.kxqp.gs.ui.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.bytedancebi.viewtracker.ExTextView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.feedback.FeedbackUtils
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QQGroupBean
import com.galtenor.kxqp.gs.ui.home.dpToPx
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NetUtils
import com.galtenor.kxqp.gs.util.TextJoiner
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.publicnumber.QqPublicNumber
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.JvmStatic
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 功能：压缩包下载时间
 */
class DownPluginTipsManager(
    val context: Context,
    private val rootView: View
) {
    /**
     * Passed into every tracking binding, so set it before show for the bindings to use it.
     */
    private var trackerRxBus: ViewTrackerRxBus? = null
    private var bindDisposables: CompositeDisposable? = null
    /**
     * Summed positions from the previous estimate; since estimates run once per tick, the
     * difference is read as bytes per second, and the first call counts everything already
     * downloaded.
     */
    private var lastPos = 0L

    /**
     * 进入安装阶段后已过去的秒数
     */
    private var elapsedSeconds = 0F

    /**
     * Keyed by keyTag and summed across keys; both maps are written in recordProgress's posted
     * task and read in calcLeftDownloadTime, both on the handler thread.
     */
    private val sizeMap = mutableMapOf<Int, Long>()

    private val positionMap = mutableMapOf<Int, Long>()

    /**
     * Seconds assumed for local installation on each SDK level.
     */
    private val sdkLeftTimeMap = mutableMapOf<Int, Int>().apply {
        put(Build.VERSION_CODES.O, 41)
        put(Build.VERSION_CODES.O_MR1, 41)
        put(Build.VERSION_CODES.P, 31)
        put(Build.VERSION_CODES.Q, 30)
        put(Build.VERSION_CODES.R, 15)
        put(Build.VERSION_CODES.S, 12)
        put(Build.VERSION_CODES.S_V2, 12)
        put(Build.VERSION_CODES.TIRAMISU, 5)
    }

    /**
     * 基础时间，取当前系统版本在 sdkLeftTimeMap 中的值，没有时为 30
     */
    private val baseTime = sdkLeftTimeMap[Build.VERSION.SDK_INT] ?: 30
    /**
     * 剩余时间
     */
    private var leftTime = baseTime.toFloat()

    /**
     * Floor for the displayed time; in branches 1 and 2, ticking stops once the value reaches it.
     */
    private val minLeftTime = 1F

    /**
     * 剩余下载时间的上限，只减不增
     */
    private var maxDownloadTime = 300F

    /**
     * Null unless branch 1, 2 or 3 is active, which makes recordProgress and the countdown do
     * nothing in other branches.
     */
    private var handler: Handler? = null

    /**
     * Runs on the handler thread, once per second after show.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            val leftTime = calcLeftTime()
            val txt = getLeftTimeText()
            if (AbTestConfig.isAbTest1() || AbTestConfig.isAbTest2()) {
                ThreadPool.mainThread {
                    setTipsText(this@DownPluginTipsManager, txt)
                }

                // Reschedules while above 1 second; at 1 it stops and rebinds the label under a
                // "stuck at 1 second" tracking event.
                if (leftTime > this@DownPluginTipsManager.minLeftTime) {
                    handler?.postDelayed(this, 1000L)
                } else {
                    // 倒计时到达minLeftTime，停止倒计时，把跟踪控件的跟踪事件改为“卡1秒”
                    var tv = tvDownPluginTipsAb1
                    var event = "套件安装-剩余时间卡1秒"
                    if (AbTestConfig.isAbTest2()) {
                        tv = tvDownPluginTips
                        event = "套件安装-剩余时间可启动游戏卡1秒"
                    }
                    bindTrackView(tv, event)
                }
            } else if (AbTestConfig.isAbTest3()) {
                // With baseTime 30, the contact prompt appears after 45 counted install seconds;
                // elapsedSeconds rises only once the download estimate has ended.
                if (elapsedSeconds >= baseTime * 1.5) {
                    // Blocking network fetch on the handler thread; the task is not reposted
                    // afterwards, so the prompt is built once per show.
                    val url = fetchCustomerServiceUrl()
                    showContactService(url)
                } else {
                    handler?.postDelayed(this, 1000L)
                }
            }
        }

        // Branch 1 writes into the scanner's own label and branch 2 writes into the tips bar, each
        // with its own format string.
        private fun setTipsText(tips: DownPluginTipsManager, txt: String) {
            if (AbTestConfig.isAbTest1()) {
                tips.tvDownPluginTipsAb1
                    .setText(tips.context.getString(R.string.download_plugin_tips2, txt))
            } else if(AbTestConfig.isAbTest2()) {
                tips.tvDownPluginTips
                    .setText(tips.context.getString(R.string.download_plugin_tips, txt))
            }
        }
    }

    val scannerLayout: View by lazy { rootView.findViewById<View>(R.id.scanner_layout) }

    /**
     * Holds this manager's tracking bindings; hide clears it, and bindDisposables attaches it to
     * an outer composite.
     */
    private val disposables = CompositeDisposable()

    private val tvDownPluginTips: ExTextView = rootView.findViewById(R.id.tv_down_plugin_tips)
    private val tvDownPluginTipsAb1: ExTextView = rootView.findViewById(R.id.scanner_layout_left_time)
    private val downPluginTipsLayout: View = rootView.findViewById(R.id.down_plugin_tips)

    init {
        if (
            AbTestConfig.isAbTest1() || AbTestConfig.isAbTest2() || AbTestConfig.isAbTest3()
        ) {
            handler = Handler(
                HandlerThread("DownPluginTipsManager").apply { start() }.looper
            )
        }

        // Branches 3 and 4 add a right arrow with 8dp padding; only branch 4 wires a click here,
        // while branch 3 gets one later in showContactService.
        if (
            AbTestConfig.isAbTest3()
        ) {
            tvDownPluginTips.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_right_arrow_gray,
                0
            )
            tvDownPluginTips.compoundDrawablePadding = dpToPx(8F, context)
        } else if (AbTestConfig.isAbTest4()) {
            tvDownPluginTips.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_right_arrow_gray,
                0
            )
            tvDownPluginTips.compoundDrawablePadding = dpToPx(8F, context)
            tvDownPluginTips.text = Html.fromHtml(context.getString(R.string.download_plugin_tips4))
            downPluginTipsLayout.setOnClickListener {
                val intent = Intent(context, CommonWebViewActivity::class.java)
                intent.putExtra("title", context.getString(R.string.newbie_function_area))
                intent.putExtra("src", 5)
                intent.putExtra("upload_page_view_event", true)
                intent.putExtra("current_page", "新手教程")
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                context.startActivity(intent)
                BiEventUploader.getInstance().uploadClickEvent(BiEventClick().apply {
                    button_name = "套件安装-看看原理"
                })
            }
        }
    }

    fun getRootView(): View {
        return rootView
    }

    /**
     * Disposing the outer composite then also disposes these bindings; a null argument is ignored.
     */
    fun bindDisposables(bindDisposables: CompositeDisposable?) {
        if (bindDisposables != null) {
            bindDisposables.add(disposables)
            this.bindDisposables = bindDisposables
        }
    }

    fun setTrackerRxBus(trackerRxBus: ViewTrackerRxBus?) {
        this.trackerRxBus = trackerRxBus
    }

    /**
     * Overwrites the latest values for keyTag; with no handler the values are dropped.
     */
    fun recordProgress(keyTag: Int, size: Long, position: Long) {
        handler?.post {
            sizeMap[keyTag] = size
            positionMap[keyTag] = position
        }
    }

    fun show(fromLaunch: Boolean) {
        scannerLayout.visibility = View.VISIBLE
        // Branches 1 and 3 hide the tips bar, and only branch 1 shows the scanner label; branches
        // 2 and 4 show the bar and pull the scanner 10dp below the top.
        if (
            !AbTestConfig.isAbTest2()
            && !AbTestConfig.isAbTest4()
        ) {
            downPluginTipsLayout.visibility = View.GONE
            if (AbTestConfig.isAbTest1()) {
                tvDownPluginTipsAb1.visibility = View.VISIBLE
                bindTrackView(tvDownPluginTipsAb1, "套件安装-剩余时间")
            }
        } else {
            downPluginTipsLayout.visibility = View.VISIBLE
            val scannerMarginParams = scannerLayout.layoutParams as ViewGroup.MarginLayoutParams
            scannerMarginParams.topMargin = dpToPx(10F, context)
            scannerLayout.layoutParams = scannerMarginParams
            var eventName = "套件安装-剩余时间可启动游戏"
            if (!AbTestConfig.isAbTest2()) {
                eventName = "套件安装-看看原理"
            }
            bindTrackView(tvDownPluginTips, eventName)
        }
        // Clears any earlier countdown, and also progress updates still queued, before the first
        // tick one second later.
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed(countdownTask, 1000L)
    }

    fun hide() {
        scannerLayout.visibility = View.GONE
        downPluginTipsLayout.visibility = View.GONE
        // Detaches tracking from whichever label this branch used.
        if (AbTestConfig.isAbTest1()) {
            tvDownPluginTipsAb1.manualDetachedTrackHandler()
        } else {
            tvDownPluginTips.manualDetachedTrackHandler()
        }

        // 清除埋点绑定
        disposables.clear()
        // Stops the countdown; calling show again restarts it.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Tags the view as a "功能" exposure named by event, adds the binding to disposables and marks
     * it visible at once.
     */
    private fun bindTrackView(textView: ExTextView, event: String) {
        val biEventContent =
            BiEventContent().apply {
                content_type = "功能"
                function_name = event
            }
        ViewTrackerUtil.getInstance().bindData(
            textView,
            biEventContent,
            true,
            true,
            trackerRxBus,
            disposables,
            0,
            true
        )
        textView.manualAttachTrackHandler()
        textView.trakerHolder?.makeViewVisible()
    }

    /**
     * Switches branch 3 from the countdown to a contact prompt: hides the scanner label, shows the
     * tips bar 86dp down, and on click logs the event and opens QQ, or shows a toast when url is
     * empty.
     */
    private fun showContactService(url: String) {
        ThreadPool.mainThread {
            tvDownPluginTipsAb1.visibility = View.GONE
            downPluginTipsLayout.visibility = View.VISIBLE
            val scannerMarginParams = scannerLayout.layoutParams as ViewGroup.MarginLayoutParams
            val tipsMarginParams = downPluginTipsLayout.layoutParams as ViewGroup.MarginLayoutParams
            tipsMarginParams.topMargin = dpToPx(86F, context)
            scannerMarginParams.topMargin = dpToPx(10F, context)
            scannerLayout.layoutParams = scannerMarginParams
            downPluginTipsLayout.layoutParams = tipsMarginParams
            tvDownPluginTips.text = Html.fromHtml(context.getString(R.string.download_plugin_tips3))
            bindTrackView(tvDownPluginTips, "套件安装-联系客服")
            downPluginTipsLayout.setOnClickListener {
                BiEventUploader.getInstance().uploadClickEvent(BiEventClick().apply {
                    button_name = "套件安装-联系客服"
                })
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showToast(context, context.getString(R.string.jump_to_cs_error))
                } else {
                    QqPublicNumber.launchQq(context, url)
                }
            }
        }
    }

    /**
     * 获取Bug反馈qq群跳转地址
     */
    private fun fetchCustomerServiceUrl(): String {
        // Joins the fetched text with the fixed key before parsing it.
        val guessUrl = TextJoiner.join(
            NetUtils.getString(FeedbackUtils.qqGroupsUrl, 10000, 10000),
            "YOUR_RESPONSE_KEY",
            "utf-8"
        )
        LogUtil2.d("DownPluginTipsManager", "getCustomerServiceAddress: response = " + guessUrl)

        val responseData = Gson().fromJson<ResponseData<List<QQGroupBean>>?>(guessUrl, object :
            TypeToken<ResponseData<List<QQGroupBean>>>() {}.type)
        LogUtil2.d("DownPluginTipsManager", "getCustomerServiceAddress: responseData = " + responseData)

        // Returns the key of the first group with the matching name, or an empty string when the
        // response, its data or a match is missing.
        if (responseData != null && responseData.data != null && responseData.data.isNotEmpty()) {
            for (item: QQGroupBean in responseData.data) {
                if (TextUtils.equals(item.name, "Bug反馈专属群")) {
                    return item.key
                }
            }
        }
        return ""
    }

    /**
     * 计算本地安装时间和剩余下载时间
     */
    private fun calcLeftTime(): Float {
        // While leftTime equals baseTime the download is still running: with baseTime 30 and a
        // 6-second estimate, the result is 36. Once the estimate reaches 0, the post-decrement
        // returns 30 and leaves 29. From then on each tick counts one install second and yields
        // 29, 28, and so on.
        sLeftTime = if (leftTime < baseTime) {
            ++elapsedSeconds
            leftTime--
        } else {
            val leftDownloadTime = calcLeftDownloadTime()
            if (leftDownloadTime > 0) {
                baseTime + leftDownloadTime
            } else {
                leftTime--
            }
        }
        // Values below 1 second are clamped to 1, while the member leftTime can keep falling below
        // zero.
        sLeftTime = Math.max(sLeftTime, minLeftTime)

        Log.d("DownPluginTipsManager", "calcLeftTime: sLeftTime=$sLeftTime")
        return sLeftTime
    }

    /**
     * 动态计算剩余所需下载时间
     */
    private fun calcLeftDownloadTime(): Float {
        // Example: 30MB done at the last tick, 40MB now and 100MB total gives 10MB per second and
        // floor(60/10) = 6 seconds; zero progress falls back to maxDownloadTime.
        val currentPos = positionMap.entries.fold(0L) { acc, item ->
            acc + item.value
        }
        val byteCountOneSec = currentPos - lastPos
        val size = sizeMap.entries.fold(0L) { acc, item ->
            acc + item.value
        }
        val leftBytes = size - currentPos
        var leftTime = if (byteCountOneSec > 0){
            floor(leftBytes * 1F / byteCountOneSec)
        } else maxDownloadTime

        Log.d(
            "DownPluginTipsManager",
            "calcLeftDownLoadTime: leftTime=$leftTime," +
                    "leftBytes=$leftBytes," +
                    "byteCountOneSec=$byteCountOneSec," +
                    "size = $size," +
                    "currentPos=$currentPos," +
                    "lastPos=$lastPos"
        )
        // Keeps the estimate from ever rising: the cap drops to each new result and stays there.
        leftTime = min(leftTime, maxDownloadTime)
        maxDownloadTime = leftTime
        lastPos = currentPos
        return leftTime
    }

    companion object {
        /**
         * Kept in the companion, so every instance writes the same value and getLeftTimeText reads
         * the most recent one.
         */
        private var sLeftTime = 0F

        val sharedLeftTime: Float
            get() = sLeftTime

        /**
         * Above 60, shows rounded minutes, so 150 becomes "3分钟"; otherwise whole seconds, so 60
         * becomes "60秒".
         */
        @JvmStatic
        fun getLeftTimeText() =
            if (sharedLeftTime > 60) "${(sharedLeftTime / 60).roundToInt()}分钟"
            else "${sharedLeftTime.toInt()}秒"
    }
}
