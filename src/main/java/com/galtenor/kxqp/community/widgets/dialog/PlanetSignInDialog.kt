/*
 * Shows a seven-day sign-in calendar from signInData, marking each day as received, missed or
 * upcoming. On close it either dismisses or, when the seventh day was claimed, plays a shrink
 * animation that swaps the content for the VIP panel. signInData must hold prizes before show, and
 * binding needs at least seven of them. bindPrize sets two flags read later: sevenDayRewarded
 * decides whether closeDialog animates, and vipPrizeReceived makes dismiss post a countdown event
 * on RxBus. The dialog also supplies tracking params whose name depends on the panel showing.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogPlanetSigninBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.entity.PlanetSignInExp
import com.galtenor.kxqp.community.model.entity.PlanetSignInPrize
import com.galtenor.kxqp.gs.bean.UserAboutInfo
import com.galtenor.kxqp.gs.helper.VipCountDownHelper
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.util.ToastUtil

class PlanetSignInDialog(context: Context, themeResId: Int = R.style.dialog_fullscreen_transparent) :
        Dialog(context, themeResId), View.OnClickListener, Trackable {
    /**
     * Null until onCreate, so binding-based calls made earlier do nothing.
     */
    private var binding: DialogPlanetSigninBinding? = null
    /**
     * Exposed as a plain field for Java callers; it must be assigned before show.
     */
    @JvmField
    var signInData: PlanetSignInExp? = null

    //是否领取过但未清除
    private var sevenDayRewarded = false

    //今日领取的是否为VIP奖励
    private var vipPrizeReceived = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPlanetSigninBinding.inflate(layoutInflater, null, false)
        setContentView(binding!!.root)
        setCanceledOnTouchOutside(false)
        window?.apply {
            StatusBarHelper.setTransparentStatusBar(this)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        bindButtons()
    }

    private fun bindButtons() {
        binding?.run {
            ivClose.setOnClickListener(this@PlanetSignInDialog)
            ivCloseVip.setOnClickListener(this@PlanetSignInDialog)
            vAnim.setOnClickListener(this@PlanetSignInDialog)
            vPlanetSignin.setOnClickListener(this@PlanetSignInDialog)
        }
        bindPrizes()
        // Registers this dialog as the trackParams provider for the root before the root's first
        // report.
        binding?.root?.let { ViewTracker.setParamsProvider(it, this) }
        binding?.root?.let { ViewTracker.trackAppClick(it) }
    }

    override fun show() {
        // Null data or an empty prize list keeps the dialog hidden.
        if (signInData?.prizes.isNullOrEmpty()) {
            Log.e("PlanetSignInDialog", "show: data is empty")
            return
        }
        super.show()
        // On the first show, super.show runs onCreate, which already binds; this second bind makes
        // later shows reflect updated signInData.
        bindPrizes()
    }

    private fun bindPrizes() {
        binding?.run {
            val prizes = signInData?.prizes ?: return
            // With fewer than seven prizes nothing is bound and the layout keeps its defaults.
            if (prizes.size < 7) return
            bindPrize(vgOne, tvOnePrize, ivOnePrize, ivOneSigned, prizes[0], 1)
            bindPrize(vgTwo, tvTwoPrize, ivTwoPrize, ivTwoSigned, prizes[1], 2)
            bindPrize(vgThree, tvThreePrize, ivThreePrize, ivThreeSigned, prizes[2], 3)
            bindPrize(vgFour, tvFourPrize, ivFourPrize, ivFourSigned, prizes[3], 4)
            bindPrize(vgFive, tvFivePrize, ivFivePrize, ivFiveSigned, prizes[4], 5)
            bindPrize(vgSix, tvSixPrize, ivSixPrize, ivSixSigned, prizes[5], 6)
            bindPrize(vgSeven, tvSevenPrize, ivSevenPrize, ivSevenSigned, prizes[6], 7)
        }
    }

    private fun bindPrize(
            rootView: View, textView: TextView, prizeView: ImageView,
            signInView: ImageView, prize: PlanetSignInPrize, day: Int
    ) {
        // A missing currentDay becomes 0, so no day counts as already past.
        val currentDay = signInData?.currentDay ?: 0
        textView.text = prize.title
        ImageLoader.with(context).load(prize.img).into(prizeView)
        // With currentDay 3, a signed day 1 gets the received icon at 0.4 alpha, an unsigned day 2
        // gets the unreceived icon at 0.4 alpha, and an unsigned day 3 stays opaque with its icon
        // hidden.
        when {
            prize.signed -> {
                if (day == 7) sevenDayRewarded = true
                if ((day == currentDay) && prize.isVip) vipPrizeReceived = true
                signInView.setImageResource(R.drawable.ic_planet_sign_in_received)
                rootView.alpha = 0.4f
            }
            day < currentDay -> {
                signInView.setImageResource(R.drawable.ic_planet_sign_in_unreceived)
                rootView.alpha = 0.4f
            }
            else -> {
                rootView.alpha = 1f
                signInView.visibility = View.GONE
                // Returning skips the VISIBLE line below, so upcoming days keep the icon hidden.
                return
            }
        }
        signInView.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) {
            return
        }
        when (v) {
            binding?.ivClose -> {
                // When the data requires login and the user is logged out, the login flow opens
                // and the dialog stays open.
                if (signInData?.login == true && !UserPreferenceHelper.isLoggedIn())
                    RouterServices.accountRouter.invokeLogin(context)
                else closeDialog()
                ViewTracker.trackClick(v, "领取今日奖励按钮")
            }
            binding?.ivCloseVip -> {
                closeDialog()
                ViewTracker.trackClick(v, "我知道了按钮")
            }
            binding?.vPlanetSignin -> {
                closeDialog()
                ViewTracker.trackClick(v, "关闭按钮")
            }
            else -> {
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed: it closes, possibly through the animation, and returns
        // true so default cancel handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog()
            binding?.root?.let {
                ViewTracker.trackClick(it, "返回键按钮")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dismiss() {
        super.dismiss()
        // The event is posted after the window is gone, and only when today's signed prize was a
        // VIP one.
        if (vipPrizeReceived) RxBus.getInstance().post(VipCountDownHelper.CountDownEvent(UserAboutInfo()))
    }

    /**
     * Shows the non-blank title as a toast on every close. If the seventh day was claimed, it
     * clears the flag and shrinks vAnim instead of dismissing, so the first close reveals the VIP
     * panel and the next close dismisses.
     */
    private fun closeDialog() {
        signInData?.title?.let {
            if (it.isNotBlank()) ToastUtil.showToast(context, it)
        }
        if (null != binding && sevenDayRewarded) {
            sevenDayRewarded = false
            binding!!.run {
                vAnim.animate().scaleX(0f).setListener(SignInAnimationEndListener(this))
                // Posted so the exposure report runs after the shrink animation has been started.
                root.post { trackRootExposure(this) }
            }
        } else dismiss()
    }

    private fun trackRootExposure(binding: DialogPlanetSigninBinding) {
        ViewTracker.trackAppClick(binding.root)
    }

    override fun trackParams(params: TrackParams) {
        val scaleX = binding?.vAnim?.scaleX ?: 1f
        // The title depends on vAnim's current scaleX and the VIP panel: a shrunk vAnim or a
        // visible VIP panel gives the first label, and otherwise the second.
        params.dialogName(when {
            scaleX < 1f || binding?.vOneDayVip?.visibility == View.VISIBLE -> "领取到VIP弹窗"
            else -> "社区签到七天礼弹窗"
        })
        params.dialogType("弹窗")
    }

    /**
     * 首次领取七天奖励动画
     */
    class SignInAnimationEndListener(private val binding: DialogPlanetSigninBinding) :
            AnimatorListenerAdapter() {
        /**
         * Hides the content while keeping its space and shows the VIP panel. It then clears the
         * listener before scaling back to 1, since the view's animator keeps its listener and the
         * grow-back would otherwise fire this again.
         */
        override fun onAnimationEnd(animation: Animator?) {
            binding.vContent.visibility = View.INVISIBLE
            binding.vOneDayVip.visibility = View.VISIBLE
            binding.vAnim.animate().setListener(null).scaleX(1f)
        }
    }
}
