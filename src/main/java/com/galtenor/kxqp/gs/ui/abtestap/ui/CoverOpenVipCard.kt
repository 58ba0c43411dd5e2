/*
 * A card offering feedback, buy-account and open-VIP actions, whose buy-account entrance and buy
 * layout follow flags in two SharedPreferences files. setUp must run before the card does
 * anything. It stores the fragment, opens "sp_total_info" and "sp_flow_info", applies their
 * current values, registers for changes and subscribes to RxBus strings that show or hide the
 * whole card. After any change in either file, a watched key refreshes its view and is copied into
 * AbTestFlags, and "notify_vip_switcher" is posted. release removes the listeners and the
 * subscription and drops view, preference and fragment references.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.abtestap.AbTestFlags
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.adapter.Configurable
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.zero.support.core.AppContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CoverOpenVipCard(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener, Configurable<AbTestGame> {
    val TAG = "OpenVipCard"
    var tvFeedBack: TextView? = null
    var tvByGa: TextView? = null
    var tvOpenVip: TextView? = null
    var llBuyLayout: LinearLayout? = null

    /**
     * The child views only exist after inflation finishes, so the fields stay null until this
     * runs.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        tvFeedBack = findViewById<TextView>(R.id.tv_help_feed_back)
        tvByGa = findViewById<TextView>(R.id.tv_buy_google_account)
        tvOpenVip = findViewById<TextView>(R.id.tv_open_vip)
        llBuyLayout = findViewById<LinearLayout>(R.id.ll_buy_layout)
        tvFeedBack?.setOnClickListener(this)
        tvByGa?.setOnClickListener(this)
        tvOpenVip?.setOnClickListener(this)
    }

    /**
     * Does nothing before setUp or after release, because the preference field is null then. A
     * missing key defaults to false, which hides the entrance. The !! requires
     * tv_buy_google_account to have been found in onFinishInflate.
     */
    fun refreshGoogleEntrance() {
        if (mGoogleEntranceSp != null) {
            val googleEntrance =
                mGoogleEntranceSp!!.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
            if (googleEntrance) tvByGa!!.visibility =
                VISIBLE else tvByGa!!.visibility = GONE
        }
    }

    /**
     * Here the default is true, so the buy layout is shown when the key has never been written.
     * The !! requires ll_buy_layout to exist.
     */
    fun refreshExpenseSwitch() {
        if (mBuyLayoutSp != null) {
            val mSwitchOn =
                mBuyLayoutSp!!.getBoolean("sp_key_expense_switch", true)
            if (mSwitchOn) llBuyLayout!!.visibility =
                VISIBLE else llBuyLayout!!.visibility = GONE
        }
    }

    /**
     * Clicks on ids other than the three registered views are tracked but otherwise ignored.
     */
    override fun onClick(v: View?) {

        Tracker.onClick(v)
        when (v?.id) {
            R.id.tv_help_feed_back -> openFeedback()
            R.id.tv_buy_google_account -> openBuyAccount()
            R.id.tv_open_vip -> openVipPage()
        }
    }

    /**
     * This and the two methods below do nothing while mFragment is null, that is, before setUp or
     * after release.
     */
    fun openFeedback() {
        mFragment?.let { ActivityFeedbackQuestions.start(it.activity) }
    }

    fun openBuyAccount() {
        mFragment?.let {
            val activity = it.activity
            BuyGameAccountActivity.startPage(activity)
        }
    }

    fun openVipPage() {
        mFragment?.let {
            VipUtil.openGameMallVip(it.activity)
        }
    }

    /**
     * This is created once per view. After release disposes it, a later setUp would add a
     * subscription that CompositeDisposable disposes at once, so show and hide messages would no
     * longer arrive.
     */
    var mCompositeDisposable = CompositeDisposable()
    var mGoogleEntranceSp: SharedPreferences? = null
    var mBuyLayoutSp: SharedPreferences? = null
    var mFragment: Fragment? = null
    override fun setUp(fragment: Fragment) {
        mFragment = fragment
        mGoogleEntranceSp =
            SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info")
                .getPreferences()
        mBuyLayoutSp =
            SharedPrefsHelper.open(AppContext.getApplication(), "sp_flow_info")
                .getPreferences()
        refreshGoogleEntrance()
        refreshExpenseSwitch()
        mGoogleEntranceSp?.registerOnSharedPreferenceChangeListener(this)
        mBuyLayoutSp?.registerOnSharedPreferenceChangeListener(this)


        // Every String posted on the bus reaches this subscriber, but only the two cover messages
        // change anything. Observing on the main thread keeps the visibility change on the UI
        // thread.
        mCompositeDisposable.add(RxBus.getInstance().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                it?.let {
                    if (TextUtils.equals(it, "show_cover_vip")) {
                        visibility = VISIBLE
                    } else if (TextUtils.equals(it, "hide_cover_vip")) {
                        visibility = GONE
                    }
                }
            })
    }


    /**
     * Nulling the preference fields turns both refresh methods into no-ops, so a late change
     * callback cannot touch the released views.
     */
    override fun release() {
        Log.d(TAG, "OPSTART finish")
        mFragment = null
        mCompositeDisposable.dispose()
        mGoogleEntranceSp?.unregisterOnSharedPreferenceChangeListener(this)
        mBuyLayoutSp?.unregisterOnSharedPreferenceChangeListener(this)
        tvFeedBack = null
        tvByGa = null
        tvOpenVip = null
        llBuyLayout = null
        mGoogleEntranceSp = null
        mBuyLayoutSp = null
    }

    /**
     * One listener serves both files, so the key alone decides which view to refresh. Values are
     * read from the stored fields, not from the argument. The notify message is posted for every
     * key, even unwatched ones.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (TextUtils.equals(key, "SP_GOOGLE_ACCOUNT_ENTRANCE")) {
            if (sharedPreferences != null) {
                refreshGoogleEntrance()
                // The elvis fallback matches the getBoolean default in case the field was cleared
                // by release.
                AbTestFlags.setPending(mGoogleEntranceSp?.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false) ?: false)
            }
        } else if (TextUtils.equals(key, "sp_key_expense_switch")) {
            if (sharedPreferences != null) {
                refreshExpenseSwitch()
                AbTestFlags.setShowEnabled(mBuyLayoutSp?.getBoolean("sp_key_expense_switch", true) ?: true)
            }
        }
        RxBus.getInstance().post("notify_vip_switcher")
    }


    fun setValue(data: AbTestGame) {

    }

    fun getCardName(): String {
        return "vip_cover_vip_card"
    }
}
