/*
 * Decides whether to show a single-day membership recommendation dialog on a VIP page, and only
 * for devices that DeviceChecker places in the primary or secondary group of the AbTestConfig
 * config. tryShowDialog reads and updates counters in the "sp_config" preferences.
 * recordVipPurchase stores the purchase date and a one-day purchase flag, and these later block
 * the dialog through isShownToday and isOneDayVipBought. The singleton flags dialogShown and
 * dialogShownOnPage are reset whenever an observed lifecycle owner is created or destroyed.
 */
package com.galtenor.kxqp.gs.exchange

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.AppContext
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import core.AbTestConfig
import date.DateUtils
import checker.DeviceChecker

object ABHDHelper : DefaultLifecycleObserver {

    /** 是否已经展示过弹窗 */
    @JvmField
    var dialogShown = false

    /**
     * The flag is set only for primary-eligible devices; for any other device the call does
     * nothing.
     */
    fun markDialogShown() {
        if (isEligible()) {
            dialogShown = true
        }
    }

    /**
     * Allows at most one successful tryShowDialog per observed page lifecycle, until onCreate or
     * onDestroy clears it.
     */
    var dialogShownOnPage: Boolean = false

    /** 弹窗已展示的次数 */
    @JvmField
    val showCountKey = "sp_key_dialog_show_count"

    /** 购买VIP的日期 */
    val buyVipDayKey = "sp_key_dialog_buy_vip_day"

    /** 是否购买过单日黄金会员或者体验会员 */
    val buyOneDayVipKey = "sp_key_ab_hd_buy_one_day_vip"

    /**
     * Registers only for primary- or secondary-eligible users, so the onCreate/onDestroy resets
     * never run for anyone else.
     */
    fun addLifecycleObserver(owner: LifecycleOwner) {
        owner.takeIf { isPrimaryEligible() || isSecondaryEligible() }?.lifecycle?.addObserver(this)
    }

    /**
     * Returns true only after running runnable and reporting the show event; each blocking check
     * returns false without calling runnable.
     */
    fun tryShowDialog(
        context: Context,
        vipDay: VipGoodsBean?,
        showAfterCount: Int,
        runnable: Runnable
    ): Boolean {
        if (isPrimaryEligible() || isSecondaryEligible()) {
            if (vipDay != null) {
                if (!dialogShownOnPage) {
                    //购买过单日黄金会员或者体验会员
                    if (isOneDayVipBought()) return false
                    // 最多展示三次
                    if (isSecondaryEligible() && SharedPrefsHelper.getInstance(context, "sp_config")
                            .getInt(showCountKey, 0) >= 3
                    ) return false
                    // The leave counter goes up before the today-purchase check, so visits where
                    // the dialog is then blocked are still counted.
                    val number = SharedPrefsHelper.getInstance(context, "sp_config")
                        .getInt("sp_key_leave_vip_page_count", 0) + 1
                    SharedPrefsHelper.getInstance(context, "sp_config")
                        .putInt("sp_key_leave_vip_page_count", number)
                    if (isShownToday()) return false
                    //记录弹窗展示的次数
                    if (isSecondaryEligible()) {
                        val showCount = SharedPrefsHelper.getInstance(context, "sp_config").getInt(showCountKey, 0)
                        SharedPrefsHelper.getInstance(context, "sp_config").putInt(showCountKey, showCount + 1)
                    }
                    // The flag is set before runnable.run, so a call to tryShowDialog made from
                    // inside the runnable returns false.
                    dialogShownOnPage = true
                    runnable.run()
                    BiUploadHelper.getInstance().reportDialogShow(
                        BiEventDialogShow().apply {
                            // 会员页面_单日卡推荐弹窗
                            dialog_name = "会员页面_单日卡推荐弹窗"
                        }
                    )
                    return true
                }
            }
        }
        return false
    }

    fun isPrimaryEligible() = DeviceChecker.isPrimaryEligible(AbTestConfig.getConfig())
    fun isSecondaryEligible() = DeviceChecker.isSecondaryEligible(AbTestConfig.getConfig())
    fun isEligible(): Boolean = isPrimaryEligible()

    /**
     * 判断是否购买过单日黄金会员或者体验会员
     * return true 代表购买过
     */
    fun isOneDayVipBought() =
        SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config").getBoolean(buyOneDayVipKey, false)

    /**
     * 记录购买VIP的日期，用于判断今天是否买过VIP
     * 还有，记录是否买过单日卡或者体验卡，后面不会再展示推荐弹窗了
     */
    fun recordVipPurchase(bean: VipGoodsBean?) {
        // A null bean, or a device in neither group, records nothing.
        if ((isPrimaryEligible() || isSecondaryEligible()) && bean != null) {
            SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
                .putString(buyVipDayKey, DateUtils.getTodayDate())

            // Sets the one-day flag when vip_type is 10 and none of the three platform flags
            // holds. Nothing here clears it, so afterwards tryShowDialog always returns false.
            if (
                !(bean.isMobilePro || bean.isAllPlatFormVip || bean.isAdVip) && bean.vip_type == 10
            ) {
                SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
                    .putBoolean(buyOneDayVipKey, true)
            }
        }
    }

    /**
     * 判断今天是否购买过VIP
     * return true 代表今天购买过
     */
    fun isShownToday() =
        DateUtils.getTodayDate() == SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
            .getString(buyVipDayKey, "")

    /**
     * Clearing the flags on create and on destroy means a new page owner never inherits an earlier
     * page's flags.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        dialogShown = false
        dialogShownOnPage = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        dialogShown = false
        dialogShownOnPage = false
    }

}
