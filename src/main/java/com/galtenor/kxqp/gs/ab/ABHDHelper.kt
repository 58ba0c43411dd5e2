/*
 * Keeps in-memory and persisted state for an A/B test that recommends a one-day VIP card, storing
 * counts, a purchase date and a purchase flag in the "sp_config" preferences. A caller registers a
 * LifecycleOwner so that its create and destroy events clear the in-memory flags. It then calls
 * tryShowDialog to decide whether to run its show action, and recordVipPurchase after a purchase
 * so that later attempts are declined. The calls that change state first check that the user is in
 * one of the two test groups.
 */
package com.galtenor.kxqp.gs.ab

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.AppContext
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils

object ABHDHelper : DefaultLifecycleObserver {
    /**
     * Set by markShownIfEligible and cleared when an observed owner is created or destroyed.
     */
    @JvmField
    var sessionShown = false

    /**
     * Allows one successful tryShowDialog between lifecycle resets; as this is a single object,
     * every observed owner shares it.
     */
    private var dialogShown = false

    @JvmField
    val KEY_SHOW_COUNT = "sp_key_dialog_show_count"

    val KEY_BUY_VIP_DAY = "sp_key_dialog_buy_vip_day"

    val KEY_BUY_ONE_DAY_VIP = "sp_key_ab_hd_buy_one_day_vip"

    fun markShownIfEligible() {
        if (!isAbEnabled()) return
        sessionShown = true
    }

    /**
     * Only users in a test group get the observer, so for anyone else the flags are not reset by
     * lifecycle events.
     */
    fun registerLifecycle(owner: LifecycleOwner) {
        if (!isAbEnabled()) return
        owner.lifecycle.addObserver(this)
    }

    /**
     * Returns true only after running runnable and uploading the show event. The checks go in
     * order: test group, non-null goods, not shown yet, no one-day card bought, the group-two cap,
     * then the purchase-today check.
     */
    fun tryShowDialog(context: Context, vipDay: VipGoodsBean?,showAfterCount:Int, runnable: Runnable) : Boolean {
        if (!isAbTypeOne() && !isAbTypeTwo()) return false
        if (vipDay == null) return false
        //已经展示过
        if (dialogShown) return false
        //已经购买一天卡了
        if(isOneDayVipBought()){
            return false
        }
        // AB测试组2需要个数限制
        if(isAbTypeTwo()){
            // Group two is capped at three shows in total: stored counts 0, 1 and 2 pass, and at 3
            // the call returns false before the leave counter is touched.
            val userShowCount = SharedPrefsHelper.get(context, "sp_config").getInt(KEY_SHOW_COUNT, 0)
            if(userShowCount >= 3){
                return false
            }
        }

        // The leave counter goes up on every call that gets this far, even when the purchase-today
        // check below then returns false.
        val count = SharedPrefsHelper.get(context, "sp_config").getInt("sp_key_leave_vip_page_count", 0) + 1
        SharedPrefsHelper.get(context, "sp_config").putInt("sp_key_leave_vip_page_count", count)
        if(isVipPageShownToday()){
            return false
        }
        // AB测试组2的展示次数＋1
        if(isAbTypeTwo()){
            val userShowCount = SharedPrefsHelper.get(context, "sp_config").getInt(KEY_SHOW_COUNT, 0)
            // The cap counter is raised only once the show is certain, so calls declined by the
            // purchase-today check don't use up any of the three shows.
            SharedPrefsHelper.get(context, "sp_config").putInt(KEY_SHOW_COUNT, userShowCount + 1)
        }
        // The flag is set before runnable runs, so a nested call from inside it returns false.
        dialogShown = true
        runnable.run()
        val event = BiEventDialogShow()
        event.dialog_name = "会员页面_单日卡推荐弹窗"
        BiEventUploader.getInstance().upload(event)
        return true
    }

    fun isAbTypeOne(): Boolean {
        return AbTestConfig.isBuyOneDayVipGroup()
    }

    fun isAbTypeTwo(): Boolean {
        return AbTestConfig.isBuyOneDayVipTipGroup()
    }

    /**
     * The single-day card must stay listed once its recommend dialog was shown on this page.
     */
    fun isSingleDayForced(): Boolean = dialogShown

    fun isAbEnabled():Boolean{
        return isAbTypeOne() || isAbTypeTwo()
    }

    fun isOneDayVipBought():Boolean {
        return SharedPrefsHelper.get(AppContext.getContext(), "sp_config")
            .getBoolean(KEY_BUY_ONE_DAY_VIP, false)
    }

    fun recordVipPurchase(vipDay: VipGoodsBean?) {
        if(!isAbEnabled()){
            return
        }
        if (vipDay == null) return
        //购买vip后，记录当天时间
        SharedPrefsHelper.get(AppContext.getContext(), "sp_config")
            .putString(KEY_BUY_VIP_DAY, DateUtils.getToday())

        //是否购买了单日卡
        if (vipDay.isAllPlatFormVip() || vipDay.isAdVip() || vipDay.vip_type != 10) {
            return
        }
        SharedPrefsHelper.get(AppContext.getContext(), "sp_config")
            .putBoolean(KEY_BUY_ONE_DAY_VIP, true)
    }

    fun isVipPageShownToday():Boolean{
        val buyDay =SharedPrefsHelper.get(AppContext.getContext(), "sp_config")
            .getString(KEY_BUY_VIP_DAY, "")
        // Compares the stored purchase day with today's string from DateUtils, so it stays true
        // for the rest of a day on which a purchase was recorded, and tryShowDialog declines
        // during that time.
        return DateUtils.getToday() == buyDay
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Both flags are cleared on create and again on destroy, so each observed owner starts and
        // ends with no dialog shown.
        sessionShown = false
        dialogShown = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        sessionShown = false
        dialogShown = false
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
