/*
 * Gates a game launch behind one of three experiment popups that steer non-VIP users toward the
 * VIP page. tryInterceptLaunch clears the shared state, checks the experiment flags and the user,
 * marks the package as pending and shows one popup. While a package is pending, interceptStartGame
 * records the caller's type and returns true. checkVipAndLaunch later rechecks VIP status on an IO
 * thread, switches the node for VIP users, and then, on the main thread, clears the pending
 * package and runs the launch. The buy buttons open the VIP page, report BI clicks and set
 * purchaseClicked, and the queue popup closes itself through a countdown timer tied to the
 * activity lifecycle.
 */
package com.galtenor.kxqp.gs.ab

import abconfig.VipStatus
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
import com.zero.support.core.AppContext
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.launch.LaunchViewModel
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.UrlOpener
import com.galtenor.kxqp.gs.util.VipPageLauncher
import com.galtenor.kxqp.gs.util.VipStateManager
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import helper.ActivityUtil
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import com.galtenor.kxqp.util.LogUtil
import node.VersionUtils
import statistics.BiEventManager
import tracker.BiTracker

object ABHFHelper {
    private const val restartLaunchGameKey = "restart_last_launch_game"

    /**
     * A non-empty value means tryInterceptLaunch has shown a popup for this package and no launch
     * has run since; an empty string means nothing is pending.
     */
    private var pendingGamePackage = ""
    @Volatile
    private var interceptType = -1
    @Volatile
    private var purchaseClicked = false

    /**
     * Each experiment flag is read from VipStatus once, on first access, and then stays fixed for
     * the life of the process.
     */
    private val lazyExperiment1: Boolean by lazy { VipStatus.isExperiment1Enabled() }
    private val lazyExperiment2: Boolean by lazy { VipStatus.isExperiment2Enabled() }
    private val lazyExperiment3: Boolean by lazy { VipStatus.isExperiment3Enabled() }

    /**
     * Returns true and stores type only while a package is pending. Otherwise it resets the type
     * to -1, so hasPendingIntercept then reports false.
     */
    fun interceptStartGame(type: Int): Boolean {
        if (pendingGamePackage.isNotEmpty()) {
            interceptType = type
            LogUtil.d("ABHFHelper", "interceptStartGame  <<intercept>> start game $type")
            return true
        }
        interceptType = -1
        return false
    }

    /**
     * Checks run in order: new users are skipped, then VIP users. The once-a-day limit applies
     * only when experiment 1 or 2 is on, so the queue popup of experiment 3 can show on every
     * launch.
     */
    private fun canShowDialog(activity: FragmentActivity, pkg: String): Boolean {
        if (UrlOpener.isNewUser(activity)) {
            LogUtil.d("ABHFHelper", "this  is new user,not show")
            return false
        }
        if (VipStateManager.getInstance().isVip(activity)) {
            LogUtil.d("ABHFHelper", "this  is vip ,not show")
            return false
        }
        if (isShownToday() && (isExperiment1Enabled() || isExperiment2Enabled())) {
            LogUtil.d("ABHFHelper", "had show before  ,not show")
            return false
        }
        return true
    }

    @MainThread
    fun checkVipAndLaunch(
        activity: FragmentActivity, model: LaunchViewModel?, info: GaltenorAppInfo?, startRunnable: Runnable
    ) {
        // A null info or model, or an empty package name, skips the VIP recheck and launches at
        // once on the calling thread.
        if (info != null && model != null && !StringUtils.isEmpty(info.appPackageName)) {
            ThreadPool.io { backFromVipAndStart(activity, info, model, startRunnable) }
        } else {
            resetPendingGame()
            startRunnable.run()
        }
    }

    private fun backFromVipAndStart(
        activity: FragmentActivity, info: GaltenorAppInfo, model: LaunchViewModel, startRunnable: Runnable
    ) {
        // VIP status is read again here, on the IO thread, so that a purchase made from the popup
        // is seen before the game starts.
        val isVip = VipStateManager.getInstance().isVip(activity)
        val pkg = info.appPackageName
        LogUtil.d(
            "ABHFHelper",
            "backFromVip pkg=$pkg change change node for isVip $isVip  city ${VersionUtils.getCity(info.appPackageName)}"
        )
        // The node is changed and the model refreshed only for VIP users; non-VIP users launch on
        // their current node.
        if (isVip) {
            VersionUtils.changeNode(info.appPackageName)
            model.refreshNode(info.appPackageName)
        }
        // The launch runnable is posted back to the main thread because startGameAfterVip is
        // @MainThread.
        ThreadPool.mainThread {
            startGameAfterVip(startRunnable)
        }
    }

    @MainThread
    private fun startGameAfterVip(startRunnable: Runnable) {
        LogUtil.d("ABHFHelper", "backFromVip  start game")
        resetPendingGame()
        startRunnable.run()
    }

    /**
     * Becomes true after interceptStartGame saw a pending package. resetPendingGame leaves it set;
     * only resetState or a new tryInterceptLaunch clears it.
     */
    fun hasPendingIntercept(): Boolean {
        return interceptType != -1
    }

    fun getInterceptType(): Int {
        return interceptType
    }

    /**
     * Clears all three shared fields. resetPendingGame clears only the package.
     */
    fun resetState() {
        pendingGamePackage = ""
        interceptType = -1
        purchaseClicked = false
    }

    private fun resetPendingGame() {
        pendingGamePackage = ""
    }

    fun isExperiment1Enabled(): Boolean {
        return lazyExperiment1
    }

    fun isExperiment2Enabled(): Boolean {
        return lazyExperiment2
    }

    fun isExperiment3Enabled(): Boolean {
        return lazyExperiment3
    }

    fun getRestartKey(): String {
        return restartLaunchGameKey
    }

    /**
     * Holds only when saveShowDate stored the same DateUtils.getToday() string. Any other stored date
     * counts as not shown.
     */
    fun isShownToday(): Boolean {
        val currentData = DateUtils.getToday()
        return currentData == SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config").getString("ab_hf_today_show_dialog", "")
    }

    /**
     * Stores today's date string under the same key that isShownToday compares against.
     */
    private fun saveShowDate() {
        val currentData = DateUtils.getToday()
        SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config").putString("ab_hf_today_show_dialog", currentData)
    }

    @SuppressLint("CutPasteId")
    private fun showExperiment1Popup(activity: FragmentActivity, pkg: String) {
        if (!ActivityUtil.isAlive(activity)) {
            return
        }
        val dialogContent = activity.getString(R.string.hf_line_congestion_message_1)
        val cancelText = activity.getString(R.string.cancel)
        val confirmText = activity.getString(R.string.hf_discount_purchase)

        // Experiment 1 and experiment 2 inflate the same layout and differ only in the message
        // resource and the BI text.
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_ab_hf_buy_vip, null)
        val tvConfirm = inflate.findViewById<TextView>(R.id.tv_confirm)
        val tvCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val tvContent = inflate.findViewById<TextView>(R.id.tv_content)
        // The click lambdas are created before the dialog is built. They read the dialog through
        // this holder, which is filled in after build().
        val dialogRef = Ref.ObjectRef<ContainerDialog>()
        tvConfirm.text = confirmText
        tvCancel.text = cancelText
        // Cancel gets the gray rounded background and confirm the green one, both with a 24dp
        // radius.
        tvCancel.background = grayButtonBackground(activity)
        tvConfirm.background = greenButtonBackground(activity)
        tvContent.text = Html.fromHtml(dialogContent)
        tvConfirm.setOnClickListener { onExperiment1BuyClick(it, activity, pkg, dialogRef) }
        tvCancel.setOnClickListener { onExperiment1CancelClick(it, pkg, dialogRef) }
        dialogRef.element = ContainerDialog.ContainerDialogBuilder()
            .setContentView(inflate)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setHorizontalMargin(0)
            .setVerticalMargin(0)
            .setDimEnabled(true)
            .setTransparentBackground(true)
            .setCallback(DialogActivityCallback(activity)).build()
        dialogRef.element?.show(activity.supportFragmentManager, "showExperiment1Popup")
        // The show event carries a fixed text literal for this experiment, and the click reports
        // for the same popup reuse that literal.
        reportDialogShowBi("当前普通线路爆满，可能会遇到各种卡顿、或者游戏无法进入等问题，推荐使用会员高速线路", pkg)
    }

    private fun showExperiment2Popup(activity: FragmentActivity, pkg: String) {
        if (!ActivityUtil.isAlive(activity)) {
            return
        }
        val dialogContent = activity.getString(R.string.hf_line_congestion_message_2)
        val cancelText = activity.getString(R.string.cancel)
        val confirmText = activity.getString(R.string.hf_discount_purchase)

        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_ab_hf_buy_vip, null)
        val tvConfirm = inflate.findViewById<TextView>(R.id.tv_confirm)
        val tvCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val tvContent = inflate.findViewById<TextView>(R.id.tv_content)
        // The holder lets the click lambdas reach the dialog that is assigned after them.
        val dialogRef = Ref.ObjectRef<ContainerDialog>()
        tvConfirm.text = confirmText
        tvCancel.text = cancelText
        tvCancel.background = grayButtonBackground(activity)
        tvConfirm.background = greenButtonBackground(activity)
        tvContent.text = Html.fromHtml(dialogContent)
        tvConfirm.setOnClickListener { onExperiment2BuyClick(it, activity, pkg, dialogRef) }
        tvCancel.setOnClickListener { onExperiment2CancelClick(it, pkg, dialogRef) }
        dialogRef.element = ContainerDialog.ContainerDialogBuilder()
            .setContentView(inflate)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setHorizontalMargin(0)
            .setVerticalMargin(0)
            .setDimEnabled(true)
            .setTransparentBackground(true)
            .setCallback(DialogActivityCallback(activity)).build()
        dialogRef.element?.show(activity.supportFragmentManager, "showExperiment2Popup")
        reportDialogShowBi("当前普通线路爆满，游戏易卡顿，请使用会员高速线路", pkg)
    }

    private fun showQueuePopup(activity: FragmentActivity, pkg: String) {
        if (!ActivityUtil.isAlive(activity)) {
            return
        }
        val dialogContent = activity.getString(R.string.hf_line_congestion_queue_message)
        val confirmText = activity.getString(R.string.hf_get_vip_skip_queue)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_ab_hf_buy_vip, null)
        val tvConfirm = inflate.findViewById<TextView>(R.id.tv_confirm)
        val tvCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val tvContent = inflate.findViewById<TextView>(R.id.tv_content)
        val tvCountDown = inflate.findViewById<TextView>(R.id.tv_count_down)

        // 倒计时界面展示
        inflate.findViewById<View>(R.id.iv_hf).visibility = View.GONE
        inflate.findViewById<View>(R.id.tv_content).visibility = View.GONE
        inflate.findViewById<View>(R.id.button_space).visibility = View.GONE
        inflate.findViewById<View>(R.id.ll_queue).visibility = View.VISIBLE

        // 随机3-6s的倒计时
        val countdown = (3..6).random(Random.Default)
        // Sets the label before the timer's first tick so the dialog never opens with an empty
        // countdown.
        tvCountDown.text = "${countdown}s"

        val dialogRef = Ref.ObjectRef<ContainerDialog>()
        tvConfirm.text = confirmText
        // The queue popup has no cancel button; it closes through the countdown, a tap outside or
        // the back key.
        tvCancel.visibility = View.GONE
        tvConfirm.background = greenButtonBackground(activity)
        tvContent.text = Html.fromHtml(dialogContent)
        tvConfirm.setOnClickListener { onQueueClick(it, activity, pkg, dialogRef) }
        dialogRef.element = ContainerDialog.ContainerDialogBuilder()
            .setContentView(inflate)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setHorizontalMargin(0)
            .setVerticalMargin(0)
            .setDimEnabled(true)
            .setTransparentBackground(true)
            .setCallback(DialogActivityCallback(activity)).build()
        dialogRef.element?.show(activity.supportFragmentManager, "showExperiment3Popup")
        reportDialogShowBi("当前普通线路爆满，正在排队中，请稍后", pkg)

        // element is non-null here because build() was just assigned to it. Constructing the timer
        // also starts it.
        val timer = ExperimentCountDownTimer(activity, dialogRef.element!!, tvCountDown, countdown)
        // Registering the timer as an observer lets onDestroy stop it and close the dialog when
        // the activity is destroyed.
        activity.lifecycle.addObserver(timer)
    }

    /**
     * Each call starts from a clean state, so any early return below leaves nothing pending and
     * interceptStartGame returns false.
     */
    fun tryInterceptLaunch(activity: FragmentActivity, appInfo: GaltenorAppInfo?) {
        pendingGamePackage = ""
        interceptType = -1
        purchaseClicked = false
        if (!isExperiment1Enabled() && !isExperiment2Enabled() && !isExperiment3Enabled()) {
            return
        }
        // A null appInfo or null package name ends the call without showing a popup.
        val pkg = appInfo?.appPackageName ?: return
        if (pkg.isEmpty() || appInfo.isMainLandGame || !canShowDialog(activity, pkg)) {
            return
        }
        // The package is marked pending before the popup shows, so a launch request made while the
        // dialog is open is intercepted.
        pendingGamePackage = pkg
        // Only one popup is shown, in the fixed priority 1, then 2, then 3, when several
        // experiments are enabled.
        if (isExperiment1Enabled()) {
            showExperiment1Popup(activity, pkg)
            saveShowDate()
        } else if (isExperiment2Enabled()) {
            showExperiment2Popup(activity, pkg)
            saveShowDate()
        } else if (isExperiment3Enabled()) {
            showQueuePopup(activity, pkg)
            saveShowDate()
        }
    }

    /**
     * Opens the VIP page, reports the click, sets purchaseClicked and then dismisses the dialog;
     * the pending package stays set.
     */
    private fun onExperiment1BuyClick(
        view: View, activity: FragmentActivity, pkg: String, dialogRef: Ref.ObjectRef<ContainerDialog>
    ) {
        dismissWaitingForExp1(activity)
        reportClickBi("3折购买", "当前普通线路爆满，可能会遇到各种卡顿、或者游戏无法进入等问题，推荐使用会员高速线路", pkg)
        purchaseClicked = true
        dialogRef.element?.dismiss()
    }

    /**
     * Cancel only reports and dismisses. pendingGamePackage stays set until checkVipAndLaunch or
     * another reset clears it.
     */
    private fun onExperiment1CancelClick(view: View, pkg: String, dialogRef: Ref.ObjectRef<ContainerDialog>) {
        reportClickBi("取消", "当前普通线路爆满，可能会遇到各种卡顿、或者游戏无法进入等问题，推荐使用会员高速线路", pkg)
        dialogRef.element?.dismiss()
    }

    private fun onExperiment2BuyClick(
        view: View, activity: FragmentActivity, pkg: String, dialogRef: Ref.ObjectRef<ContainerDialog>
    ) {
        dismissWaitingForExp1(activity)
        reportClickBi("3折购买", "当前普通线路爆满，游戏易卡顿，请使用会员高速线路", pkg)
        purchaseClicked = true
        dialogRef.element?.dismiss()
    }

    private fun onExperiment2CancelClick(view: View, pkg: String, dialogRef: Ref.ObjectRef<ContainerDialog>) {
        reportClickBi("取消", "当前普通线路爆满，游戏易卡顿，请使用会员高速线路", pkg)
        dialogRef.element?.dismiss()
    }

    /**
     * Behaves like the experiment buy buttons, but its BI button name and content belong to the
     * queue popup.
     */
    private fun onQueueClick(
        view: View, activity: FragmentActivity, pkg: String, dialogRef: Ref.ObjectRef<ContainerDialog>
    ) {
        dismissWaitingForExp2(activity)
        purchaseClicked = true
        reportClickBi("获取会员免排队", "当前普通线路爆满，正在排队中，请稍后", pkg)
        dialogRef.element?.dismiss()
    }

    private fun dismissWaitingForExp1(activity: FragmentActivity) {
        VipPageLauncher.open(activity)
    }

    private fun dismissWaitingForExp2(activity: FragmentActivity) {
        VipPageLauncher.open(activity)
    }

    /**
     * Every click event uses the same page and dialog names; only the button name, content and
     * package change. The package is also attached as the item under "game".
     */
    private fun reportClickBi(btnName: String, dialogContent: String, pkgName: String) {
        BiEventManager.getInstance().reportClick(BiEventClick().apply {
            current_page = "游戏加速页"
            dialog_name = "启动前线路爆满引导会员弹窗"
            dialog_content = dialogContent
            button_name = btnName
            game_packagename = pkgName
            set__items("game", pkgName)
        })
    }

    private fun reportDialogShowBi(dialogContent: String, pkgName: String) {
        BiTracker.getInstance().trackDialogShow(
            BiEventDialogShow.build(
                "游戏加速页", "启动前线路爆满引导会员弹窗", dialogContent, pkgName
            )
        )
    }

    /**
     * Both button backgrounds go through createRoundedDrawable with a 24dp radius and differ only
     * in fill color.
     */
    private fun greenButtonBackground(mContext: Context): GradientDrawable {
        return createRoundedDrawable(mContext, Color.parseColor("#10B8A1"), 24f)
    }

    private fun grayButtonBackground(mContext: Context): GradientDrawable {
        return createRoundedDrawable(mContext, Color.parseColor("#F5F5F5"), 24f)
    }

    /**
     * Builds a rectangle shape. A gradient is used only when gradientColors has at least two
     * entries, and solidColor is used otherwise.
     */
    private fun createRoundedDrawable(
        context: Context,
        solidColor: Int,
        radiusDp: Float = 0f,
        strokeWidth: Int = 0,
        strokeColor: Int = 0,
        gradientColors: IntArray? = null,
        gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        if (gradientColors != null && gradientColors.size > 1) {
            drawable.colors = gradientColors
            drawable.orientation = gradientOrientation
        } else {
            drawable.setColor(solidColor)
        }
        // The radius is given in dp and converted with the screen density; for example, 24dp at
        // density 3.0 gives a 72px corner radius.
        val radiusPx = radiusDp * context.resources.displayMetrics.density
        drawable.cornerRadius = radiusPx
        // A stroke is added only when both the width and the color are greater than zero; with the
        // defaults of 0, no stroke is drawn.
        if (strokeWidth > 0 && strokeColor > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        return drawable
    }

    private fun isPurchaseClicked(): Boolean {
        return purchaseClicked
    }

    /**
     * Ticks once per second for countdown seconds; for example, a countdown of 5 gives a 5000 ms
     * run. Each path that ends the countdown closes the dialog.
     */
    class ExperimentCountDownTimer(
        activity: FragmentActivity, dialog: ContainerDialog, tvCountDown: TextView, countdown: Int
    ) : CountDownTimer((countdown * 1000).toLong(), 1000), DefaultLifecycleObserver {
        private val countDownView: TextView = tvCountDown
        private var remainingSeconds: Int = countdown
        /**
         * The dialog is held weakly, so the running timer does not keep the dialog object
         * reachable.
         */
        private val dialogRef: WeakReference<ContainerDialog> = WeakReference(dialog)

        /**
         * The lifecycle is kept so dismissDialog can unregister this observer without holding the
         * activity itself.
         */
        private val ownerLifecycle = activity.lifecycle

        /**
         * Starting in init means every constructed timer is already running; the caller never
         * calls start().
         */
        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            // The label shows the whole seconds left, rounded up, so a countdown of 4 shows 4s to
            // 1s, and onFinish closes the dialog when the countdown ends.
            remainingSeconds = ((millisUntilFinished + 999) / 1000).toInt()
            if (remainingSeconds == 0) {
                cancel()
                dismissDialog()
            } else {
                countDownView.text = "$remainingSeconds" + "s"
            }
        }

        override fun onFinish() {
            dismissDialog()
        }

        /**
         * Runs when the activity is destroyed. It stops further ticks so onTick and onFinish no
         * longer reach a dialog that is going away.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            cancel()
            dismissDialog()
        }

        /**
         * This can run more than once, for example from both onTick and onFinish. Removing an
         * observer twice is harmless, and the visibility check makes the second dismiss a no-op.
         */
        private fun dismissDialog() {
            ownerLifecycle.removeObserver(this)
            val dialog = dialogRef.get()
            // The dialog is dismissed only while it is still showing and its state has not been
            // saved. dismissAllowingStateLoss does not throw if the state is saved between this
            // check and the call.
            if (dialog != null && dialog.isVisible && !dialog.isStateSaved) {
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
