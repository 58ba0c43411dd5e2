/*
 * Shows a dialog, as a step in a dialog chain, that asks users with no accounts to log in to a
 * Google account or, when enabled, to buy one. handle decides whether to show it and then calls
 * proceed, which passes on through the parent's passOn and records whether the dialog was shown.
 * The static show builds the dialog, dismisses it on the owner's next pause, stores a marker in
 * preferences and reports an exposure event. The button handlers report a click, dismiss the
 * dialog and open login or the purchase page.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.SwitchConfig
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

/**
 * 谷歌账号登录/购买引导弹窗
 */
class CheckBuyGAccountDialogNode : FlexRequestInterceptorNode() {

    /**
     * Every branch reaches proceed, either at once or through the cancel listener given to show.
     */
    override fun handle(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
        // If RealNameAuthenticationDialogUtil's dialog is showing, this one is skipped and the
        // chain moves on with handled false.
        if (RealNameAuthenticationDialogUtil.getInstance().isDialogShowing()) {
            proceed(false)
            return
        }

        // All four must hold: the switcher is on, the launch time is non-zero, GSUtil has no
        // accounts, and the stored marker's low two bits are 0. show writes (seconds << 2) | (flag
        // + 1), and flag + 1 is in 1..3, so those bits are non-zero after any show call. This
        // check therefore passes only while the key is unset, since its default is 0.
        val shouldCheck =
            request.viewSwitcher.switcherEnabled && request.appLaunchTime != 0L &&
                    GSUtil.getAllAccounts().isEmpty() &&
                    (((SharedPrefsHelper.open(request.activity, "sp_dialog_buy_google_account").getLong(
                        "sp_key_dialog_buy_google_account_cg1",
                        0
                    )) and 3L) == 0L)
        if (shouldCheck) {
            show(
                request.activity,
                request.activity.getSupportFragmentManager(),
                request.activity,
                0,
                request
            ) {
                // show also calls this listener with null when the last-run app is not found, so
                // proceed(true) can run without a dialog having appeared.
                proceed(true)
            }
        } else {
            proceed(false)
        }
    }

    /**
     * Hands off to later nodes through the parent's passOn, then records on the response whether
     * this node showed its dialog.
     */
    fun proceed(show: Boolean) {
        super.passOn()
        request.response.setHandled(show)
    }

    companion object {
        @JvmStatic
        fun show(
            context: Context,
            fm: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            flag: Int,
            request: DialogRequest?,
            listener: DialogInterface.OnCancelListener?
        ) {
            // Only flags 0, 1 and 2 are accepted; any other value logs and returns without calling
            // the listener. handle passes 0.
            if (flag > 2 || flag < 0) {
                Log.e("CheckBuyGAccountDialog", "showBuyGoogleDialog: flag 取值：0,1,2")
                return
            }
            // Uses the request's package when a request is given; otherwise the "lastLaunch"
            // preference is read.
            val lastRunApp = request?.lastRunApp ?: SharedPrefsHelper
                .open(context, "last_app_and_count").getString("lastLaunch", "")
            val appInfo =
                AppRepository.getInstance(context).getAppByPackage(lastRunApp)
            // For an unknown package the listener gets onCancel(null), so the caller's
            // continuation still runs (proceed(true) in handle), and nothing is stored or
            // reported.
            if (appInfo == null) {
                Log.e(
                    "CheckBuyGAccountDialog",
                    "MainFragment/showBuyGoogleDialog()," +
                            "appInfo = null,pkg=【$lastRunApp】,flag=【" + flag + "】"
                )
                listener?.onCancel(null)
                return
            }
            val pkg = lastRunApp
            val dialogNew = ContainerDialog.Builder()
            val dialogView: View = LayoutInflater.from(context).inflate(
                R.layout.dialog_buy_google_account,
                null
            )
            dialogNew.setBorderHidden(true)
                .setTitle(context.getString(R.string.gaccount_login_gaccount))
                .setMessage("")
                .setLeftButtonMarginEnd(0F)
                .setContentTopMargin(0)
                .setCanceledOnTouchOutside(true) //点击外部取消弹窗
                .setContentTopMargin(0)
                .setCustomView(dialogView)
                .setLeftText(context.getString(R.string.gaccount_login_gaccount))
                .setLeftClickListener { dialog ->
                    trackLoginClick(flag, pkg, appInfo, dialog)
                }
                .setOnCancelListener { dialog -> dispatchCancel(listener, dialog) }
            // The purchase button appears only when SwitchConfig's switcher is on and
            // "SP_GOOGLE_ACCOUNT_ENTRANCE" in "sp_total_info" is true. It also widens the left
            // button's end margin to 20 so the two buttons are spaced apart.
            val isShownPurchaseGBtn =
                SwitchConfig.getInstance(context).isSwitcherEnabled() && SharedPrefsHelper.open(
                    context,
                    "sp_total_info"
                )
                    .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
            if (isShownPurchaseGBtn) {
                dialogNew.setRightText(context.getString(R.string.purchase_google_account))
                    .setLeftButtonMarginEnd(20F)
                    .setRightClickListener { dialog ->
                        onPurchaseClick(
                            flag,
                            pkg,
                            appInfo,
                            context,
                            dialog
                        )
                    }
            }
            val dialog = dialogNew.build()
            dialog?.show(fm, "MainFragment_showBuyGoogleDialog")
            // Declared lateinit first so the lambda can refer to itself and unregister after the
            // first ON_PAUSE. Until then it stays attached to lifecycleOwner.
            lateinit var pauseObserver: LifecycleEventObserver
            pauseObserver = LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
                dismissOnPause(
                    dialog,
                    source,
                    event
                )
                if (event === Lifecycle.Event.ON_PAUSE) {
                    source.lifecycle.removeObserver(pauseObserver)
                }
            }
            lifecycleOwner.lifecycle.addObserver(pauseObserver)
            val calendar = Calendar.getInstance()
            calendar.time = Date()

            // Setting HOUR_OF_DAY to 24 rolls the lenient Calendar to 00:00:00 of the next day.
            // Milliseconds are not cleared, but the division by 1000 below drops them.
            calendar[Calendar.HOUR_OF_DAY] = 24
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            val timeMillis = calendar.timeInMillis / 1000
            // Packs the midnight seconds into the high bits and flag + 1 into the low two. For
            // example, seconds S with flag 0 stores S*4 + 1, whose low bits 01 make handle's check
            // fail from then on.
            SharedPrefsHelper.open(context, "sp_dialog_buy_google_account")
                .putLong3("sp_key_dialog_buy_google_account_cg1", timeMillis shl 2 or (flag + 1).toLong())
            //弹窗曝光打点
            val showEvent = BiEventDialogShow()
            showEvent.current_page = "启动页"
            showEvent.dialog_type = "弹窗"
            // Flags 2 and 0 also attach the game package and items; flag 1 sets only the dialog
            // name.
            when (flag) {
                2 -> {
                    showEvent.dialog_name = "谷歌账号登录/购买弹窗"
                    showEvent.game_packagename = pkg
                    showEvent.set__items("game", appInfo.appPackageName)
                }

                1 -> {
                    showEvent.dialog_name = "启动op时_谷歌账号登录/购买弹窗"
                }

                else -> {
                    showEvent.dialog_name = "退出游戏时_谷歌账号登录/购买弹窗"
                    showEvent.game_packagename = pkg
                    showEvent.set__items("game", appInfo.appPackageName)
                }
            }
            BiUploadHelper.getInstance().reportDialogShow(showEvent)
        }


        /**
         * Flag 2 matches no branch, so its click event carries only current_page.
         */
        private fun trackLoginClick(
            flag: Int,
            game_packagename: String,
            appInfo: GaltenorAppInfo,
            dialog: DialogFragment
        ) {
            val eventClick = BiEventClick()
            eventClick.current_page = "启动页"
            when (flag) {
                0 -> {
                    eventClick.button_name = " 退出游戏时_谷歌账号登录/购买弹窗_登录谷歌账号按钮"
                    eventClick.dialog_name = "退出游戏时_谷歌账号登录/购买弹窗"
                    eventClick.button_function = "进入谷歌账号登录页"
                    eventClick.game_packagename = game_packagename
                    eventClick.set__items("game", appInfo.appPackageName)
                }

                1 -> {
                    eventClick.button_name = "启动op时_谷歌账号登录/购买弹窗_登录谷歌账号按钮"
                    eventClick.button_function = "进入谷歌账号登录页"
                    eventClick.dialog_name = "启动op时_谷歌账号登录/购买弹窗"
                }
            }
            BiUploadHelper.getInstance().reportClick(eventClick)
            dialog.dismiss()
            GoogleAccountViewWrapper.getInstance().addGoogleAccount()
        }

        private fun dispatchCancel(listener: DialogInterface.OnCancelListener?, dialog: DialogInterface) {
            listener?.onCancel(dialog)
        }

        /**
         * 购买谷歌账号
         */
        private fun onPurchaseClick(
            flag: Int,
            game_packagename: String,
            appInfo: GaltenorAppInfo,
            context: Context,
            dialogFragment: DialogFragment
        ) {
            // dialog_name is set before the when, so flag 2, which has no branch, keeps this
            // generic name; flags 0 and 1 overwrite it.
            val eventClick = BiEventClick()
            eventClick.current_page = "启动页"
            eventClick.dialog_name = "谷歌账号登录/购买弹窗"
            eventClick.button_function = "进入帐号购买页面"
            when (flag) {
                0 -> {
                    eventClick.button_name = "退出游戏时_谷歌账号登录/购买弹窗_购买谷歌账号按钮"
                    eventClick.dialog_name = "退出游戏时_谷歌账号登录/购买弹窗"
                    eventClick.game_packagename = game_packagename
                    eventClick.set__items("game", appInfo.appPackageName)
                }

                1 -> {
                    eventClick.button_name = "启动op时_谷歌账号登录/购买弹窗_购买谷歌账号按钮 "
                    eventClick.dialog_name = "启动op时_谷歌账号登录/购买弹窗"
                }
            }
            BiUploadHelper.getInstance().reportClick(eventClick)
            dialogFragment.dismiss()
            BuyGameAccountActivity.startPage(context)
        }

        private fun dismissOnPause(
            dialog: ContainerDialog,
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            // dismissAllowingStateLoss does not throw if the FragmentManager has already saved
            // state; all other events are ignored.
            if (event === Lifecycle.Event.ON_PAUSE) {
                dialog.dismissAllowingStateLoss()
            }
        }
    }

    override fun getName(): String {
        return "CheckBuyGAccountDialog"
    }

}
