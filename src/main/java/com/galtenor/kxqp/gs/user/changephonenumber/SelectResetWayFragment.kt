/*
 * Lets a signed-in user pick how to confirm their old phone number, by phone number or by ID card,
 * and opens the matching verification page in the host activity. A tap made while logged out is
 * stored in pendingView and a login is started instead. A login broadcast then only sets
 * clickPending. The stored tap is replayed in onResume, so the order is broadcast first, then
 * resume. The receiver is registered in initView and released in onDestroyView.
 */
package com.galtenor.kxqp.gs.user.changephonenumber

import com.galtenor.kxqp.gs.router.service.RouterServices
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.cardview.widget.CardView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.helper.LoginHelper
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.ui.base.fragment.BaseFragment
import io.github.prototypez.service.account.request.LoginRequest
import com.mibelor.tracker.Trackable

/**
 * 选择重置原手机号方式
 */
class SelectResetWayFragment: BaseFragment(), View.OnClickListener, Trackable {

    companion object {
        fun create(): SelectResetWayFragment {
            return SelectResetWayFragment()
        }
    }

    private lateinit var phoneCard: CardView
    private lateinit var idCard: CardView

    override fun getLayoutId(): Int {
        return ResourceUtil2.getLayoutId(context, "fragment_select_reset_way")
    }

    override fun initData() {
    }

    override fun initView() {
        phoneCard = rootView.findViewById(ResourceUtil2.getId(context, "card_change_phone_use_phone_no"))
        idCard = rootView.findViewById(ResourceUtil2.getId(context, "card_change_phone_use_id"))
        phoneCard.setOnClickListener(this)
        idCard.setOnClickListener(this)

        // 注册监听登录的广播
        val filter = IntentFilter("${context.packageName}.user_login_in")
        // This registration must stay paired with the unregisterReceiver call in onDestroyView;
        // each time the view is rebuilt it registers again.
        context.registerReceiver(loginReceiver, filter)
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        // Taps that arrive after the host activity is gone or destroyed are dropped before any
        // login check runs.
        if (activity == null || activity?.isDestroyed == true) return
        if (loginIfNeeded(v)) {
            return
        }
        // If the host is not a NewChangePhoneNumberActivity, the safe cast gives null and neither
        // card does anything.
        val activity = (activity as? NewChangePhoneNumberActivity)
        when (v) {
            phoneCard -> {
                activity?.switchFragment(VerifyOldUserFragment.createPhoneNumberPage(),  true)
            }
            idCard -> {
                activity?.switchFragment(VerifyOldUserFragment.createIdCardPage(),  true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This releases the receiver registered in initView, and clearing pendingView stops a tap
        // from being replayed into a destroyed view.
        context.unregisterReceiver(loginReceiver)
        pendingView = null
    }

    /**
     * 需要登录然后恢复点击事件才用到
     */
    private var pendingView: View? = null
    /**
     * This is set only by the login broadcast, and performPendingClick reads it and resets it.
     */
    private var clickPending: Boolean = false

    private val loginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "${context?.packageName}.user_login_in" -> {
                    // The broadcast only marks the tap; the replay waits for onResume, when the
                    // fragment is back in front after login.
                    clickPending = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 恢复点击事件
        performPendingClick()
    }

    fun performPendingClick() {
        // For example, a logged-out tap on idCard stores idCard and starts login. The broadcast
        // then sets the flag, and onResume replays the tap, which now passes loginIfNeeded and
        // opens the ID card page. If the user cancels login, no broadcast arrives, so the stored
        // view is only cleared.
        if(clickPending) {
            pendingView?.performClick()
        }
        clickPending = false
        // 清除记录的待点击视图
        pendingView = null
    }

    /**
     * 检查是否需要登录
     */
    fun loginIfNeeded(v: View?): Boolean {
        if (!LoginHelper.isLogin()) {
            pendingView = v // 需要登录时，先记录住
            RouterServices.accountRouter.invokeLogin(LoginRequest.Builder(context).setLoginFrom(0).build())
            return true
        }
        return false
    }

    override fun trackParams(params: TrackParams) {
        params.pageName("更换手机号-选择确认方式页")
    }
}
