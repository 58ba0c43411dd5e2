/*
 * Shows a dismissible tip card that invites the user to sign in to or obtain a Google account,
 * with its wording and target chosen by A/B test flags. The action button opens Google sign-in or
 * the game account purchase page for the activity the host supplies, and the close button clears
 * the stored tip state and hides the card. Every visibility change passes through setVisibility.
 * When the card is shown, it refreshes the texts and subscribes to RxBus events that raise the
 * bottom margin by a reported height; when hidden, it unsubscribes. The host supplies the
 * CompositeDisposable through setDisposable.
 */
package com.galtenor.kxqp.gs.ui.component.fullline

import com.mibelor.ab_builder.config.AbTestConfig as AbTestFlags
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ViewLoginGoogleAccountTipsBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.util.GoogleAccountHelper
import com.galtenor.kxqp.gs.util.GoogleAccountTipManager
import com.galtenor.kxqp.gs.util.ViewSwitcher
import com.galtenor.kxqp.gs.ui.abtestap.SubscribeCardVisibleChange as BottomMarginEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.galtenor.kxqp.gs.ui.component.ComponentCard
import com.android.app.util.log.AppLogger
import com.mibelor.tracker.Trackable
import track.addPressEffect
import com.mibelor.tracker.setParamsProvider
import com.mibelor.tracker.trackClick
import com.mibelor.tracker.trackParams

/**
 * 登录谷歌账号提示框
 */
class LoginGoogleAccountTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), View.OnClickListener, Trackable, ComponentCard {
    private val binding: ViewLoginGoogleAccountTipsBinding
    private var disposables: CompositeDisposable? = null
    /**
     * Must be set by the host; while it is null, the action button does nothing.
     */
    var activity: Activity? = null
    private var subscription: Disposable? = null

    init {
        binding = ViewLoginGoogleAccountTipsBinding.inflate(LayoutInflater.from(context), this)
        // This view supplies the shared page and area parameters through trackParams at the end;
        // each button below adds its own button and function names.
        setParamsProvider(this)
        binding.tvLoginGoogleAccount.also {
            it.trackParams { params ->
                if (AbTestFlags.isLoginGoogleAccountTip()) {
                    params.btnName("前往登录按钮")
                    params.funcName("跳转谷歌账号登录页")
                } else if (AbTestFlags.isBuyGoogleAccountTip()) {
                    params.btnName("前往获取按钮")
                    params.funcName("跳转谷歌账号购买页")
                }
            }
            it.addPressEffect()
            it.setOnClickListener(this)
        }
        binding.ivLoginGoogleAccountClose.also {
            it.trackParams { params ->
                params.btnName("关闭按钮")
                if (AbTestFlags.isLoginGoogleAccountTip()) {
                    params.funcName("关闭登录谷歌账号提示")
                } else if (AbTestFlags.isBuyGoogleAccountTip()) {
                    params.funcName("关闭购买谷歌账号提示")
                }
            }
            it.addPressEffect()
            it.setOnClickListener(this)
        }
    }

    override fun getType(): String {
        return "v_google_account_tips"
    }


    override fun onStop() {
    }

    override fun onStart() {
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Rapid repeat taps return here, before any navigation or click tracking.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        when(v) {
            binding.tvLoginGoogleAccount -> {
                if (AbTestFlags.isLoginGoogleAccountTip()) {
                    // 登录谷歌账号
                    activity?.let {
                        GoogleAccountHelper.jumpToGoogleLogin(it)
                    }
                } else if (AbTestFlags.isBuyGoogleAccountTip()) {
                    // 购买谷歌账号
                    activity?.let {
                        BuyGameAccountActivity.startPageWithSource(it, 0)
                    }
                }
            }
            binding.ivLoginGoogleAccountClose -> {
                // 关闭隐藏
                GoogleAccountTipManager.clearTipState(v.context)
                // Goes through the setVisibility override below, which also drops the margin
                // subscription.
                visibility = View.GONE
            }
        }
        // Reports the tracked click for either button after its action has run.
        v.trackClick()
    }

    override fun onShow(fragment: Fragment?) {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onHide(fragment: Fragment?) {
    }

    override fun setDisposable(disposables: CompositeDisposable?) {
        // Kept so that registerMarginListener can add its subscription to it, letting the host
        // dispose of it along with the rest.
        this.disposables = disposables
    }

    override fun onRemove() {
        visibility = View.GONE
    }

    override fun onRefresh3() {
    }

    override fun setVisibility(visibility: Int) {
        // Repeated calls with the same value return early, so the texts are not reset and no
        // second subscription is attempted.
        if (visibility == this.visibility) {
            return
        }
        // Texts and margin listening are only set up when the card becomes visible with the
        // switcher enabled. Becoming visible while the switcher is disabled still shows the card,
        // but it keeps its current texts and unsubscribes.
        if (visibility == View.VISIBLE && ViewSwitcher.getInstance(context).isEnabled()) {
            // 显示新的内容
            var tips = R.string.pre_buy_google_account
            var btnName = R.string.go_to_get
            // Defaults to the buy tip; the first true pre-login flag, checked in the order 1, 2,
            // 3, picks its own text and button label.
            if (AbTestFlags.isPreLoginTip1()) {
                tips = R.string.pre_login_google_account1
                btnName = R.string.click_and_get
            } else if (AbTestFlags.isPreLoginTip2()) {
                tips = R.string.pre_login_google_account2
                btnName = R.string.click_and_get
            } else if (AbTestFlags.isPreLoginTip3()) {
                tips = R.string.pre_login_google_account3
                btnName = R.string.click_for_ga
            }
            binding.tvLoginGoogleAccountTitle.setText(R.string.buy_ga_tips)
            binding.tvLoginGoogleAccountDesc.setText(tips)
            binding.tvLoginGoogleAccount.setText(btnName)
            registerMarginListener()
        } else {
            unregisterMarginListener()
        }
        super.setVisibility(visibility)
    }

    fun registerMarginListener() {
        // Guards against a second subscription while one is active.
        if (subscription != null) {
            return
        }
        AppLogger.d("GoogleAccountTipsView", "registerMarginBottomListener ${this.disposables}")
        subscription = RxBus.getInstance().toObservable(BottomMarginEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AppLogger.d("GoogleAccountTipsView", "registerMarginBottomListener $it")
                // A shown event lifts the card by the reported height; a hidden one asks for the
                // default margin.
                if (it.show) {
                    updateBottomMargin(it.viewHeight)
                } else {
                    updateBottomMargin(0)
                }
            }
        disposables?.add(subscription!!)
    }

    fun unregisterMarginListener() {
        subscription?.let {
            // CompositeDisposable.remove also disposes the subscription.
            disposables?.remove(it)
        }
        subscription = null
    }

    fun updateBottomMargin(newBottomMargin: Int) {
        // 调整距底间距
        val defaultMargin = DensityUtil.dp2px(16f)
        val params = layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            val curBottomMargin = params.bottomMargin
            // Only switches between two states: at the default margin it adds the offset, and off
            // the default with no offset it resets. With a 16dp default of 48px and a height of
            // 200, the margin becomes 248. A later shown event of 150 leaves it at 248, and a
            // hidden event returns it to 48.
            if (curBottomMargin == defaultMargin && newBottomMargin > 0) {
                params.bottomMargin = curBottomMargin + newBottomMargin
            } else if (curBottomMargin != defaultMargin && newBottomMargin <= 0){
                params.bottomMargin = defaultMargin
            }
            AppLogger.d("GoogleAccountTipsView", "handleSubscribeCardShow: bottomMargin=${params.bottomMargin}")
        }
        // Requested even when the margin is unchanged or the params are not margin-based.
        requestLayout()
    }

    override fun trackParams(params: TrackParams) {
        // Shared parameters for every tracked element in this view; the area stays unset when
        // neither tip flag is on.
        params.mainPage("启动页")
        if (AbTestFlags.isLoginGoogleAccountTip()) {
            params.area("登录谷歌账号提示")
        } else if (AbTestFlags.isBuyGoogleAccountTip()) {
            params.area("购买谷歌账号提示")
        }
    }
}
