/*
 * Runs the acceleration page for one app on top of an AccelerateActivity. The two-argument
 * constructor looks up every view, registers the object as a lifecycle observer, and creates and
 * starts a presenter for the app's package. applyUiState then resets the page to its white
 * pre-acceleration look, chooses between the progress text and the start-game circle, attaches a
 * PurchaseVipFragment, and wires up click and scroll handling. A click on the circle records an
 * analytics event and then posts a bus action, shows a toast, or asks the presenter to unlock by
 * video. One AccInfoPopup instance is shared by both popup methods, anchored under the app icon,
 * and released in onDestroy.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.android.app.util.log.AppLogger

import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.widgets.DrawableTextView
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity
import com.galtenor.kxqp.gs.util.UserInfoHelper as ConfigManager
import com.galtenor.kxqp.gs.util.DensityUtil as ScreenUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.widget.AccInfoPopup

import com.zero.support.core.AppContext

import com.galtenor.kxqp.gs.util.DensityUtil as DpUtil

import com.galtenor.kxqp.bitmap.ui.RxBus as ActionBus

import com.galtenor.kxqp.gs.helper.BiUploadHelper
import uf.AccPresenter
import com.galtenor.kxqp.gs.ui.accelerate.SpeedUpInfo as AccState

import accelerate.AccelerateManager as AccManager
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager

/**
 * Acts as the click listener for the circle and the video-list button and as a lifecycle observer
 * of the host activity. Every field is nullable and every view access is a safe call, so on an
 * instance that was never bound most of the view work does nothing.
 */
class ABHUVideoUiForAccelerate : View.OnClickListener,
    DefaultLifecycleObserver {

    companion object {

        /**
         * Shows llQuestions only while the scroll view sits at the top (it cannot scroll up,
         * direction -1) and hides it otherwise. It does nothing until either the feature list or
         * the flipper has at least one child. If nestedScrollView is null, the check falls back to
         * false and is treated as "at top". The takeIf guards skip the visibility write when the
         * view is already in the target state.
         */
        private fun handleScrollChange(accelerate: ABHUVideoUiForAccelerate, view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            if ((accelerate.rvFeature?.childCount ?: 0) <= 0 && (accelerate.flipper?.childCount ?: 0) <= 0) return
            if (!(accelerate.nestedScrollView?.canScrollVertically(-1) ?: false)) {
                accelerate.llQuestions?.takeIf { it.visibility == View.GONE }?.visibility = View.VISIBLE
            } else {
                accelerate.llQuestions?.takeIf { it.visibility == View.VISIBLE }?.visibility = View.GONE
            }
        }

        /**
         * Called from a runnable posted in applyUiState. The popup is shown only when
         * AccManager.shouldShowInfoPopup() allows it.
         */
        private fun showDelayedPopup(accelerate: ABHUVideoUiForAccelerate) {
            if (AccManager.shouldShowInfoPopup()) accelerate.showInfoPopup(accelerate.appInfo?.appPackageName)
        }

        /**
         * Runs later from a runnable posted on ivAppIcon, so the activity may have finished in the
         * meantime. That is why the finishing and destroyed states are checked again at run time.
         * The popup drops down 0dp across and 2dp below the icon.
         */
        private fun showPopupOnIcon(activity: AccelerateActivity, popup: AccInfoPopup, accelerate: ABHUVideoUiForAccelerate) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                popup.showAsDropDown(accelerate.ivAppIcon, ScreenUtil.dp2px(0f), ScreenUtil.dp2px(2f), Gravity.TOP or Gravity.START)
            } else AppLogger.d("ABHFHelper", "Activity became invalid while posting")
        }

        /**
         * Same anchor and offsets as showPopupOnIcon. It is used on the path where the
         * acceleration is already unlocked.
         */
        private fun showOpenGamePopupOnIcon(activity: AccelerateActivity, popup: AccInfoPopup, accelerate: ABHUVideoUiForAccelerate) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                popup.showAsDropDown(accelerate.ivAppIcon, ScreenUtil.dp2px(0f), ScreenUtil.dp2px(2f), Gravity.TOP or Gravity.START)
            } else AppLogger.d("ABHFHelper", "Activity became invalid while posting")
        }
    }

    /**
     * Order matters here. Views are bound first so the presenter, which receives this object,
     * finds them populated. The observer is registered before the presenter exists, and start() is
     * called last.
     */
    constructor(activity: AccelerateActivity, appInfo: GaltenorAppInfo) : this() {
        this.activity = activity
        this.appInfo = appInfo
        bindViews()
        activity.lifecycle.addObserver(this)
        presenter = AccPresenter(activity, appInfo.appPackageName, this)
        presenter?.start()
    }

    /**
     * Leaves every field null. bindViews has nothing to look up until activity is assigned.
     */
    constructor()

    /**
     * Host screen. Views are looked up from it, and the popups, toasts and fragment transaction
     * depend on it. When it is null, most methods return early or become no-ops.
     */
    var activity: AccelerateActivity? = null
    /**
     * Source of the package name used for the presenter, the popup, analytics and the manager
     * lookup. Wherever it is null, an empty string is used instead.
     */
    var appInfo: GaltenorAppInfo? = null
    /**
     * Assigned only by the two-argument constructor. Every lifecycle forward and refreshData goes
     * through a safe call, so they are skipped while it is null.
     */
    var presenter: AccPresenter? = null
    var parentLayout: FrameLayout? = null
    var viewBlur: View? = null
    var headBg: View? = null
    var llRoot: LinearLayout? = null
    var btnBack: ImageButton? = null
    var tvTitle: TextView? = null
    var btnQuestionFeedback: ImageButton? = null
    var btnWatchVideoList: ImageButton? = null
    var tvTime: TextView? = null
    var ivCloseAd: View? = null
    var flQuestionSpace: View? = null
    var llNewLayout: LinearLayout? = null
    var tvSpeedUpStatus: TextView? = null
    var vAccelerateContent: LinearLayout? = null
    /**
     * Moved by applyUiState from llScrollInnerRoot into llNewLayout, so its parent depends on
     * whether that method has run.
     */
    var llAccState: LinearLayout? = null
    var pbProgress: ProgressBar? = null
    var tvProgress: TextView? = null
    var ivAppIcon: ImageView? = null
    var vDualChannel: ConstraintLayout? = null
    var tvDualChannelName: DrawableTextView? = null
    var switchDualChannel: Switch? = null
    var flQuestion: FrameLayout? = null
    /**
     * Toggled between VISIBLE and GONE by handleScrollChange as the scroll view reaches or leaves
     * the top.
     */
    var llQuestions: LinearLayout? = null
    var flipper: ViewFlipper? = null
    var rvFeature: RecyclerView? = null
    var ivFeatureArrow: ImageView? = null
    var llFinger: LinearLayout? = null
    var tvRewardTitle: TextView? = null
    var ivOnceFinger: ImageView? = null
    var llClickStartGame: LinearLayout? = null
    var tvAccBallInfo: TextView? = null
    var tvLaunchAdExplain: TextView? = null
    var tvAccResourcePosition: TextView? = null

    //加速前 的空占位视图
    var emptyContent1: View? = null
    var emptyContent2: View? = null
    var emptyContent3: View? = null
    var emptyContent4: View? = null

    /**
     * 游戏加速页的加速数据指示器 ViewGroup
     */
    var llSpeedUpDataTitle: LinearLayout? = null
    var llSpeedUpData: LinearLayout? = null
    var tvCompSpeed: TextView? = null
    var tvNetworkLatency: TextView? = null
    var tvPacketLossRate: TextView? = null
    var ivSpeedUpIndicator1: ImageView? = null
    var ivSpeedUpIndicator2: ImageView? = null
    var ivSpeedUpIndicator3: ImageView? = null
    var rlSpeedUpDataPlaceHolder: RelativeLayout? = null
    var tvHolderMid: TextView? = null
    var btnStartGame: Button? = null
    var tvSpeedUp: TextView? = null
    var tvNetworkDelay: TextView? = null
    var tvPacketLoss: TextView? = null
    var tvSpeedPercentage: TextView? = null
    var tvDelayMs: TextView? = null
    var tvLostPercent: TextView? = null

    /**
     * 加速结束后的上升变化 三个箭头
     */
    var ivSpeedUpArrow: ImageView? = null
    var ivDelayArrow: ImageView? = null
    var ivPacketLossArrow: ImageView? = null
    var btnAntiDrop: Button? = null

    /**
     * 游戏加速页的视频加速
     */
    var flPurchaseVip: FrameLayout? = null
    var llScrollInnerRoot: LinearLayout? = null
    var nestedScrollView: NestedScrollView? = null
    var layoutAccDuration: ConstraintLayout? = null
    /**
     * Single popup instance shared by showInfoPopup and showOpenGameInfoPopup. It is created
     * lazily, set back to null when showing fails, and dismissed and cleared in onDestroy.
     */
    var infoPopup: AccInfoPopup? = null

    /**
     * Fills every view field from the activity's content. If activity is null it does nothing and
     * all fields stay null. An id that is absent from the inflated layout leaves its field null.
     * If the found view has a different type than the field, Kotlin's cast on assignment throws
     * ClassCastException.
     */
    fun bindViews() {
        activity?.run {
            parentLayout = findViewById(R.id.parent_layout)
            viewBlur = findViewById(R.id.view_blur)
            headBg = findViewById(R.id.head_bg)
            llRoot = findViewById(R.id.ll_root)
            btnBack = findViewById(R.id.btn_back)
            tvTitle = findViewById(R.id.tv_title)
            btnQuestionFeedback = findViewById(R.id.question_feedback)
            btnWatchVideoList = findViewById(R.id.watch_video_list)
            tvTime = findViewById(R.id.tv_time)
            ivCloseAd = findViewById(R.id.iv_close_ad)
            flQuestionSpace = findViewById(R.id.fl_question_space)
            llNewLayout = findViewById(R.id.ll_new_layout)
            tvSpeedUpStatus = findViewById(R.id.tv_speed_up_status)
            vAccelerateContent = findViewById(R.id.v_accelerate_content)
            pbProgress = findViewById(R.id.pb_progress)
            tvProgress = findViewById(R.id.tv_progress)
            ivAppIcon = findViewById(R.id.iv_icon)
            vDualChannel = findViewById(R.id.v_dual_channel)
            tvDualChannelName = findViewById(R.id.tv_dual_channel_name)
            switchDualChannel = findViewById(R.id.v_dual_channel_switch)
            llAccState = findViewById(R.id.ll_acc_state)
            flQuestion = findViewById(R.id.fl_question)
            llQuestions = findViewById(R.id.ll_questions)
            flipper = findViewById(R.id.flipper)
            rvFeature = findViewById(R.id.rv_feature)
            ivFeatureArrow = findViewById(R.id.iv_feature_arrow)
            llFinger = findViewById(R.id.ll_finger)
            tvRewardTitle = findViewById(R.id.accelerate_reward_title_tv)
            ivOnceFinger = findViewById(R.id.iv_once_finger)
            tvAccResourcePosition = findViewById(R.id.tv_acc_resource_position)
            emptyContent1 = findViewById(R.id.accelerate_empty_content)
            emptyContent2 = findViewById(R.id.accelerate_empty_content2)
            emptyContent3 = findViewById(R.id.accelerate_empty_content3)
            emptyContent4 = findViewById(R.id.accelerate_empty_content4)
            llSpeedUpDataTitle = findViewById(R.id.ll_speed_up_data_title)
            llSpeedUpData = findViewById(R.id.ll_speed_up_data)
            tvCompSpeed = findViewById(R.id.tv_comp_speed)
            tvNetworkLatency = findViewById(R.id.tv_network_latency)
            tvPacketLossRate = findViewById(R.id.tv_speed_up_packet_loss_rate)
            ivSpeedUpIndicator1 = findViewById(R.id.iv_speed_up_indicator_1)
            ivSpeedUpIndicator2 = findViewById(R.id.iv_speed_up_indicator_2)
            ivSpeedUpIndicator3 = findViewById(R.id.iv_speed_up_indicator_3)
            rlSpeedUpDataPlaceHolder = findViewById(R.id.ll_speed_up_data_place_holder)
            tvHolderMid = findViewById(R.id.tv_holder_mid)
            btnStartGame = findViewById(R.id.btn_start_game)
            tvSpeedUp = findViewById(R.id.tv_speed_up)
            tvNetworkDelay = findViewById(R.id.tv_network_delay)
            tvPacketLoss = findViewById(R.id.tv_packet_loss)
            tvSpeedPercentage = findViewById(R.id.tv_speed_percentage)
            tvDelayMs = findViewById(R.id.tvDelayMs)
            tvLostPercent = findViewById(R.id.tv_lost_percent)
            ivSpeedUpArrow = findViewById(R.id.iv_speed_up_arrow)
            ivDelayArrow = findViewById(R.id.iv_delay_arrow)
            ivPacketLossArrow = findViewById(R.id.iv_packet_loss_arrow)
            btnAntiDrop = findViewById(R.id.btn_anti_drop)
            flPurchaseVip = findViewById(R.id.fl_purchase_vip)
            llScrollInnerRoot = findViewById(R.id.scroll_inner_root)
            nestedScrollView = findViewById(R.id.nested_scroll_view)
            layoutAccDuration = findViewById(R.id.layout_acc_duration)
            llClickStartGame = findViewById(R.id.ll_click_start_game)
            tvAccBallInfo = findViewById(R.id.tv_acc_ball_info)
            tvAccBallInfo = findViewById(R.id.tv_acc_ball_info)
            tvLaunchAdExplain = findViewById(R.id.tv_launch_ad_explain)
        }
    }

    /**
     * Puts the page into its pre-acceleration state and wires its listeners. Each call adds a new
     * PurchaseVipFragment with add(), not replace(), so calling it twice stacks two fragments in
     * fl_purchase_vip.
     */
    fun applyUiState(activity: AccelerateActivity, state: AccState?) {
        // 1. 初始化全局 UI
        viewBlur?.apply {
            setBackgroundColor(Color.WHITE)
            alpha = 1f // 目标状态
        }
        parentLayout?.apply {
            background = null
            setBackgroundColor(Color.WHITE)
        }
        btnBack?.apply {
            background = null
            setImageDrawable(null)
            setBackgroundResource(R.drawable.acc_back)
            // The width and height are written straight into the existing layout params, giving a
            // 14dp square. The left margin is applied only when the params are
            // RelativeLayout.LayoutParams.
            layoutParams.width = DpUtil.dp2px(14f)
            layoutParams.height = DpUtil.dp2px(14f)
            val lp = layoutParams as? RelativeLayout.LayoutParams
            lp?.leftMargin = DpUtil.dp2px(14f)
        }
        btnQuestionFeedback?.apply {
            background = null
            setImageDrawable(null)
            setBackgroundResource(R.drawable.acc_feed_back)
        }
        btnWatchVideoList?.visibility = View.VISIBLE
        // 2. 隐藏加速中（取消加速）相关 UI
        tvAccResourcePosition?.visibility = View.GONE
        llSpeedUpDataTitle?.visibility = View.GONE
        rlSpeedUpDataPlaceHolder?.visibility = View.GONE
        btnStartGame?.visibility = View.GONE
        llSpeedUpData?.visibility = View.GONE
        ivCloseAd?.visibility = View.GONE
        vAccelerateContent?.visibility = View.GONE

        // 3. 隐藏空占位图
        emptyContent1?.visibility = View.GONE
        emptyContent2?.visibility = View.GONE
        emptyContent3?.visibility = View.GONE
        emptyContent4?.visibility = View.GONE

        // 4. 重置加速状态

        tvSpeedUpStatus?.visibility = View.INVISIBLE
        (tvSpeedUpStatus?.layoutParams as? LinearLayout.LayoutParams)?.topMargin = 0
        tvAccBallInfo?.visibility = View.GONE

        // 5. 开始加速按钮
        llClickStartGame?.setOnClickListener(this)

        // If appInfo is null, the empty string is used, and the manager is asked about that key.
        val pkg = appInfo?.appPackageName ?: ""
        // The progress text replaces the circle only when the manager already holds info for the
        // package and no state was passed in. For example, existing info with state == null shows
        // tvProgress. Any non-null state, or no info at all, shows the circle instead.
        if (AccelerateManager.getInstance().getInfo(pkg) != null && state == null) {
            tvProgress?.visibility = View.VISIBLE
            llClickStartGame?.visibility = View.GONE
        } else {
            tvProgress?.visibility = View.GONE
            llClickStartGame?.visibility = View.VISIBLE
        }

        tvLaunchAdExplain?.visibility = View.GONE
        // The indeterminate animation is stopped only when its drawable is an AnimationDrawable.
        // INVISIBLE, unlike GONE, keeps the bar's space in the layout.
        pbProgress?.apply {
            val drawable = indeterminateDrawable
            if (drawable is AnimationDrawable) {
                drawable.stop()
            }
            visibility = View.INVISIBLE
        }

        // 6. 头部区域背景
        headBg?.apply {
            visibility = View.VISIBLE
            // Two-stop gradient painted top to bottom behind the header. It replaces any earlier
            // background on each call.
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor("#3D10B8A1"),
                    Color.parseColor("#0010B8A1")
                )
            )
        }

        // 7. 视频加速区域
        flPurchaseVip?.visibility = View.VISIBLE
        // The commit is asynchronous, so the fragment attaches on a later main-thread pass.
        // accelerateUi is set before commit so the fragment can call back into this object once it
        // is attached.
        activity.supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fl_purchase_vip,
                PurchaseVipFragment.newInstance("游戏加速页", appInfo?.appPackageName ?: "").apply {
                    accelerateUi = this@ABHUVideoUiForAccelerate
                }
            )
            .commit()

        // 状态栏不在 inner_root 之外时，将其移到 llNewLayout 中
        if (llAccState != null && llScrollInnerRoot?.indexOfChild(llAccState) != -1) {
            //先移除
            llScrollInnerRoot?.removeView(llAccState)
            //在添加到  n
            llNewLayout?.addView(llAccState)
            // Centres the state bar inside its new parent. This runs only on the branch where the
            // bar was moved.
            llNewLayout?.gravity = Gravity.CENTER
            llAccState?.visibility = View.VISIBLE
        }

        // 8. 启用 NestedScrollView 并设置滚动反馈
        btnWatchVideoList?.setOnClickListener(this)
        // Forces the scroll view to fill its viewport and disables the over-scroll glow before the
        // listener is attached.
        nestedScrollView?.apply {
            isNestedScrollingEnabled = true
            isFillViewport = true
            overScrollMode = View.OVER_SCROLL_NEVER

            // View.setOnScrollChangeListener exists only from API 23. On older devices no listener
            // is set, and llQuestions keeps whatever visibility it has.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Forwards each scroll change to the companion handler, passing this object so the
                // handler can reach the views.
                setOnScrollChangeListener(View.OnScrollChangeListener { view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> handleScrollChange(this@ABHUVideoUiForAccelerate, view, scrollX, scrollY, oldScrollX, oldScrollY) })
            }
        }
        layoutAccDuration?.visibility = View.VISIBLE

        // Posting defers the popup until after the current layout work on the main thread, so the
        // icon it anchors to has been measured first.
        pbProgress?.post {
            showDelayedPopup(this)
        }
        tvTitle?.setTextColor(activity.resources.getColor(R.color.color_333333))
        tvTime?.setTextColor(activity.resources.getColor(R.color.color_99999))
    }

    /**
     * A null state leaves every field untouched. The numbers and their unit labels go into
     * separate text views.
     */
    fun bindSpeedData(state: AccState?) {
        state?.let {
            it.let {
                tvSpeedUp?.text = it.compSpeed.toString()
                // toInt truncates toward zero, so a fractional delay such as 37.8 is shown as
                // "37".
                tvNetworkDelay?.text = "${it.delay.toInt()}"
                tvPacketLoss?.text = "${it.dataLossRate}"

                tvSpeedPercentage?.text = "%"
                tvDelayMs?.text = "ms"
                tvLostPercent?.text = "%"

                // Each arrow animates only if its background, not its image, is an
                // AnimationDrawable. See startDrawableAnimation.
                this@ABHUVideoUiForAccelerate.startDrawableAnimation(ivSpeedUpArrow)
                this@ABHUVideoUiForAccelerate.startDrawableAnimation(ivDelayArrow)
                this@ABHUVideoUiForAccelerate.startDrawableAnimation(ivPacketLossArrow)
            }
        }
    }

    /**
     * Lets outside code handle the anti-drop button. The click does not pass through onClick.
     */
    fun setAntiDropClickListener(listener: View.OnClickListener) {
        btnAntiDrop?.setOnClickListener(listener)
    }

    /**
     * Tracker.onClick runs for every click before dispatch. Only btnWatchVideoList and
     * llClickStartGame are handled, and any other view does nothing further.
     */
    override fun onClick(view: View?) {
        Tracker.onClick(view)
        if (view == btnWatchVideoList) activity?.let { activity -> AccWatchVideoListActivity.start(activity) }
        else if (view == llClickStartGame) {
            // Reported before any branching, so every circle click is recorded. The
            // button_function label reflects the unlock state at click time. The presenter may add
            // more fields through fillClickEvent.
            BiUploadHelper.getInstance().reportClick(
                BiEventClick().apply {
                    current_page = "游戏加速页"
                    button_function =  if (!AccManager.isUnlocked()) "观看激励视频" else "打开游戏"
                    button_name = "加速引导页_点击圆圈按钮"
                    game_packagename = appInfo?.appPackageName ?: ""
                    set__items("game", appInfo?.appPackageName ?: "")

                    AccPresenter.fillClickEvent(this, appInfo?.appPackageName)
                }
            )
            AppLogger.d("ABHFHelper", "click circle " + AccManager.isUnlocked())
            // Decision order: VIP users skip the remaining-times check and go straight to the bus
            // action. Non-VIP users with no times left get a toast. Everyone else is sent to the
            // video unlock. For example, not unlocked, not VIP and hasTimes false ends at the
            // toast and never reaches the presenter.
            if (!AccManager.isUnlocked()) {
                val freeAcc = ConfigManager.getInstance().isVip(AppContext.getApplication())
                // Evaluated even when the VIP branch returns first.
                val hasTimes = AccManager.hasRemainingTimes()
                if (freeAcc) {
                    ActionBus.getInstance().post("action_acc_game_after_normal")
                    return
                }
                //判断是否有次数
                if (!hasTimes) {
                    ToastUtil.showToast(activity, activity?.getString(R.string.task_complete_today_v2))
                    return
                }
                presenter?.unlockByVideo("加速引导页_解锁视频加速_圆圈")
            } else ActionBus.getInstance().post("action_acc_game_after_normal")
        }
    }

    /**
     * Tears down the presenter, then closes the popup. Any exception thrown by dismiss is
     * swallowed so teardown continues. Clearing the field prevents the instance from being reused
     * afterwards.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        presenter?.onDestroy()
        try {
            infoPopup?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Exception) {
        }
        infoPopup = null
    }

    /**
     * When unlocked, showOpenGameInfoPopup posts a show only if the popup is not already showing.
     * The dismiss right after it therefore affects only a popup that was already up. An
     * already-visible popup gets hidden and is not shown again. A hidden one is shown later by the
     * posted runnable.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        presenter?.onResume()
        if (AccManager.isUnlocked()) {
            showOpenGameInfoPopup(appInfo?.appPackageName)
            try {
                infoPopup?.takeIf { it.isShowing }?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Bails out when the activity is missing or finishing. The popup is built once and reused, so
     * appPkgName matters only on the call that creates it. A show is posted only when the popup is
     * not showing and the icon is VISIBLE. If posting throws, infoPopup is reset so the next call
     * builds a fresh one.
     */
    fun showInfoPopup(appPkgName: String?) {
        val activity = this.activity ?: run { AppLogger.d("ABHFHelper", "showInfoPopup activity not valid"); return }
        if (activity.isFinishing || activity.isDestroyed) { AppLogger.d("ABHFHelper", "showInfoPopup activity not valid"); return }
        infoPopup = infoPopup ?: AccInfoPopup(activity, appPkgName)
        infoPopup?.takeIf { !it.isShowing }?.let { popup ->
            try {
                if (ivAppIcon?.visibility != View.VISIBLE) { AppLogger.d("ABHFHelper", "ivAppIcon is null or not visible"); return }
                ivAppIcon?.post { showPopupOnIcon(activity, popup, this@ABHUVideoUiForAccelerate) }
            } catch (e: Exception) {
                AppLogger.e("ABHFHelper", "Error showing popup: ${e.message}")
                infoPopup = null
            }
        }
    }

    /**
     * Same flow as showInfoPopup, on the same shared instance. The difference is that it sets the
     * start-game tip text before posting the show.
     */
    fun showOpenGameInfoPopup(appPkgName: String?) {
        val activity = this.activity ?: run { AppLogger.d("ABHFHelper", "showOpenGameInfoPopup activity not valid"); return }
        if (activity.isFinishing || activity.isDestroyed) { AppLogger.d("ABHFHelper", "showOpenGameInfoPopup activity not valid"); return }
        infoPopup = infoPopup ?: AccInfoPopup(activity, appPkgName)
        infoPopup?.takeIf { !it.isShowing }?.let { popup ->
            try {
                popup.setTip(activity.resources.getString(R.string.speed_up_click_start_game))
                if (ivAppIcon?.visibility != View.VISIBLE) { AppLogger.d("ABHFHelper", "accProgress is null or not visible"); return }
                ivAppIcon?.post { showOpenGamePopupOnIcon(activity, popup, this@ABHUVideoUiForAccelerate) }
            } catch (e: Exception) {
                AppLogger.e("ABHFHelper", "Error showing popup: ${e.message}")
                infoPopup = null
            }
        }
    }

    /**
     * Starts the view's background animation only when that background is an AnimationDrawable. A
     * null view or any other background is ignored.
     */
    fun startDrawableAnimation(view: View?) {
        (view?.background as? AnimationDrawable)?.start()
    }

    /**
     * Delegates to the presenter. It is a no-op on an instance built with the no-argument
     * constructor.
     */
    fun refreshData() {
        presenter?.refresh()
    }
}
