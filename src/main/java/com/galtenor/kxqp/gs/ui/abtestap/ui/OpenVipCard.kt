/*
 * A LinearLayout card with three links (feedback, buy a Google account, open VIP); two of its rows
 * are shown or hidden by flags in two shared-preference files. onFinishInflate finds the views and
 * wires the clicks. setUp stores the fragment, opens both files, applies the current flags and
 * then listens for changes. release unregisters and drops every reference. Clicks start pages
 * through the stored fragment's activity, so they do nothing before setUp or after release.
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
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.adapter.Configurable
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable

class OpenVipCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener, Configurable<AbTestGame> {
    //region 字段定义
    val TAG = "OpenVipCard"
    val CARD_NAME = "OPEN_VIP_CARD"
    var tvFeedBack: TextView? = null
    var tvByGa: TextView? = null
    var tvOpenVip: TextView? = null
    var llBuyLayout: LinearLayout? = null
    /**
     * Disposed in release; this file adds nothing to it.
     */
    var mCompositeDisposable = CompositeDisposable()
    /**
     * The file read for the Google-account entry flag; it is null until setUp and after release.
     */
    var mGoogleEntranceSp: SharedPreferences? = null
    var mBuyLayoutSp: SharedPreferences? = null
    var mFragment: Fragment? = null
    //endregion

    //region 生命周期
    override fun onFinishInflate() {
        super.onFinishInflate()
        tvFeedBack = findViewById(R.id.tv_help_feed_back)
        tvByGa = findViewById(R.id.tv_buy_google_account)
        tvOpenVip = findViewById(R.id.tv_open_vip)
        llBuyLayout = findViewById(R.id.ll_buy_layout)
        tvFeedBack?.setOnClickListener(this)
        tvByGa?.setOnClickListener(this)
        tvOpenVip?.setOnClickListener(this)
    }

    /**
     * The row is shown only when the flag is true; the default of false keeps it hidden when the
     * key is missing. This is a no-op before setUp.
     */
    fun updateGoogleEntranceVisibility() {
        mGoogleEntranceSp?.let {
            if (it.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)) {
                tvByGa!!.visibility = VISIBLE
            } else {
                tvByGa!!.visibility = GONE
            }
        }
    }

    /**
     * The default is true, so the buy row stays visible unless the switch is stored as false.
     */
    fun updateBuyLayoutVisibility() {
        mBuyLayoutSp?.let {
            if (it.getBoolean("sp_key_expense_switch", true)) {
                llBuyLayout!!.visibility = VISIBLE
            } else {
                llBuyLayout!!.visibility = GONE
            }
        }
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.tv_help_feed_back -> openFeedback()
            R.id.tv_buy_google_account -> openBuyAccount()
            R.id.tv_open_vip -> openVipPage()
        }
    }

    fun openFeedback() {
        // A null fragment (before setUp or after release) drops the click silently.
        mFragment?.let {
            ActivityFeedbackQuestions.start(it.activity)
        }
    }

    fun openBuyAccount() {
        mFragment?.let {
            BuyGameAccountActivity.startPage(it.activity)
        }
    }

    fun openVipPage() {
        mFragment?.let {
            VipUtil.openGameMallVip(it.activity)
        }
    }
    //endregion

    //region 核心方法
    fun setValue(value: AbTestGame) {

    }

    /**
     * Flags are applied before the listeners are registered, so the card shows the stored state at
     * once. There is no started guard, so each call reopens both files.
     */
    override fun setUp(fragment: Fragment) {
        Log.d(TAG, "OPSTART setUp")

        mFragment = fragment
        mGoogleEntranceSp =
            SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info").preferences
        mBuyLayoutSp =
            SharedPrefsHelper.open(AppContext.getApplication(), "sp_flow_info").preferences
        updateGoogleEntranceVisibility()
        updateBuyLayoutVisibility()
        mGoogleEntranceSp?.registerOnSharedPreferenceChangeListener(this)
        mBuyLayoutSp?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun release() {
        Log.d(TAG, "OPSTART finish")
        mFragment = null
        // dispose, unlike clear, leaves the container unable to accept new work if setUp runs
        // again.
        mCompositeDisposable.dispose()
        // Unregistering must happen before the preference fields are nulled, or there is no
        // reference left to unregister from.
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
     * Either file can fire. The key alone decides which row updates, and each updater rereads the
     * flag from its own stored file, not from the sharedPreferences argument.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (TextUtils.equals(key, "SP_GOOGLE_ACCOUNT_ENTRANCE") && sharedPreferences != null) {
            updateGoogleEntranceVisibility()
        } else if (TextUtils.equals(key, "sp_key_expense_switch") && sharedPreferences != null) {
            updateBuyLayoutVisibility()
        }
    }
    //endregion

    fun getCardName(): String {
        return CARD_NAME
    }
}
