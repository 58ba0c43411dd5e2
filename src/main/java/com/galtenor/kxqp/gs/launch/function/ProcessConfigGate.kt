/*
 * Adds a launch step that may show a one-time promotional dialog before the launch request goes
 * on. createObservable defers to checkPrivateDomain on subscription. When isWeChatReady holds and
 * prepareWxConfig finds an AB group, queryWxConfig fetches server dialog settings on an IO thread,
 * and checkConfig decides what follows; every emission and the dialog are posted back through
 * ThreadPool.mainThread. The shared wxConfig field carries the server settings from checkConfig to
 * onWxJumpClicked. The request is emitted on every path except the jump button, which completes
 * the observer. Showing the dialog sets a preference flag that makes later runs skip it.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.bean.WXconfig
import com.galtenor.kxqp.gs.bean.NewWxConfig
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.DialogUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.publicnumber.WeixinJumper
import com.galtenor.kxqp.util.PopupHelper
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function

/**
 * 启动流程: 微信跳转逻辑
 *
 * 流程: 检查私域弹窗 → 显示微信引导弹窗 → 用户选择跳转 → 继续启动游戏
 */
object ProcessConfigGate : Function<Request2, ObservableSource<Request2>> {

    /**
     * Tag for the debug logs of this gate.
     */
    private const val TAG = "PrivateDomainABCZ"
    /**
     * Launch requests for any package in this list never get the dialog; getSkipPackages returns
     * this same list.
     */
    private var skipPackages = listOf("com.hotplaygames.gt", "com.exce.wv", "com.android.vending", "com.google.android.play.games")
    /**
     * Written by checkConfig on the IO thread and read on the main thread in onWxJumpClicked. It
     * is null when the server has no entry for the chosen key, and checkConfig then returns before
     * any dialog is shown.
     */
    private var wxConfig: WXconfig? = null

    override fun apply(t: Request2): ObservableSource<Request2> {
        return createObservable(t)
    }

    fun getSkipPackages(): List<String> = skipPackages

    fun createObservable(t: Request2): ObservableSource<Request2> {
        // As with the other gates, nothing runs until subscription.
        return ObservableSource { observer -> checkPrivateDomain(t, observer) }
    }

    private fun emitRequest(observer: Observer<in Request2>, t: Request2) {
        observer.onNext(t)
    }

    private fun checkPrivateDomain(t: Request2, observer: Observer<in Request2>) {
        // preCondition is only logged; the branch below calls isWeChatReady again and reads the
        // preferences a second time.
        val preCondition = isWeChatReady()
        LogUtil2.d(TAG, "PrivateDomainABCZ thread " + Thread.currentThread().name + " preConditionAbCZ  " + preCondition)
        if (isWeChatReady()) {
            val config = prepareWxConfig()
            // No AB group matched, so the request is emitted at once on the calling thread.
            if (config == null) {
                observer.onNext(t)
                return
            }
            // The blocking network call runs on an IO thread, and all later results are posted to
            // the main thread.
            ThreadPool.io { queryWxConfig(config, t, observer) }
        } else {
            emitRequest(observer, t)
        }
    }

    // 根据当前 AB 分组准备弹窗文案与埋点名称；不在任何分组时返回 null
    private fun prepareWxConfig(): WxDialogConfig? {
        val title: String
        val desc: String
        val rightText: String
        val leftText = ""
        val biSubDialogName: String
        val biButtonName: String
        val key: String

        // Groups are checked in this order, so when several flags are true, V2 wins over V3 and
        // V4. The chosen key is sent in the server request and used again to pick the server
        // entry.
        when {
            AbTestConfig.isPrivateDomainV2() -> {
                title = AppContext.getApplication().getString(R.string.congratulate_finish_real_name_v2)
                desc = AppContext.getApplication().getString(R.string.congratulate_finish_real_name_detail_v2)
                rightText = AppContext.getApplication().getString(R.string.jump_wx_add)
                biSubDialogName = "_微信客服"
                biButtonName = "_跳转微信添加"
                key = "identification_CS"
            }
            AbTestConfig.isPrivateDomainV3() -> {
                title = AppContext.getApplication().getString(R.string.congratulate_finish_real_name_v3)
                desc = AppContext.getApplication().getString(R.string.congratulate_finish_real_name_detail_v3)
                rightText = AppContext.getApplication().getString(R.string.jump_wx_get)
                biSubDialogName = "_福利领取"
                biButtonName = "_跳转微信领取"
                key = "identification"
            }
            AbTestConfig.isPrivateDomainV4() -> {
                title = AppContext.getApplication().getString(R.string.congratulate_finish_real_name_v4)
                desc = AppContext.getApplication().getString(R.string.congratulate_finish_real_name_detail_v4)
                rightText = AppContext.getApplication().getString(R.string.jump_wx_add)
                biSubDialogName = "_加入游戏群"
                biButtonName = "_跳转微信添加"
                key = "identification_addgroup"
            }
            else -> {
                return null
            }
        }

        return WxDialogConfig(title, desc, rightText, leftText, biSubDialogName, biButtonName, key)
    }

    private fun queryWxConfig(config: WxDialogConfig, t: Request2, observer: Observer<in Request2>) {
        try {
            // execute() is a blocking call, which is why this runs on the IO thread. A null result
            // or null data leads checkConfig to emit the request unchanged.
            val response = ApiManager2.create(ServerApi::class.java)
                .getWxGuideConfig(NewWxConfig.getRequestBody(config.key)).execute().result()

            checkConfig(config, t, observer, response?.data())
        } catch (e: Exception) {
            e.printStackTrace()
            ThreadPool.mainThread { emitDefault(observer, t) }
        }
    }

    private fun checkConfig(config: WxDialogConfig, t: Request2, observer: Observer<in Request2>, httpConfig: NewWxConfig?) {
        if (httpConfig == null) {
            ThreadPool.mainThread { emitDefault(observer, t) }
            return
        }

        // The server response can hold several entries; this picks the one for the AB group's key.
        wxConfig = httpConfig.findNewWxConfig(config.key)

        // This flag is set by showPrivateDialog, so the dialog appears at most once until the flag
        // is cleared.
        val hadShowPrivateDialog = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
            .getBoolean("sp_key_show_dialog_private_domain", false)
        // The dialog is only for users who are real-name or device verified.
        val realName = UserInfoHelper.getInstance().isRealNameOrDeviceVerified
        val skipPkg = skipPackages.contains(t.appInfo().appPackageName)
        LogUtil2.d(TAG, "PrivateDomainABCZ thread " + Thread.currentThread().name + " hadShowPrivateDialog  " + hadShowPrivateDialog
                + "    realName " + realName + "   skipPkg " + skipPkg + " ")

        // Any single condition skips the dialog. For example, an unverified user with the flag
        // unset still gets the request emitted straight away.
        if (hadShowPrivateDialog || !realName || skipPkg || wxConfig == null) {
            ThreadPool.mainThread { emitRequest(observer, t) }
            return
        }

        // Server text replaces the AB defaults on the same config object that is passed to
        // showPrivateDialog.
        wxConfig?.let { wx ->
            config.title = wx.popTitle
            config.desc = wx.popContent
            config.rightTex = wx.popConfirmText
            config.leftTex = wx.popCancelText
        }

        // An empty or null fromPage falls back to a fixed page label. The label prefixes every
        // event name: dialog_name is the page label followed by biSubDialogName.
        val fromPage: String = if (t.appInfo().fromPage.isNullOrEmpty()) "启动页" else t.appInfo().fromPage
        // A missing value reads as 0.
        val count = SharedPrefsHelper.open(AppContext.getApplication(), "last_app_and_count")
            .getInt("sp_key_start_game_time", 0)
        LogUtil2.d(TAG, "PrivateDomainABCZ thread " + Thread.currentThread().name + " hadShowPrivateDialog  count    " + count + " ")

        // Only a stored count of exactly 1 shows the dialog; 0, 2 or more emit the request without
        // it.
        if (count == 1) {
            ThreadPool.mainThread { showPrivateDialog(t, config.title, config.desc, config.leftTex, config.rightTex, fromPage, config.biSubDialogName, config.biButtonName, observer) }
        } else {
            ThreadPool.mainThread { emitFallback(observer, t) }
        }
    }

    /**
     * The right button jumps, the left button defers and a cancel simply continues. Each of these
     * closes the dialog before acting.
     */
    private fun showPrivateDialog(t: Request2, title: String, desc: String, leftTex: String, rightTex: String, currentPage: String, biSubDialogName: String, biButtonName: String, observer: Observer<in Request2>) {
        // The as? cast passes null when the activity is not a FragmentActivity.
        DialogUtil.showTwoButtonDialog(t.activity() as? FragmentActivity, title, desc, leftTex, rightTex,
            { dialog -> onWxJumpClicked(t, currentPage, biSubDialogName, biButtonName, observer, dialog) },
            { dialog -> onLaterClicked(currentPage, biSubDialogName, observer, t, dialog) },
            { di -> onDialogCancelled(observer, t, di) })

        val biEventDialogShow = BiEventDialogShow()
        biEventDialogShow.current_page = currentPage
        biEventDialogShow.dialog_type = "弹窗"
        biEventDialogShow.dialog_name = "$currentPage$biSubDialogName"
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow)

        // The flag is written right after showing and before any choice, so a dismissed dialog
        // also counts as shown.
        SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
            .putBoolean2("sp_key_show_dialog_private_domain", true)
    }

    /**
     * Completes the observer instead of emitting, so this launch request does not reach the next
     * step.
     */
    private fun onWxJumpClicked(t: Request2, currentPage: String, biSubDialogName: String, biButtonName: String, observer: Observer<in Request2>, dialog: DialogFragment?) {
        dialog?.dismiss()
        val context = t.activity()
        // The !! reads the shared field at click time and depends on it still being non-null from
        // checkConfig.
        WeixinJumper.jumpWithConfig(context, wxConfig!!.appid, wxConfig!!.deeplink, wxConfig!!, PopupHelper.PopupInfo())
        val click = BiEventClick()
        click.current_page = currentPage
        click.dialog_name = "$currentPage$biSubDialogName"
        click.button_name = "$currentPage$biButtonName"
        BiUploadHelper.getInstance().reportClick(click)
        observer.onComplete()
    }

    /**
     * Reports a click named after the page with a fixed suffix, then lets the launch continue.
     */
    private fun onLaterClicked(currentPage: String, biSubDialogName: String, observer: Observer<in Request2>, t: Request2, dialog: DialogFragment?) {
        dialog?.dismiss()
        val click = BiEventClick()
        click.current_page = currentPage
        click.dialog_name = "$currentPage$biSubDialogName"
        click.button_name = "${currentPage}_下次再说"
        BiUploadHelper.getInstance().reportClick(click)
        observer.onNext(t)
    }

    /**
     * Unlike the buttons, a cancel sends no click event; the launch continues.
     */
    private fun onDialogCancelled(observer: Observer<in Request2>, t: Request2, di: DialogInterface) {
        di.dismiss()
        observer.onNext(t)
    }

    /**
     * Does the same as emitRequest.
     */
    private fun emitFallback(observer: Observer<in Request2>, t: Request2) {
        observer.onNext(t)
    }

    /**
     * Does the same as emitRequest; it is used on the null-response and failure paths.
     */
    private fun emitDefault(observer: Observer<in Request2>, t: Request2) {
        observer.onNext(t)
    }

    /**
     * True only when the checked package is installed and the sp_key_is_sy_friends flag is still
     * false; nothing in this object sets that flag.
     */
    fun isWeChatReady(): Boolean {
        val installed = GSUtil.isPackageInstalled(AppContext.getApplication(), "com.tencent.mm")
        val hadShow = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
            .getBoolean("sp_key_is_sy_friends", false)
        return installed && !hadShow
    }

    /**
     * The fields are var so checkConfig can overwrite the text with server values. key selects
     * both the server request and the entry read from the response.
     */
    data class WxDialogConfig(
        var title: String, var desc: String, var rightTex: String, var leftTex: String,
        var biSubDialogName: String, var biButtonName: String, var key: String
    )
}
