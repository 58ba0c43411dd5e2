/*
 * Decides, at game launch, whether to show one of three upsell dialogs picked by the device's
 * experiment group, and lets the launch flow ask whether that start should be held back.
 * onGameLaunch clears the shared state, checks the experiment flags, the app info, the mainland
 * flag and shouldShowDialog, then sets interceptPackage, shows the popup and stores today's date.
 * While interceptPackage is non-empty, interceptStartGame returns true and saves the launch type,
 * and buy clicks set purchased. launchWithVipCheck later reads VIP status on an IO thread,
 * switches the node for VIP users, then clears interceptPackage and runs the start on the main
 * thread. Experiment 3's dialog closes itself through a countdown timer tied to the activity's
 * lifecycle.
 */
package com.galtenor.kxqp.gs.exchange

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.app.util.log.AppLogger
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.launch.LaunchViewModel
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.AccountUtils
import com.galtenor.kxqp.gs.util.ConfigManager
import com.galtenor.kxqp.gs.util.DialogUtils
import com.galtenor.kxqp.gs.util.PriceUtils
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.zero.support.core.AppContext
import kotlin.jvm.internal.Ref
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import utils.DateUtils
import nodes.NodeManager
import java.lang.ref.WeakReference
import utils.ShapeDrawableFactory
import tracking.BiEventTracker
import abconfig.DeviceChecker

/**
 * Log tag used by every AppLogger call in this object.
 */
private const val TAG = "ABHFHelper"

/**
 * 高峰期 AB 实验引导辅助。
 *  - 统一管理实验 1/2/3 的状态与弹窗展示。
 *  - 处理启动前拦截逻辑。
 */
object ABHFHelper {
    val restartKey: String = "restart_last_launch_game"

    /** 是否已点击购买会员按钮 */
    @Volatile
    var purchased: Boolean = false

    /** 当前被拦截的目标包名，长度>0 表示已准备好拦截 */
    @Volatile
    var interceptPackage: String = ""

    /** 拦截时原始的启动类型 */
    @Volatile
    var interceptType: Int = -1

    /**
     * Each flag is read from DeviceChecker on first access and then cached for the life of the
     * process, so a later change in the device's group is not picked up.
     */
    private val experiment1 by lazy { DeviceChecker.isHfExperiment1() }
    private val experiment2 by lazy { DeviceChecker.isHfExperiment2() }
    private val experiment3 by lazy { DeviceChecker.isHfExperiment3() }

    val isExperiment1: Boolean
        get() = this.experiment1

    val isExperiment2: Boolean
        get() = this.experiment2

    val isExperiment3: Boolean
        get() = this.experiment3

    /**
     * True once interceptStartGame has saved a type while a package was pending. onGameLaunch,
     * resetState, and an interceptStartGame call with nothing pending set it back to -1;
     * resetInterceptPackage does not.
     */
    val isInterceptSet: Boolean
        get() = (interceptType != -1)

    /**
     * 在启动游戏时判断是否需要展示实验引导。
     */
    fun onGameLaunch(activity: FragmentActivity, info: GaltenorAppInfo?) {
        // The previous launch's state is cleared first, so every early return below leaves nothing
        // pending and interceptStartGame returns false.
        interceptPackage = ""
        interceptType = -1
        purchased = false

        var isExp1 = isExperiment1
        var isExp2 = isExperiment2
        var isExp3 = isExperiment3
        // A device in none of the three groups never sees a dialog.
        if (!(isExp1 || isExp2 || isExp3)) return

        val pkg = info?.getAppPackageName()
        if (info == null || pkg.isNullOrEmpty()) return
        if (info.isMainLandGame) return

        // Filters out new users and VIPs, and for experiments 1 and 2 also filters out a second
        // showing on the same day.
        if (!shouldShowDialog(activity, pkg)) return


        // Only one branch runs: if several flags are true, 1 wins over 2 and 2 over 3.
        // interceptPackage and the date are set even when the popup method returns early because
        // the activity is invalid.
        if (isExp1) {
            interceptPackage = pkg
            showExperiment1Popup(activity, pkg)
            markShownToday()
        } else if (isExp2) {
            interceptPackage = pkg
            showExperiment2Popup(activity, pkg)
            markShownToday()
        } else if (isExp3) {
            interceptPackage = pkg
            showExperiment3Popup(activity, pkg)
            markShownToday()
        }
    }

    fun isPurchased(): Boolean = purchased

    /**
     * 返回 true 表示当前启动已被拦截。
     */
    fun interceptStartGame(type: Int): Boolean {
        // A non-empty package means onGameLaunch prepared a popup for this launch. The type is
        // kept in interceptType so it can be read back after the popup.
        if (interceptPackage.isNotEmpty()) {
            interceptType = type
            AppLogger.d(TAG, "interceptStartGame  <<intercept>> start game $type")
            return true
        }
        // With nothing pending, the type is cleared so isInterceptSet reads false.
        interceptType = -1
        return false
    }

    /**
     * 处理 VIP 状态回传后的启动流程。
     */
    @MainThread
    fun launchWithVipCheck(
        activity: FragmentActivity,
        model: LaunchViewModel?,
        info: GaltenorAppInfo?,
        startRunnable: Runnable
    ) {
        // Missing info or model, or a game that PriceUtils marks as free, skips the VIP check. In
        // that case the start runs at once on the calling thread after the pending package is
        // cleared.
        if (info == null || model == null || PriceUtils.isFreeGame(info.appPackageName)) {
            resetInterceptPackage()
            startRunnable.run()
            return
        }

        val pkg = info.appPackageName
        // The VIP lookup, the node change and the model update all run on the IO pool. Only the
        // start itself is posted back to the main thread.
        ThreadPool.io {
            val isVip = ConfigManager.getInstance().isVip(activity)
            AppLogger.d(TAG, "backFromVip pkg=$pkg change change node for isVip $isVip  city ${NodeManager.getCityName(info.getAppPackageName())}")
            // Only VIP users get NodeManager.changeNode and updateGameNode before starting.
            // Everyone else starts on the node they already have.
            if (isVip) {
                NodeManager.changeNode(info.appPackageName)
                model.updateGameNode(info.appPackageName)
            }
            // The package is cleared before startRunnable runs, so any interceptStartGame call
            // made from that start returns false instead of holding it again.
            ThreadPool.mainThread {
                AppLogger.d(TAG, "backFromVip  start game")
                resetInterceptPackage()
                startRunnable.run()
            }
        }
    }

    /**
     * Clears only the pending package; interceptType and purchased keep their values.
     */
    fun resetInterceptPackage() {
        interceptPackage = ""
    }

    /**
     * 重置AB实验状态
     */
    fun resetState() {
        // Sets the same three values that onGameLaunch sets at its start.
        interceptPackage = ""
        interceptType = -1
        purchased = false
    }

    fun shouldShowDialog(activity: FragmentActivity, pkg: String): Boolean {
        // Checks run in order: new user, then VIP, then the daily limit. The first one that
        // matches returns false.
        if (AccountUtils.isNewUser(activity)) {
            AppLogger.d(TAG, "this  is new user,not show")
            return false
        }

        if (ConfigManager.getInstance().isVip(activity)) {
            AppLogger.d(TAG, "this  is vip ,not show")
            return false
        }
        var isExp1 = isExperiment1
        var isExp2 = isExperiment2
        var isShowBefore = isShownToday()
        // The daily limit applies only to experiments 1 and 2. A device that is only in experiment
        // 3 passes this check on every launch.
        if (isShowBefore && (isExp1 || isExp2)) {
            AppLogger.d(TAG, "had show before  ,not show")
            return false
        }
        return true
    }

    /**
     * True only when the stored string equals DateUtils.today() exactly, so the limit lifts as
     * soon as today()'s value changes.
     */
    fun isShownToday(): Boolean {
        val today = DateUtils.today()
        return today == SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
            .getString("ab_hf_today_show_dialog", "")
    }

    /**
     * Overwrites the single stored value, so only the last day a dialog was shown is kept.
     */
    fun markShownToday() {
        val today = DateUtils.today()
        SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
            .putString("ab_hf_today_show_dialog", today)
    }

    @SuppressLint("CutPasteId")
    fun showExperiment1Popup(activity: FragmentActivity, gamePackage:String) {
        // Returns without showing anything when ShapeDrawableFactory reports that the activity is
        // not valid.
        if (!ShapeDrawableFactory.isActivityValid(activity)) return
        val mContext = activity
        val hint = mContext.getString(R.string.hf_line_congestion_message_1)
        val cancelText = mContext.getString(R.string.cancel)
        val confirmText = mContext.getString(R.string.hf_discount_purchase)
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ab_hf_buy_vip, null)
        val confirm = view.findViewById<TextView>(R.id.tv_confirm)
        val cancel = view.findViewById<TextView>(R.id.tv_cancel)
        val content = view.findViewById<TextView>(R.id.tv_content)
        // The holder lets the click lambdas, which are built before the dialog exists, dismiss it
        // once dialogRef.element is assigned below.
        val dialogRef = Ref.ObjectRef<ContainerDialog?>()

        confirm.text = confirmText
        cancel.text = cancelText
        cancel.setBackground(this.createCancelBackground(mContext))
        confirm.setBackground(this.createConfirmBackground(mContext))
        // Html.fromHtml renders any markup in the string resource instead of showing it as raw
        // text.
        content.text = Html.fromHtml(hint)
        confirm.setOnClickListener { v: View? ->
            this.onExperiment1BuyClick(
                activity,
                gamePackage,
                dialogRef,
                v
            )
        }
        cancel.setOnClickListener { v: View? ->
            this.onExperiment1CancelClick(
                gamePackage,
                dialogRef,
                v
            )
        }

        val dialog: ContainerDialog
        var builder = ContainerDialog.Builder()
            .setContentView(view)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setHorizontalMargin(0)
            .setVerticalMargin(0)
            .setDimBehind(true)
            .setFullScreenWidth(true)
            .setDialogListener(ActivityDialogListener(activity))
        dialog = builder.build()
        // The dialog is stored before show(), so by the time a button can be tapped the lambdas
        // find it set.
        dialogRef.element = dialog
        dialog.show(activity.supportFragmentManager, "showExperiment1Popup")

        // Both experiment 1 click handlers report this same content text, so show and click events
        // carry matching content.
        reportDialogShow(
            "当前普通线路爆满，可能会遇到各种卡顿、或者游戏无法进入等问题，推荐使用会员高速线路",
            gamePackage
        )
    }

    @SuppressLint("CutPasteId")
    fun showExperiment2Popup(activity: FragmentActivity, gamePackage: String) {
        // Experiment 2 uses the same layout, buttons and flow as experiment 1. Only the message
        // resource and the reported content differ.
        if (!ShapeDrawableFactory.isActivityValid(activity)) return
        val mContext = activity
        val hint = mContext.getString(R.string.hf_line_congestion_message_2)
        val cancelText = mContext.getString(R.string.cancel)
        val confirmText = mContext.getString(R.string.hf_discount_purchase)
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ab_hf_buy_vip, null)
        val confirm = view.findViewById<TextView>(R.id.tv_confirm)
        val cancel = view.findViewById<TextView>(R.id.tv_cancel)
        val content = view.findViewById<TextView>(R.id.tv_content)
        val dialogRef = Ref.ObjectRef<ContainerDialog?>()

        confirm.text = confirmText
        cancel.text = cancelText
        cancel.setBackground(this.createCancelBackground(mContext))
        confirm.setBackground(this.createConfirmBackground(mContext))
        content.text = Html.fromHtml(hint)
        confirm.setOnClickListener { v: View? ->
            this.onExperiment2BuyClick(
                activity,
                gamePackage,
                dialogRef,
                v
            )
        }
        cancel.setOnClickListener { v: View? ->
            this.onExperiment2CancelClick(
                gamePackage,
                dialogRef,
                v
            )
        }

        val dialog: ContainerDialog
        var builder = ContainerDialog.Builder()
            .setContentView(view)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setHorizontalMargin(0)
            .setVerticalMargin(0)
            .setDimBehind(true)
            .setFullScreenWidth(true)
            .setDialogListener(ActivityDialogListener(activity))
        dialog = builder.build()
        dialogRef.element = dialog
        dialog.show(activity.supportFragmentManager, "showExperiment2Popup")

        reportDialogShow(
            "当前普通线路爆满，游戏易卡顿，请使用会员高速线路",
            gamePackage
        )
    }

    @SuppressLint("CutPasteId")
    fun showExperiment3Popup(activity: FragmentActivity, gamePackage: String) {
        if (!ShapeDrawableFactory.isActivityValid(activity)) return
        val mContext = activity
        val hint = mContext.getString(R.string.hf_line_congestion_queue_message)
        val confirmText = mContext.getString(R.string.hf_get_vip_skip_queue)
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ab_hf_buy_vip, null)
        val confirm = view.findViewById<TextView>(R.id.tv_confirm)
        val cancel = view.findViewById<TextView>(R.id.tv_cancel)
        val content = view.findViewById<TextView>(R.id.tv_content)
        val count = view.findViewById<TextView>(R.id.tv_count_down)
        // Hides the image, the content text and the button spacer, and shows the queue block. The
        // hint set on tv_content below is therefore not visible in this dialog.
        view.findViewById<View>(R.id.iv_hf).visibility = View.GONE
        view.findViewById<View>(R.id.tv_content).visibility= View.GONE
        view.findViewById<View>(R.id.button_space).visibility= View.GONE
        view.findViewById<View>(R.id.ll_queue).visibility= View.VISIBLE

        // random() picks from 3 to 6 inclusive. For example, 5 shows "5s" and gives the timer 5000
        // ms.
        val numberRange = 3..6
        val randomNumber = numberRange.random()
        count.text = "${randomNumber}s"
        val dialogRef = Ref.ObjectRef<ContainerDialog?>()

        confirm.text = confirmText
        // There is no cancel button. The dialog closes through the confirm button, back or an
        // outside touch, or the timer.
        cancel.visibility = View.GONE
        confirm.setBackground(this.createConfirmBackground(mContext))
        content.text = Html.fromHtml(hint)
        confirm.setOnClickListener { v: View? ->
            this.onExperiment3BuyClick(
                activity,
                gamePackage,
                dialogRef,
                v
            )
        }

        val dialog: ContainerDialog
        var builder = ContainerDialog.Builder()
            .setContentView(view)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setHorizontalMargin(0)
            .setVerticalMargin(0)
            .setDimBehind(true)
            .setFullScreenWidth(true)
            .setDialogListener(ActivityDialogListener(activity))
        dialog = builder.build()
        dialogRef.element = dialog
        dialog.show(activity.supportFragmentManager, "showExperiment3Popup")

        reportDialogShow("当前普通线路爆满，正在排队中，请稍后", gamePackage)

        // The timer starts itself in init. Adding it as an observer lets activity destruction stop
        // it and close the dialog.
        val timer = ExperimentCountDownTimer(mContext, dialog, count, randomNumber)
        mContext.lifecycle.addObserver(timer)
    }

    /**
     * 按钮点击上报埋点
     */
    fun reportDialogClick(buttonName: String, dialogContent: String, gamePackageName: String) {
        // Every click event carries the same page and dialog names. Only the button name, content
        // and package vary.
        val biEventClick = BiEventClick()
        biEventClick.current_page = "游戏加速页"
        biEventClick.dialog_name = "启动前线路爆满引导会员弹窗"
        biEventClick.dialog_content = dialogContent
        biEventClick.button_name = buttonName
        biEventClick.game_packagename = gamePackageName
        // Also attaches the package under the "game" item key.
        biEventClick.set__items("game", gamePackageName)
        BiUploadHelper.getInstance().reportClick(biEventClick)
    }

    /**
     * 展示弹窗埋点
     */
    fun reportDialogShow(dialogContent: String, gamePackage: String) {
        // The show event uses the same page and dialog names as reportDialogClick, so shows and
        // clicks line up.
        val biEventDialogShow = BiEventDialogShow.build(
            "游戏加速页",
            "启动前线路爆满引导会员弹窗",
            dialogContent,
            gamePackage
        )
        BiEventTracker.get().report(biEventDialogShow)
    }

    fun createCancelBackground(mContext: Context): GradientDrawable? {
        // Both buttons get a solid fill with 24 dp corners, and no stroke or gradient.
        return createRoundedDrawable(mContext, Color.parseColor("#F5F5F5"), 24f)
    }

    fun createConfirmBackground(mContext: Context): GradientDrawable? {
        return createRoundedDrawable(mContext, Color.parseColor("#10B8A1"), 24f)
    }

    // 创建通用的圆角背景 Drawable
    fun createRoundedDrawable(
        context: Context,
        backgroundColor: Int,
        cornerRadiusDp: Float = 0f,
        strokeWidth: Int = 0,
        strokeColor: Int = 0,
        gradientColors: IntArray? = null,
        gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM
    ): GradientDrawable {
        // The gradient is used only when there are at least two colors; otherwise backgroundColor
        // fills the shape. Corners are converted from dp to px, so at density 3, 24 dp becomes 72
        // px. strokeWidth is used as pixels with no conversion, and a stroke is drawn only when
        // both the width and the color are non-zero.
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 背景 - 支持渐变
            if (gradientColors != null && gradientColors.size > 1) {
                colors = gradientColors
                orientation = gradientOrientation
            } else {
                setColor(backgroundColor)
            }
            // 圆角
            cornerRadius = cornerRadiusDp * context.resources.displayMetrics.density
            // 描边
            if (strokeWidth > 0 && strokeColor != 0) {
                setStroke(strokeWidth, strokeColor)
            }
        }
    }

    fun dismissWaiting(activity: FragmentActivity) {
        DialogUtils.dismissWaiting(activity)
    }

    /**
     * Calls the same DialogUtils.dismissWaiting as dismissWaiting.
     */
    fun dismissWaitingQueue(activity: FragmentActivity) {
        DialogUtils.dismissWaiting(activity)
    }

    private fun onExperiment1BuyClick(activity: FragmentActivity, gamePackage:String,dialogRef: Ref.ObjectRef<ContainerDialog?>, v: View?) {
        // Closes any waiting indicator from DialogUtils before the click is reported and the
        // dialog is dismissed.
        this.dismissWaiting(activity)
        reportDialogClick(
            "3折购买",
            "当前普通线路爆满，可能会遇到各种卡顿、或者游戏无法进入等问题，推荐使用会员高速线路",
            gamePackage
        )

        // This flag is what isPurchased returns. interceptPackage stays set, so the launch is
        // still held until launchWithVipCheck or resetInterceptPackage clears it.
        purchased = true
        dialogRef.element?.dismiss()
    }

    private fun onExperiment1CancelClick(gamePackage: String, dialogRef: Ref.ObjectRef<ContainerDialog?>, v: View?) {
        reportDialogClick(
            "取消",
            "当前普通线路爆满，可能会遇到各种卡顿、或者游戏无法进入等问题，推荐使用会员高速线路",
            gamePackage
        )
        // Cancel only reports the click and dismisses the dialog. purchased stays false and the
        // pending package is left set.
        dialogRef.element?.dismiss()
    }

    private fun onExperiment2BuyClick(activity: FragmentActivity, gamePackage: String,dialogRef: Ref.ObjectRef<ContainerDialog?>, v: View?) {
        this.dismissWaiting(activity)
        reportDialogClick(
            "3折购买",
            "当前普通线路爆满，游戏易卡顿，请使用会员高速线路",
            gamePackage
        )
        purchased = true
        dialogRef.element?.dismiss()
    }

    private fun onExperiment2CancelClick(gamePackage: String, dialogRef: Ref.ObjectRef<ContainerDialog?>, v: View?) {
        reportDialogClick(
            "取消",
            "当前普通线路爆满，游戏易卡顿，请使用会员高速线路",
            gamePackage
        )
        dialogRef.element?.dismiss()
    }

    private fun onExperiment3BuyClick(activity: FragmentActivity, gamePackage: String,dialogRef: Ref.ObjectRef<ContainerDialog?>, v: View?) {
        // Unlike the other buy handlers, this one sets purchased before reporting; the resulting
        // state is the same.
        this.dismissWaitingQueue(activity)
        purchased = true
        reportDialogClick(
            "获取会员免排队",

            "当前普通线路爆满，正在排队中，请稍后",
            gamePackage
        )
        dialogRef.element?.dismiss()
    }

    /**
     * Counts remainingSeconds down in 1 s steps, updating the label and closing the dialog at
     * zero, and also closes it when the activity is destroyed. The dialog is held weakly, so the
     * timer does not keep a discarded dialog in memory.
     */
    class ExperimentCountDownTimer(
        activity: FragmentActivity,
        dialog: ContainerDialog,
        private val tvCountDown: TextView,
        private var remainingSeconds: Int
    ) : CountDownTimer((remainingSeconds * 1000L), 1000L), DefaultLifecycleObserver {
        private val dialogRef= WeakReference(dialog)

        /**
         * Kept so the timer can remove itself as an observer whichever way it ends.
         */
        private val ownerLifecycle = activity.lifecycle


        init {
            // Starts at construction, so the caller only builds it and registers it as an
            // observer.
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            // With Android's CountDownTimer the first tick arrives right after start(). The label
            // shows the whole seconds left, rounded up, so with 4 seconds it reads 4s, 3s, 2s, 1s
            // and onFinish closes the dialog after 4 seconds.
            remainingSeconds = ((millisUntilFinished + 999) / 1000).toInt()
            // With rounding up, this is zero only when millisUntilFinished is 0 or a few ms below
            // it. The timer is stopped then and does not wait for onFinish.
            if (remainingSeconds == 0) {
                cancel()
                dismissDialogIfVisible()
            } else {
                tvCountDown.text = "${remainingSeconds}s"
            }
        }

        override fun onFinish() {
            // Normal end of the countdown. The label keeps its last value, "1s".
            dismissDialogIfVisible()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // Activity destruction stops any further ticks before trying to close the dialog.
            cancel()
            dismissDialogIfVisible()
        }

        /**
         * Every exit path comes here. The observer is removed first so it does not outlive the
         * timer. dismissAllowingStateLoss runs only while the dialog is visible and its state is
         * not saved; otherwise nothing happens, for example when the user already closed it.
         */
        fun dismissDialogIfVisible() {
            ownerLifecycle.removeObserver(this)
            val containerDialog = dialogRef.get()
            if (containerDialog != null && containerDialog.isVisible && !containerDialog.isStateSaved) {
                containerDialog.dismissAllowingStateLoss()
            }
        }

    }
}
