/*
 * Acts as one RxJava step of a launch chain: it either passes the launch request straight on or
 * holds it behind a three-button dialog. The dialog appears when the app's stored extra data has
 * gacc equal to 1 and GSUtil.getAllAccounts() returns no accounts. apply and createObservable wrap
 * the request in an ObservableSource whose subscription runs the companion's checkGoogleLogin.
 * Button clicks go through onOptionClicked, which dismisses the dialog, reports a click and hands
 * a state of 1, 2 or 3 back to checkGoogleLogin's callback. Only state 1 and the no-dialog path
 * emit the request; states 2 and 3 open other flows.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.glide.DimensionUtils
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.repository.AppRepository
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function

/**
 * 启动流程: 强制登录谷歌账号检查
 *
 * 流程: 检查游戏是否需要登录谷歌 → 弹窗提示用户选择 → 游客模式/登录谷歌/购买账号
 */
class LoginGoogleGate : Function<Request2, ObservableSource<Request2>> {

    /**
     * Entry point for use as an RxJava Function, for example inside flatMap; it hands the request
     * unchanged to createObservable.
     */
    override fun apply(t: Request2): ObservableSource<Request2> = createObservable(t)

    fun createObservable(request: Request2): ObservableSource<Request2> {
        // Nothing runs until subscription, and each new subscription repeats the check and may
        // show another dialog. The observer only ever gets onNext from this gate, never onComplete
        // or onError.
        return ObservableSource { observer ->
            checkGoogleLogin(request, this, observer)
        }
    }

    /**
     * callBack receives 1 for the tourist button, 2 for the login button and 3 for the buy button.
     */
    private fun showLoginGoogleDialog(activity: FragmentActivity, gamePkg: String?, callBack: (state: Int) -> Unit) {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_three_button, null)
        // The built-in button group is hidden, so only the buttons in the custom layout act. A
        // cancel goes to onDialogCancel, which only reports an event and never runs callBack, so
        // no request is emitted.
        val container = ContainerDialog.Builder()
            .setTitle(activity.getString(R.string.tips))
            .setMessage(activity.getString(R.string.login_google_first))
            .setButtonGroupHidden(true)
            .setContentTopMargin(DimensionUtils.dpToPx(32))
            .setBorderHidden(true)
            .setOnCancelListener { onDialogCancel(it) }
            .setCustomView(view)
            .build()

        // One listener is shared by all buttons; onOptionClicked tells them apart by view id.
        val listener = View.OnClickListener { onOptionClicked(container, callBack, it) }

        // The buy button is shown and wired only when this check is true; when it is GONE it has
        // no listener, so state 3 cannot come from it.
        val showBuy = GSUtil.isGoogleAccountEntrance2(activity)
        view.findViewById<View>(R.id.btn_tourist).setOnClickListener(listener)
        view.findViewById<View>(R.id.btn_buy_google).apply {
            if (showBuy) {
                visibility = View.VISIBLE
                setOnClickListener(listener)
            } else {
                visibility = View.GONE
            }
        }
        view.findViewById<View>(R.id.btn_login_google).setOnClickListener(listener)

        container.show(activity.supportFragmentManager, "")

        val biEventDialogShow = BiEventDialogShow()
        biEventDialogShow.dialog_name = "强依赖谷歌账号（游客模式）"
        // The package fields of the show event are filled only when a package name is known.
        gamePkg?.let {
            biEventDialogShow.game_packagename = it
            biEventDialogShow.set__items("game", it)
        }
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow)
    }

    companion object {

        /**
         * Emits the request at once unless the app needs an account and none exists; otherwise the
         * emission waits for the user's dialog choice.
         */
        private fun checkGoogleLogin(request2: Request2, gate: LoginGoogleGate, observer: Observer<in Request2>) {
            val pkg = request2.appInfo()?.appPackageName
            // The activity must be a FragmentActivity, since the plain as cast throws
            // ClassCastException otherwise, before any check runs.
            val activity = request2.activity() as FragmentActivity
            // A null or empty package skips the repository, so ext is null and the request passes
            // through.
            val repo = if (pkg?.isNotEmpty() == true) AppRepository.getInstance(request2.activity()) else null
            val ext = repo?.getAppExtra(pkg)
            val gs = GSUtil.getAllAccounts()

            // Example: gacc 1 with zero accounts shows the dialog; gacc 0, or any account present,
            // emits right away.
            if (ext != null && ext.gacc == 1 && gs.isEmpty()) {
                gate.showLoginGoogleDialog(activity, pkg) { state ->
                    when (state) {
                        1 -> observer.onNext(request2)
                        2 -> {
                            // When the wrapper's context is detached, it is re-hosted on the mine
                            // fragment before addGoogleAccount runs.
                            if (GoogleAccountViewWrapper.getInstance().isContextDetached) {
                                val earn = MainTabNavigator.getMineFragment()
                                GoogleAccountViewWrapper.getInstance().setHost(earn)
                            }
                            GoogleAccountViewWrapper.getInstance().addGoogleAccount()
                        }
                        3 -> BuyGameAccountActivity.startPage(activity)
                    }
                }
            } else {
                observer.onNext(request2)
            }
        }

        /**
         * Only reports the cancel; the launch request is not emitted.
         */
        private fun onDialogCancel(dialogInterface: DialogInterface) {
            val click = BiEventClick()
            click.dialog_name = "强依赖谷歌账号（游客模式）"
            click.button_name = "弹窗周边按钮"
            BiUploadHelper.getInstance().reportClick(click)
        }

        private fun onOptionClicked(dialog: ContainerDialog, callBack: (state: Int) -> Unit, view: View) {
            // dismissAllowingStateLoss lets the dismissal go ahead even after the activity state
            // has been saved.
            dialog.dismissAllowingStateLoss()
            val click = BiEventClick()
            click.dialog_name = "强依赖谷歌账号（游客模式）"
            // Any id other than the tourist and login buttons maps to 3.
            val state = when (view.id) {
                R.id.btn_tourist -> { click.button_name = "游客模式"; 1 }
                R.id.btn_login_google -> { click.button_name = "登录谷歌账号"; 2 }
                else -> { click.button_name = "购买谷歌账号"; 3 }
            }
            BiUploadHelper.getInstance().reportClick(click)
            // The callback runs after the click report, so the event is sent even if the chosen
            // flow throws.
            callBack.invoke(state)
        }
    }
}
