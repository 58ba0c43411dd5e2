/*
 * Owns a lazily built city list dialog for picking an acceleration node and routes the user's
 * picks. checkPrepayStatus runs through ThreadPool.io and sets a volatile bind flag from real-name
 * verification and prepay info. That flag is passed to the dialog and, when a non-VIP user taps a
 * gated VIP city, decides whether a login prompt or nodeSelectListener handles the pick. Other
 * picks are reported to analytics and sent to the node switch helper. onSwitchIpReceived and
 * toggleOptimalCitiesDialog create the dialog on demand. The user info, refresh and hide calls act
 * only once it exists.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.app.Activity
import android.util.Log
import com.android.app.util.log.AppLogger
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.PageDes
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.PrepayInfoBean
import com.galtenor.kxqp.gs.bean.UserAboutInfo
import com.galtenor.kxqp.gs.dialog.CityListDialog
import com.galtenor.kxqp.gs.dialog.OptimalCityListDialog
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder
import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.HomeContract
import com.galtenor.kxqp.gs.ui.home.presenter.GoogleAccountPresenter
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.PayLoginDialog
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import io.github.prototypez.service.account.request.LoginRequest
import io.reactivex.disposables.CompositeDisposable

class OptimalCitiesDialogHelper(private val context: Activity,private val accelerateNodeSwitchHelper:NodeSwitchHelper,private val iLoading: LoadingView,private val pageDes: PageDes,private val compositeDisposable: CompositeDisposable) {
    private var optimalCitiesDialog: OptimalCityListDialog? = null
    /**
     * Set from outside; it supplies the lead-VIP bean when the dialog opens, and that bean is null
     * while no presenter is set.
     */
    var accountPresenter:GoogleAccountPresenter? = null
    /**
     * Written inside the ThreadPool.io block of checkPrepayStatus and read when the dialog opens
     * or a VIP city is tapped; it stays false until that check sets it.
     */
    @Volatile
    private var shouldShowBindDialog = false
    /**
     * Receives gated VIP picks while the bind flag is false; if it is null, such a pick is only
     * reported and shows loading text.
     */
    var nodeSelectListener:HomeContract.View2? = null

    fun checkPrepayStatus() {
        ThreadPool.io {
            if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                val prepayInfoBean: PrepayInfoBean = GSUtil.getPrepayInfo(context)
                // True when the user has a pre-VIP or a combination purchase, e.g.
                // hasPreVip=false, hasCombination=true gives true.
                shouldShowBindDialog = prepayInfoBean.hasPreVip || prepayInfoBean.hasCombination
                // The stored flag is one-shot. The prompt shows only when it and the computed flag
                // are both true, and the flag is then cleared. If the computed flag is false, the
                // stored flag is left set.
                if (SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getBoolean("sp_key_should_show_bind_dialog_after_combine_bought", false)) {
                    if (shouldShowBindDialog) {
                        GSUtil.showPrepayDialog(context, true, 50)
                        SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                            .putBoolean2("sp_key_should_show_bind_dialog_after_combine_bought", false)
                    }
                }
            } else {
                // Verified users never take the bind path, and any pending one-shot flag is
                // discarded.
                shouldShowBindDialog = false
                SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                    .putBoolean2("sp_key_should_show_bind_dialog_after_combine_bought", false)
            }
        }
    }

    fun onSwitchIpReceived(ip: String?) {
        if (optimalCitiesDialog == null) optimalCitiesDialog = createDialog()
        // Creating the dialog here lets an IP switch arrive before the dialog was ever opened;
        // this path sets firstPage to a fixed label.
        optimalCitiesDialog?.setPageDes(pageDes.copy().apply { firstPage = "游戏内" })
        Log.d("OptimalCitiesDialog", "SWITCH_IP   receive broadcast in main pkg  =  $ip")
        optimalCitiesDialog?.switchIp(ip)
    }

    fun toggleOptimalCitiesDialog(showVipTip: Boolean) {
        // Returns early if the dialog is already showing, leaving its current settings untouched.
        if (optimalCitiesDialog?.isShowing == true) {
            return
        }

        if (optimalCitiesDialog == null) optimalCitiesDialog = createDialog()
        // Passes the bind flag from checkPrepayStatus, which is false until that check has run.
        optimalCitiesDialog?.setLoggedIn(shouldShowBindDialog)
        optimalCitiesDialog?.setLeadVipBean(accountPresenter?.getAccelerateInfo()?.leadVip)
        optimalCitiesDialog?.setShowVipTip(showVipTip)
        // Prepay is switched on only for AB groups F and G. Because the dialog instance is reused,
        // a value set here persists across later opens.
        if (AbTestConfig.isAbGroupF() || AbTestConfig.isAbGroupG()) {
            optimalCitiesDialog!!.setPrepayEnabled(true)
        }
        optimalCitiesDialog?.setPageDes(pageDes.copy())
        if (optimalCitiesDialog?.isShowing == true) optimalCitiesDialog?.dismiss() else optimalCitiesDialog?.show()
    }

    /**
     * 更新用户关于信息
     * @param userAboutInfo   userAboutInfo
     */
    fun onUserAboutInfo(userAboutInfo: UserAboutInfo?) {
        AppLogger.e("OptimalCitiesDialog", "userAboutInfoSubscribeEvent/userAboutInfo:$userAboutInfo")
        optimalCitiesDialog?.onUserInfoUpdated(userAboutInfo)
    }

    /**
     * 刷新弹窗数据
     */
    fun refreshDialogData(){
        optimalCitiesDialog?.refreshAdapters()
    }

    private fun createDialog(): OptimalCityListDialog = OptimalCityListDialog(context, compositeDisposable, object : CityListDialog.OnCityClickListener {
        override fun onCityChecked(city: CityBean) {
            ToastUtil.show(context, context.getString(if (LeadVipStateHolder.leadVipFlag) R.string.down_use_local_net else R.string.down_use_accelerate_net))

        }

        override fun onCityItemSelected(position: Int, city: CityBean, containerPosition: Int) {
            // Gate for VIP nodes: a non-VIP user's pick is gated unless group and hide both equal
            // 2. For example, group 2 with hide 1 is still gated.
            if (city.isVipType && !UserInfoHelper.getInstance().isVip(context) && (city.getGroup() != 2 || city.getHide() != 2)) {
                // With the bind flag set, the user gets a login prompt instead of the listener
                // callback.
                if (shouldShowBindDialog) {
                    iLoading.showLoadingText("加载中")
                    BiUploadHelper.getInstance().reportClickWithDialogAndApp(pageDes.firstPage, "节点切换弹窗高速节点切换区域", "弹框页", "启动页_选择线路弹窗_点击高速线路", "去VIP购买弹窗", null, "启动页_选择线路弹窗")
                    PayLoginDialog.showLoginDialog(context, "") { login() }
                } else {
                    BiUploadHelper.getInstance().reportClickWithDialogAndApp(pageDes.firstPage, "节点切换弹窗高速节点切换区域", "弹框页", "启动页_选择线路弹窗_点击高速线路", "去VIP购买弹窗", null, "启动页_选择线路弹窗")
                    iLoading.showLoadingText("加载中")
                    nodeSelectListener?.onCityChosen(position, city, containerPosition)
                }
            } else {
                // Ungated picks, including VIP cities chosen by VIP users, are reported by city
                // type and then switched directly.
                if (city.isVipType) {
                    BiUploadHelper.getInstance().reportClickWithDialogAndApp(pageDes.firstPage, "节点切换弹窗高速节点切换区域", "弹框页", "启动页_选择线路弹窗_点击高速线路", "去VIP购买弹窗", null, "启动页_选择线路弹窗")
                } else {
                    BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, "节点切换弹窗普通节点切换区域", "弹框页", city.name, "切换普通线路")
                }
                // AB group V switches with start-page info and an empty tag; other groups use the
                // plain switch.
                if (AbTestConfig.isAbGroupV()) {
                    accelerateNodeSwitchHelper.switchCityWithPage(position, city, null, "", CityBeanPageInfo.FACTORY.startPageInfo())
                } else {
                    accelerateNodeSwitchHelper.switchCity(position, city)

                }
            }
        }

        // Runs from the login prompt's callback and starts login with loginFrom set to 0.
        private fun login() = RouterServices.accountRouter.invokeLogin(LoginRequest.Builder(context).setLoginFrom(0).build())
    })

    /**
     * Implemented by the host to show a loading label while a gated VIP pick is handled.
     */
    interface LoadingView {
        fun showLoadingText(text: String?)
    }
    /**
     * Dismisses only if the dialog exists and is showing; the instance is kept for reuse.
     */
    fun hideDialog(){
        optimalCitiesDialog?.takeIf { it.isShowing }?.dismiss()
    }

    companion object
}
