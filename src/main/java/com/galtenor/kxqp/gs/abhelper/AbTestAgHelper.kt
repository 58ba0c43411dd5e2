/*
 * Decides when the full-line tip card for the "ag" A/B test is shown, hidden or moved, and reports
 * what it shows and what is clicked. checkUpdateInfos fills the singleton state (needsAgUpdate,
 * updateVersions) that shouldShowCard, updateCardVisibility, buildTipsConfig and
 * isAccelerateTarget later read. bindCard must run first: it stores the card and subscribes to
 * RxBus AccelerateInfo events, which cache the data and refresh the card on the main thread. Hide
 * and show times and ignored versions live in shared preferences, so they persist across launches;
 * resetCard drops the card reference.
 */
package com.galtenor.kxqp.gs.abhelper

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay
import com.galtenor.kxqp.LiveDataBus
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.LeadVipBean
import com.galtenor.kxqp.gs.bean.TextConfig
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.FullLineCardHeight
import com.galtenor.kxqp.gs.ui.abtestap.SubscribeCardVisibleChange
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo
import com.galtenor.kxqp.gs.ui.component.fullline.FullLineTipsCard
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

/**
 * 全行标签卡片（ag 测试）的显隐控制
 */
object AbTestAgHelper {
    private const val TAG = "AbTestAGHelper"
    private const val SP_IGNORE_UPDATE_VERSION_FOR_AG = "sp_ignore_update_version_for_ag"
    private const val KEY_AB_EVENT_UPDATE_CHECKED_FINISH = "ag_2_event_update_checked_finish"

    private var needsAgUpdate = false //是否有未被忽略的游戏更新
    private val updateVersions = linkedMapOf<String, Int>() //记录检查到的游戏更新
    /**
     * Latest AccelerateInfo received through the RxBus subscription in bindCard; stays null until
     * the first event arrives, and the resume and target checks fall back to defaults while it is
     * null.
     */
    private var accelerateData: AccelerateInfo? = null
    /**
     * Card bound by bindCard and cleared by resetCard; every card refresh or margin change is
     * skipped while it is null.
     */
    private var fullLineCard: FullLineTipsCard? = null
    private var disposables: CompositeDisposable? = null


    /**
     * 检测ag（） 更新版本ab控制
     */
    fun checkUpdateInfos(updateInfos: List<UpdateInfo>) {
        // With the update-card variant off, the update state is left as it was, so earlier results
        // still count.
        if (!AbTestConfig.isAgUpdateCard()) {
            return
        }

        val needsUpdate = updateInfos.filter { it.needUpdate }

        // Both values are rebuilt on each call, so only the latest list counts.
        needsAgUpdate = false
        updateVersions.clear()
        val map = SharedPrefsHelper.open(AppContext.getApplication(), SP_IGNORE_UPDATE_VERSION_FOR_AG).getAll()
        needsUpdate.forEach {
            if (!needsAgUpdate) {
                // needsAgUpdate turns true at the first package whose new version differs from the
                // stored ignored one; a missing entry reads as 0. Example: stored 12 and new 13
                // gives true, after which later packages are only recorded.
                val ignoredPkgVersion = (map[it.pkg]) ?: 0
                needsAgUpdate = ignoredPkgVersion != it.newVersion
            }


            // Every package that needs an update is recorded, even after the flag is set, so
            // hiding the card can ignore all of them.
            updateVersions[it.pkg] = (it.newVersion)
        }

        //需要判断弹窗是否需要弹
        fullLineCard?.let {
            accelerateData?.let { data ->
                if (needsAgUpdate) {
                    refreshCard(it, data)
                }
            }
        }
        // Listeners on this key learn that the check finished and whether a non-ignored update
        // exists.
        LiveDataBus.get().with(KEY_AB_EVENT_UPDATE_CHECKED_FINISH, Boolean::class.java)
            .postValue(needsAgUpdate)
    }


    private fun refreshCard(card: FullLineTipsCard, data: AccelerateInfo) {
        // RxBus events may arrive on any thread, so the view work is posted to the main thread.
        ThreadPool.mainThread(Runnable {
            updateCardState(data, card)
        })
    }

    /**
     * 根据加速数据刷新或移除卡片
     */
    private fun updateCardState(data: AccelerateInfo, view: FullLineTipsCard) {
        // Without lead-VIP data the card is hidden and a zero height is posted so that listeners
        // drop any space they kept for it.
        val leadVip = data.leadVip
        if (leadVip == null) {
            view.visibility = View.GONE
            RxBus.getInstance().post(FullLineCardHeight(false, 0))
            return
        }

        val context = view.context
        // When the show rules fail, onRemove is used rather than just hiding the card, so the
        // card's own removal handling runs.
        if (shouldShowCard(context, leadVip)) {
            view.leadVipBean = leadVip
            view.onRefresh3()
        } else {
            view.onRemove()
        }
    }

    /**
     * 根据订阅卡片的可见性, 动态调整全行标签的底部距离, 防止卡片和全行标签重叠
     */
    fun adjustBottomMargin(viewHeight: Int) {
        // Only a bound card that is not GONE is moved.
        val view = fullLineCard?.takeIf { it.getVisibility() != View.GONE } ?: return
        val margin = view.getLayoutParams() as FrameLayout.LayoutParams
        // 16dp is the resting margin. Example: at density 3, 48px plus a 150px subscribe card
        // gives 198px; a later call with height 0 puts it back to 48px. A second positive height
        // while the margin is already raised changes nothing.
        if ((margin.bottomMargin == DensityUtil.dip2px(view.context, 16f)
                    && viewHeight > 0)
        ) {
            margin.bottomMargin += viewHeight
        } else if (margin.bottomMargin != DensityUtil.dip2px(view.context, 16f) && viewHeight <= 0) {
            margin.bottomMargin = DensityUtil.dip2px(view.context, 16f)
        }

        // The height read right after requestLayout comes from the last finished layout pass, not
        // from the new one.
        view.requestLayout()
        val height: Int = view.height
        RxBus.getInstance()
            .post(FullLineCardHeight(true, height, margin.bottomMargin))
    }


    /*弹窗显示逻辑*/
    fun shouldShowCard(context: Context, leadVip: LeadVipBean?): Boolean {
        // 第一次初始化/数据为空的时候，或者不符合ab 下展示条件
        if (null == leadVip) return false
        // The checks run from cheapest to the pref-backed time check, and each failure returns
        // false at once.
        if (!leadVip.isFull()) return false
        val launched = GSUtil.hasLaunchedGame(context) //启动过游戏才展示
        if (!launched) return false
        // Either variant opens the card: full-line always, or the update card while a non-ignored
        // update is pending.
        val open = AbTestConfig.isAgFullLineCard() || (AbTestConfig.isAgUpdateCard() && needsAgUpdate)
        if (!open) return false


        if (UserInfoHelper.getInstance().isVip(context)) return false
        // 距上次隐藏超过 reshow 小时，且在展示时间段内才展示
        val reshow = leadVip.reshow
        val hiddenTime = SharedPrefsHelper.open(
            context,
            "sp_config"
        ).getLong("sp_key_tips_hide_time", 0L)
        // hiddenTime is in epoch seconds, so reshow hours become seconds. Example: hidden at 1000
        // with reshow 2 gives 8200; the card stays hidden until the clock reaches 8200 and is
        // inside the show window.
        val reshowTime = hiddenTime + reshow * 3600
        val currentTime = currentTimeSeconds()
        val betweenShowTime: Boolean = leadVip.betweenShowTime(currentTime)
        Log.d(
            TAG,
            "shouldShowFullLineCard:hiddenTime=$hiddenTime," +
                    "reshowTime=" + reshowTime + ",currentTime = " + currentTime +
                    ",between=" + betweenShowTime
        )

        if (currentTime < reshowTime) return false
        return betweenShowTime
    }


    /**
     * Elapsed-realtime ms of the last accepted click, used by onClick to drop taps that come
     * within 300 ms.
     */
    private var lastClickTime = 0L


    /**
     * 绑定卡片生命周期
     */
    fun bindCard(view: FullLineTipsCard, compositeDisposable: CompositeDisposable?) {
        // Stored in the singleton so that later update checks and subscribe-card events can reach
        // the card.
        fullLineCard = view
        this.disposables = compositeDisposable
        /*监听ao/ag实时数据*/
        val disposable1 = RxBus.getInstance()
            .toObservable(AccelerateInfo::class.java)
            .subscribe {
                accelerateData = it
                // Each event is cached before the refresh, so onCardOnResume and
                // isAccelerateTarget see the same data the card was drawn from.
                refreshCard(view, it)
            }
        // A null composite leaves the subscriptions without an owner, so they are never disposed
        // here.
        compositeDisposable?.add(disposable1)

        /*监听订阅卡片显隐变化*/
        val disposable2 = RxBus.getInstance()
            .toObservable(SubscribeCardVisibleChange::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (!AbTestConfig.isSubscribeCardEnabled()) {
                    return@Consumer  //不展示订阅卡片（abtest），则不生效
                }
                if (it.show) {
                    //订阅卡片显示的时候, 移动全行标签
                    adjustBottomMargin(it.viewHeight)
                } else {
                    //订阅卡片隐藏的时候, 恢复全行标签
                    adjustBottomMargin(0)
                }
            })
        disposables?.add(disposable2)
        // Clicks go through the singleton's onClick, which adds the debounce and the BI report.
        view.onClick = { card, clickView ->
            onClick(card, clickView)
        }
    }


    /**
     * 判断ag显隐
     */
    fun updateCardVisibility(
        context: Context,
        leadVip: LeadVipBean?,
        btn: View?,
        title: View?,
        ivBtn: View?,
        pkg: String?
    ) {
        // Adds a third variant: the game-update test opens the button only for a package in
        // updateVersions. Example: pkg not recorded and both other variants off means hidden.
        val show = (AbTestConfig.isAgFullLineCard() ||
                (AbTestConfig.isAgUpdateCard() &&
                        needsAgUpdate)
                || (AbTestConfig.isAgGameUpdate() &&
                        updateVersions.contains(pkg)))
        if (
            show
            &&
            leadVip != null
            &&
            leadVip.isFull()
            &&
            GSUtil.hasLaunchedGame(context)
        ) {
            btn?.visibility = (View.VISIBLE)
            ivBtn?.visibility = (View.VISIBLE)
        } else {
            btn?.visibility = View.GONE
            ivBtn?.visibility = View.GONE
        }
        // The title is hidden in every case.
        title?.visibility = (View.GONE)
    }


    @JvmStatic
    fun buildTipsConfig(
        context: Context,
        leadVipBean: LeadVipBean?,
        cityBean: CityBean?,
        reginName: String
    ): TextConfig {
        // color stays 0 and title stays the region name unless every nested check passes.
        var title: String = reginName
        var color = 0
        if (GSUtil.hasLaunchedGame(context)) {
            // Goes on when there is no city, when the city is not "optimal", or when the lead-VIP
            // data has autoShow set.
            if (
                (cityBean == null ||
                        (cityBean.id != "optimal"
                                || (leadVipBean != null && leadVipBean.autoShow())))
            ) {
                val disconnected: Boolean = GSUtil.isDisconnectionEnabled(context)
                if (!disconnected) {
                    val show1 = AbTestConfig.isAgFullLineCard()
                    val show3 = AbTestConfig.isAgUpdateCard() && needsAgUpdate
                    if (show1 || show3) {
                        // The suffix is empty in each branch; the branches differ only in color
                        // and in sending a display report.
                        title += if (leadVipBean != null && leadVipBean.isFull()) {
                            val regionType =
                                if (cityBean != null && cityBean.id == "optimal") GSUtil.getRegionType(
                                    context
                                ) else 0
                            // A city of type 1, or region type 1 for the "optimal" city, takes the
                            // theme primary color; anything else takes red.
                            if ((cityBean != null && cityBean.type == 1) || regionType == 1) {
                                color = ThemeColors.primaryColor
                                reportFeatureDisplay("", "")
                                ""
                            } else {
                                color = Color.RED
                                reportFeatureDisplay("", "")
                                ""
                            }
                        } else {
                            ""
                        }
                    }
                }
            }
        }
        return TextConfig(title, color)
    }


    /**
     * 展示方法
     */
    fun onCardShow(view: FullLineTipsCard) {
        // The display report is sent each time the card is shown.
        view.visibility = View.VISIBLE
        reportFeatureDisplay("", "")

        val lastShowTime = SharedPrefsHelper.open(
            view.context,
            "sp_config"
        ).getLong(
            "sp_key_tips_show_time",
            0L
        )
        Log.d(TAG, "onFullLineCardOnShow:lastShowTime=$lastShowTime ")
        // Only the first show is stamped; onCardHide resets the stamp to 0, so the next show
        // records a fresh time for the box-disappear check in onCardOnResume.
        if (lastShowTime == 0L) {
            SharedPrefsHelper.open(view.context, "sp_config")
                .putLong3(
                    "sp_key_tips_show_time",
                    currentTimeSeconds()
                )
        }
        // Broadcasts a plain string event so that other RxBus listeners learn the card appeared.
        RxBus.getInstance().post("full_line_card_show")
    }

    /**
     * 隐藏
     */
    fun onCardHide(view: FullLineTipsCard) {
        Log.d(TAG, "onFullLineCardOnHide")
        // Hide state is stored only if the card was actually visible and a game was launched; the
        // view is hidden in every case.
        if (view.visibility == View.VISIBLE && GSUtil.hasLaunchedGame(view.context)) {
            // The full-line variant stamps the hide time that starts the reshow wait in
            // shouldShowCard.
            if (AbTestConfig.isAgFullLineCard()) {
                //记录隐藏时间
                val currentTime = currentTimeSeconds()
                Log.d(TAG, "onFullLineCardOnHide:hiddenTime=$currentTime ")
                SharedPrefsHelper.open(view.context, "sp_config")
                    .putLong3(
                        "sp_key_tips_hide_time",
                        currentTime
                    )
                //清零展示时间
                SharedPrefsHelper.open(view.context, "sp_config")
                    .putLong3(
                        "sp_key_tips_show_time",
                        0L
                    )
            } else if (AbTestConfig.isAgUpdateCard()) {
                //忽略当前检查到的更新版本
                updateVersions.forEach {
                    // The update variant instead stores every recorded version as ignored, so the
                    // next checkUpdateInfos with the same versions leaves needsAgUpdate false.
                    saveIgnoredVersion(it.key)
                }
            }
        }
        view.visibility = View.GONE
        RxBus.getInstance().post(FullLineCardHeight(false, 0))
    }


    fun onCardOnResume(view: FullLineTipsCard) {
        Log.d(TAG, "onFullLineCardOnResume")
        if (view.visibility == View.VISIBLE) {
            val isVip: Boolean = UserInfoHelper.getInstance().isVip(view.context)
            Log.d(
                TAG,
                "onFullLineCardOnResume:isVip=" + isVip + ",boxDisappearTime=" + (if (accelerateData == null || accelerateData!!.leadVip == null) 0 else accelerateData!!.leadVip!!.boxDisappearTime)
            )
            // VIP users lose the card at once; otherwise one of two time limits applies.
            if (isVip) {
                view.onRemove()
            } else {
                // A positive boxDisappearTime (hours) selects the wall-clock limit; 0, negative or
                // missing data selects the play-time limit.
                val disappearTime = if (accelerateData == null || accelerateData!!.leadVip == null) 0 else accelerateData!!.leadVip!!
                    .boxDisappearTime
                if (disappearTime > 0) {
                    //设定了隐藏标签时间逻辑
                    //获取上次弹起的时间
                    val showTime = SharedPrefsHelper.open(
                        view.context,
                        "sp_config"
                    ).getLong(
                        "sp_key_tips_show_time",
                        0L
                    )
                    val currentTime = currentTimeSeconds()
                    Log.d(TAG, "onFullLineCardOnResume:showTime=$showTime,currentTime=$currentTime ")
                    if (showTime > 0) {
                        val time =
                            (if (accelerateData == null || accelerateData!!.leadVip == null) 0 else accelerateData!!.leadVip!!.boxDisappearTime) * 3600
                        // Example: shown at 5000 with 24 hours gives 5000 + 86400 = 91400;
                        // resuming at 91400 or later removes the card. A show time of 0 means no
                        // stamp, so nothing is removed.
                        if (currentTime >= showTime + time) {
                            view.onRemove()
                        }
                    }
                } else {
                    //游戏时长达到阈值后隐藏标签
                    val playTime = SharedPrefsHelper.open(view.context, "sp_config")
                        .getInt(
                            "sp_key_game_played_time_since_ag",
                            0
                        )
                    // Without data the threshold is 600, in the same units as the stored play
                    // time.
                    val duration =
                        if (accelerateData == null || accelerateData!!.leadVip == null) 600 else accelerateData!!.leadVip!!
                            .gameDuration
                    if (playTime >= duration) {
                        view.onRemove()
                    }
                }
            }
        }
    }


    /*释放时候解除引用，由于是单例*/
    fun resetCard() {
        // Only the view reference is dropped; the cached data, update state and subscriptions
        // stay.
        fullLineCard = null
    }

    fun isAccelerateTarget(context: Context, pkg: String): Boolean {
        if (TextUtils.isEmpty(pkg)) return false
        val needsUpdate = updateVersions.any { it.key == pkg }
        val extra = AppRepository.getInstance(context)
            .getAppExtra(pkg)
        // Every condition must hold: game-update variant on, a game launched, full lead-VIP data,
        // a recorded update for pkg, and app extra data marked for acceleration. A missing extra
        // counts as false.
        return AbTestConfig.isAgGameUpdate()
                && (GSUtil.hasLaunchedGame(context)
                && (accelerateData?.leadVip?.isFull() == true)
                && needsUpdate
                && extra?.isAccelerate() ?: false)
    }

    fun isUpdateIgnored(context: Context, pkg: String): Boolean {
        if (TextUtils.isEmpty(pkg)) return false
        val map: Map<String, Any?> =
            SharedPrefsHelper.open(context, SP_IGNORE_UPDATE_VERSION_FOR_AG).getAll()
        if (updateVersions.contains(pkg)) {
            val last = updateVersions[pkg] ?: 0
            // True only when the stored ignored version equals the latest recorded one; an
            // unrecorded package is never ignored.
            return map[pkg] == last
        }
        return false
    }

    fun saveIgnoredVersion(pkg: String) {
        // A package with no recorded update stores 0.
        val version = updateVersions[pkg]
        SharedPrefsHelper.open(AppContext.getApplication(), SP_IGNORE_UPDATE_VERSION_FOR_AG)
            .putInt2(pkg, version ?: 0)
    }

    fun onClick(fullView: FullLineTipsCard, clickView: View) {
        // Example: taps at 1000 ms and 1200 ms lead to one action; the second is dropped because
        // 200 ≤ 300.
        if (abs(SystemClock.elapsedRealtime() - lastClickTime) > 300) {
            lastClickTime = SystemClock.elapsedRealtime()
            val tag = clickView.getTag()
            // The clicked view's tag picks the action: 0 opens the VIP mall, 1 removes the card,
            // and any other tag does nothing apart from the debounce timestamp.
            if (tag == 0) {
                reportButtonClick("", "", "", "")
                VipUtil.openGameMallVip(fullView.context)
            } else if (tag == 1) {
                reportButtonClick("", "", null, "")
                fullView.onRemove()
            }
        }
    }


    /**
     * 工具相关方法
     */
    private fun currentTimeSeconds(): Long {
        // timeInMillis is the epoch instant whatever the zone, so this is epoch seconds, e.g.
        // 1,700,000,000,123 ms becomes 1,700,000,000.
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).timeInMillis / 1000
    }

    private fun reportFeatureDisplay(currentPage: String?, functionName: String?) {
        val bean = BiEventFeatureDisplay()
        bean.current_page = currentPage
        bean.function_name = functionName
        BiUploadHelper.getInstance().reportFeatureDisplay(bean)
    }

    private fun reportButtonClick(
        currentPage: String?,
        buttonName: String?,
        buttonFunction: String?,
        dialogName: String?
    ) {
        val bean = BiEventClick()
        bean.current_page = currentPage
        bean.button_name = buttonName
        bean.button_function = buttonFunction
        bean.dialog_name = dialogName
        BiUploadHelper.getInstance().reportClick(bean)
    }

    /**
     * One package's result from an update check, read by checkUpdateInfos; only entries with
     * needUpdate true are kept.
     */
    data class UpdateInfo(val pkg: String, val needUpdate: Boolean, val newVersion: Int) {
    }
}
