/*
 * Shows the coupon-draw dialog once, on the first ON_RESUME its owner sends after registration,
 * and handles the draw result. On success it sets two flags in the "sp_google_coupon_be_bf_test"
 * preferences, shows a success toast and opens BuyGameAccountActivity. On failure it only shows a
 * toast. A BI dialog-show event is reported right after show is called, before any result arrives.
 */
package com.galtenor.kxqp.gs.abhelper

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.bean.CheckCouponCondition
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.util.ToastUtil

class CouponDialogObserver(
    private val coupon: CouponBean,
    private val list: ArrayList<CheckCouponCondition.StartPkg>?,
    private val activity: FragmentActivity
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Removing the observer first means later resumes of the same activity cannot open
            // another dialog.
            source.lifecycle.removeObserver(this)
            val bfDialog = BFDialog.Factory.newInstance(coupon, list)
            // This listener runs when the dialog reports its result, not during this lifecycle
            // callback.
            bfDialog.resultListener = { isSuccess ->
                if (isSuccess) {
                    SharedPrefsHelper.open(activity.applicationContext, "sp_google_coupon_be_bf_test").putBoolean("sp_key_bf_start_new_app", false)
                    SharedPrefsHelper.open(activity.applicationContext, "sp_google_coupon_be_bf_test").putBoolean("sp_key_has_draw_bf_coupons", true)
                    ToastUtil.showToast(
                        activity.applicationContext,
                        activity.getString(R.string.ascent_task_receive_success)
                    )
                    BuyGameAccountActivity.startPage(activity)
                } else {
                    ToastUtil.showToast(
                        activity.applicationContext,
                        activity.getString(R.string.ascent_task_receive_failure)
                    )
                }
            }
            bfDialog.show(activity.supportFragmentManager, "")
            val dialogShow = BiEventDialogShow()
            dialogShow.current_page = "启动页"
            dialogShow.dialog_name = "谷歌账号优惠券14元"
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogShow)
        }
    }
}
